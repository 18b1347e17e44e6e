package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 2, the player profile: the first "start game" asks for a name (letters picked with up and
 * down, the cursor moved with left and right), a gender and an age; OK through the three fields
 * saves "name|gender|age" and opens the game menu. The next start goes straight to the game
 * menu, with the saved name.
 */
public class Job02ProfileTest {

	@Test
	public void createdOnTheFirstStartSavedAndUsedNextTime() throws Exception {
		Phone.mainMenu();
		assertEquals("no profile yet (does a test before this one save one?)", "", Config.getProfileName());
		Phone.openMenuItem(0);
		PlayerSetupCanvas setup = Phone.waitScreen(ScreenManager.PLAYER_SETUP, PlayerSetupCanvas.class);
		final ScrollText name = (ScrollText) Phone.field(setup, "nameField");
		final ScrollText gender = (ScrollText) Phone.field(setup, "genderField");
		final ScrollText age = (ScrollText) Phone.field(setup, "ageField");
		// The starting name and age, kept so each key press can be judged by whether it changed
		// them.
		final String firstName = name.text, firstAge = age.text;

		// the name: a new first letter, then the cursor right and a new second letter
		Phone.pressUntil(Phone.DOWN, "a new first letter", new Phone.Check() {
			public boolean ok() {
				return name.text.charAt(0) != firstName.charAt(0);
			}
		});
		// The cursor must sit on index 1 before UP, or UP would change the first letter again.
		Phone.pressUntil(Phone.RIGHT, "the cursor on the second letter", Phone.is(name, "cursor", 1));
		Phone.pressUntil(Phone.UP, "a new second letter", new Phone.Check() {
			public boolean ok() {
				return name.text.charAt(1) != firstName.charAt(1);
			}
		});
		Phone.press(Phone.FIRE);
		Phone.until("the gender field", Phone.is(setup, "selected", 1));
		Phone.pressUntil(Phone.RIGHT, "the other gender", Phone.is(gender, "text", "\u5973"));
		Phone.press(Phone.FIRE);
		Phone.until("the age field", Phone.is(setup, "selected", 2));
		Phone.pressUntil(Phone.DOWN, "another age", new Phone.Check() {
			public boolean ok() {
				return !age.text.equals(firstAge);
			}
		});
		String typed = name.text;
		// The record expected in store: name, "|", the gender RIGHT picked, "|", age. It is built
		// before OK because OK saves it and leaves the screen.
		String profile = typed + "|\u5973|" + age.text;
		Phone.shot("job02-profile");
		Phone.press(Phone.FIRE);
		Phone.waitScreen(ScreenManager.MENU, MenuCanvas.class);
		assertNotEquals(firstName, typed);
		assertEquals("the profile record", profile, savedProfile());
		assertEquals(typed, Config.getProfileName());
		assertEquals(typed, AppState.playerName);

		// next time (a new session knows no name yet): start game goes straight to the game menu
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();
		// Clearing the session name makes the next assertion prove that the name was read back
		// from the stored profile.
		AppState.playerName = "";
		Phone.openMenuItem(0);
		Phone.waitScreen(ScreenManager.MENU, MenuCanvas.class);
		// The name read back equals the typed text trimmed, so blanks left in the name field do
		// not count.
		assertEquals("the name comes from the saved profile", typed.trim(), AppState.playerName);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();
	}

	/** The profile record as Config stores it (record 3, one UTF string). */
	private static String savedProfile() throws Exception {
		// false: a missing "defence" store throws instead of being created empty.
		RecordStore rs = RecordStore.openRecordStore("defence", false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(3))).readUTF();
		} finally {
			// Closed in finally, so a missing record 3 still leaves the store closed for the game.
			rs.closeRecordStore();
		}
	}
}
