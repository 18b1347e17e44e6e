package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 7, options (main menu item 4): left/right switch music (row 0) and vibration (row 1); row 2 clears
 * the saved data after a confirmation that the right soft key cancels. Music and vibration live only in
 * AppState (the logo asks for the music at every start); the clearing is written to the record store.
 */
public class Job07OptionsTest {

	@Test
	public void musicVibrationAndClearDataWithItsConfirmation() throws Exception {
		Phone.mainMenu();
		// something to clear: a cleared level, an achievement with its skill, a stat, the tutorial seen
		Config.saveProgress(AppState.easy, 0);
		Config.unlockAchievement(3);
		// Eleven stats; the first counts cleared levels (job 3 reads it as such).
		Config.saveStats(new int[] { 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		Config.setTutorialSeen((byte) 1);

		Phone.openMenuItem(4);
		final OptionsCanvas options = Phone.waitScreen(ScreenManager.OPTIONS, OptionsCanvas.class);
		// Originals are kept, so the switches are checked against any starting value.
		final boolean music = AppState.musicOn, vibration = AppState.vibrationOn;
		Phone.press(Phone.RIGHT);
		Phone.until("music switched", new Phone.Check() {
			public boolean ok() {
				return AppState.musicOn != music;
			}
		});
		// With two states, LEFT switches the row back just as RIGHT switched it.
		Phone.press(Phone.LEFT);
		Phone.until("music switched back", new Phone.Check() {
			public boolean ok() {
				return AppState.musicOn == music;
			}
		});
		// Down to row 1; RIGHT then acts on vibration only.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		Phone.until("vibration switched", new Phone.Check() {
			public boolean ok() {
				return AppState.vibrationOn != vibration;
			}
		});
		assertEquals("the music row is left alone", music, AppState.musicOn);
		Phone.shot("job07-options");

		Phone.press(Phone.DOWN); // clear data
		Phone.press(Phone.FIRE);
		Phone.until("the 'clear data?' box", Phone.is(options, "confirmingClear", true));
		Phone.shot("job07-confirm");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("the box to close", Phone.is(options, "confirmingClear", false));
		// A cancelled confirmation writes nothing.
		assertEquals("cancelled: the progress is kept", 1, Config.loadProgress(AppState.easy)[0]);
		Phone.press(Phone.FIRE);
		Phone.until("the 'clear data?' box again", Phone.is(options, "confirmingClear", true));
		Phone.press(Phone.FIRE);
		Phone.until("the box to close", Phone.is(options, "confirmingClear", false));

		// Config reads the record store itself: this is what the next start finds
		assertArrayEquals(new byte[9], Config.loadProgress(AppState.easy));
		// All zero, in the sizes Config uses: 9 levels per chapter, 12 achievements and 11 stats.
		assertArrayEquals(new byte[12], Config.loadAchievements());
		// The clear also relocks, in AppState, the skill that the achievement had opened.
		assertEquals("its skill is locked again", 0, AppState.skillUnlocked[0]);
		assertArrayEquals(new int[11], Config.loadStats());
		assertFalse("the tutorial is offered again", Config.isTutorialSeen());

		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();
	}
}
