/*
 * Plays into the first level and drives the in-game menu that the right soft key opens: the
 * exchange buys a fire stone for gold, settings switch vibration, help stops the game loop, and
 * leaving goes back through the confirmed main menu. Each step presses a key, then polls the
 * game's fields until they show the expected state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 8, the in-game menu (right soft key in a level): exchange (a stone for gold), settings, help (the
 * game waits for it and runs on after it) and the main menu with its confirmation.
 */
public class Job08InGameMenuTest {

	@Test
	public void exchangeSettingsHelpAndBackToTheMainMenu() throws Exception {
		final LevelSelectCanvas list = Phone.levelList();
		Phone.press(Phone.FIRE); // the first level
		Phone.until("the level or the tutorial prompt", new Phone.Check() {
			public boolean ok() throws Exception {
				// Polls for either outcome, since the saved tutorial flag decides whether the
				// prompt appears before the game.
				return Phone.screen() == ScreenManager.GAME || Phone.is(list, "state", 1).ok();
			}
		});
		if (Phone.screen() == ScreenManager.SELECT_LEVEL) { // offered again after a clear data: no, skip the story
			Phone.press(Phone.SOFT_RIGHT);
			Phone.waitScreen(ScreenManager.STORY_SCREEN, StoryCanvas.class);
			Phone.press(Phone.SOFT_RIGHT);
		}
		final GameScreen game = Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		// Menu keys are pressed only once waveRunning is true, after the new wave's panel has
		// gone.
		Phone.play(game, Phone.timeout, "the wave's monster panel to slide away", Phone.is(game, "waveRunning", true));

		// exchange: right buys a fire stone for 50 gold, row 7 trades
		final int gold = AppState.resources[0], fire = AppState.resources[1];
		Phone.pressUntil(Phone.SOFT_RIGHT, "the in-game menu", Phone.is(game, "screenState", 7));
		Phone.press(Phone.FIRE);
		Phone.until("the exchange", Phone.is(game, "screenState", 8));
		// The basket is the game's own array, read again at each poll; with 2 fire stones held,
		// the check waits for basket[1] to reach 3.
		final int[] basket = (int[]) Phone.field(game, "exchangeBackup");
		Phone.pressUntil(Phone.RIGHT, "a fire stone in the basket", new Phone.Check() {
			public boolean ok() {
				return basket[1] == fire + 1;
			}
		});
		// Choosing in the basket changes nothing until the trade row is confirmed.
		assertEquals("not bought before the trade", fire, AppState.resources[1]);
		Phone.pressUntil(Phone.DOWN, "the trade row", Phone.is(game, "exchangeSel", 7));
		Phone.shot("job08-exchange");
		Phone.press(Phone.FIRE);
		Phone.until("the trade", new Phone.Check() {
			public boolean ok() {
				return AppState.resources[1] == fire + 1;
			}
		});
		// One stone costs 50 gold, so 200 before the trade leaves 150.
		assertEquals(gold - 50, AppState.resources[0]);
		Phone.pressUntil(Phone.DOWN, "the leave row", Phone.is(game, "exchangeSel", 8));
		Phone.press(Phone.FIRE);
		Phone.until("back in the game", Phone.is(game, "screenState", 0));

		// settings: vibration
		final boolean vibration = AppState.vibrationOn;
		Phone.pressUntil(Phone.SOFT_RIGHT, "the in-game menu", Phone.is(game, "screenState", 7));
		Phone.pressUntil(Phone.DOWN, "its settings item", Phone.is(game, "gameMenuIndex", 1));
		Phone.press(Phone.FIRE);
		Phone.until("the settings", Phone.is(game, "screenState", 9));
		// Compared with the value read before, so the check holds whichever way vibration started.
		Phone.pressUntil(Phone.DOWN, "the vibration row", Phone.is(game, "optionsSel", 1));
		Phone.pressUntil(Phone.RIGHT, "vibration switched", new Phone.Check() {
			public boolean ok() {
				return AppState.vibrationOn != vibration;
			}
		});
		Phone.shot("job08-settings");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("back in the game", Phone.is(game, "screenState", 0));

		// help: the game waits on the help screen and runs on after it
		Phone.pressUntil(Phone.SOFT_RIGHT, "the in-game menu", Phone.is(game, "screenState", 7));
		Phone.pressUntil(Phone.DOWN, "its help item", Phone.is(game, "gameMenuIndex", 2));
		Phone.press(Phone.FIRE);
		Phone.waitScreen(ScreenManager.HELP, TowerDefenseCanvas.class);
		// The first sleep lets the screen change take effect before frameCounter is sampled; an
		// unchanged count 300 ms later shows the loop has stopped.
		Thread.sleep(200);
		final int frame = (Integer) Phone.field(game, "frameCounter");
		Thread.sleep(300);
		assertEquals("the game waits while the help is shown", frame, Phone.field(game, "frameCounter"));
		Phone.shot("job08-help");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		// A rise of more than 3 frames shows the loop resumed after help closed.
		Phone.until("the game's loop to go on", new Phone.Check() {
			public boolean ok() throws Exception {
				return (Integer) Phone.field(game, "frameCounter") > frame + 3;
			}
		});
		Phone.pressUntil(Phone.SOFT_RIGHT, "the in-game menu closed", Phone.is(game, "screenState", 0));
		// tickCount is static, so it is read from the class; more than 5 ticks past the sample
		// shows the game running again with the menu closed.
		final int tick = GameScreen.tickCount;
		Phone.until("the game to run on", new Phone.Check() {
			public boolean ok() {
				return GameScreen.tickCount > tick + 5;
			}
		});

		Phone.leaveGame(); // main menu, confirmed
	}
}
