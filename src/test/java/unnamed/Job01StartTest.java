package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 1, start: the logo with its sound prompt, the torch scene, then the main menu with its
 * walking monsters. Runs first (surefire runOrder alphabetical): only the first test sees the logo.
 */
public class Job01StartTest {

	/**
	 * Relies on surefire running the test classes in alphabetical order. Only the first test after
	 * boot sees the logo, and the later jobs assume what the earlier ones left behind.
	 */
	@Test
	public void soundPromptTorchSceneAndMainMenuWithWalkers() throws Exception {
		Phone.boot();
		assertEquals("the game must open on the logo (does another test run before this one?)",
				ScreenManager.LOGO, Phone.screen());
		Phone.waitScreen(ScreenManager.LOGO, LogoCanvas.class);
		assertTrue("music is on until the player answers", AppState.musicOn);
		Phone.shot("job01-sound-prompt");

		// the right soft key answers "no" to the sound prompt
		Phone.pressUntil(Phone.SOFT_RIGHT, "music off after 'no'", new Phone.Check() {
			public boolean ok() {
				return !AppState.musicOn;
			}
		});

		// 5 skips the logo animation; the torch scene loads its fires and its three monsters
		Phone.press(Phone.KEY_5);
		Phone.until("the torch scene", new Phone.Check() {
			public boolean ok() {
				// The check waits for the third monster image (index 2) along with the fires, so
				// all three monsters are ready.
				return AppState.multiFireImage != null && AppState.mobImages != null && AppState.mobImages[2] != null;
			}
		});
		Phone.shot("job01-torch-scene");

		// the centre key leaves it for the main menu
		Phone.pressUntil(Phone.FIRE, "the main menu", new Phone.Check() {
			public boolean ok() {
				return Phone.screen() == ScreenManager.MAIN_MENU;
			}
		});
		MainMenuCanvas2 menu = Phone.waitScreen(ScreenManager.MAIN_MENU, MainMenuCanvas2.class);

		// three monsters come out one after the other and walk round the menu
		final Enemy[] walkers = (Enemy[]) Phone.field(menu, "enemies");
		Phone.until("three walkers on the menu", new Phone.Check() {
			public boolean ok() {
				return walkers[0] != null && walkers[1] != null && walkers[2] != null;
			}
		});
		// Start positions, two slots per walker: walker i keeps x at 2*i and y at 2*i+1.
		final int[] from = new int[6];
		for (int i = 0; i < 3; i++) {
			from[2 * i] = walkers[i].getX();
			from[2 * i + 1] = walkers[i].getY();
		}
		// Passes only once all three have left their recorded spot; a single walker standing still
		// keeps the wait going.
		Phone.until("every walker to move", new Phone.Check() {
			public boolean ok() {
				for (int i = 0; i < 3; i++) {
					if (walkers[i].getX() == from[2 * i] && walkers[i].getY() == from[2 * i + 1]) {
						return false;
					}
				}
				return true;
			}
		});
		Phone.shot("job01-main-menu");
	}
}
