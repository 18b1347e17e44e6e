package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 4, the tutorial: the first level offers it (until it was once taken or declined); taken, the guided
 * game on map 1 waits for the first wave, then shows its hints; the right soft key and OK skip it, the
 * opening story follows (its skip key is pressed) and then the first level runs.
 */
public class Job04TutorialTest {

	@Test
	public void offeredTakenSkippedThenStoryAndGame() throws Exception {
		Phone.mainMenu();
		Config.setTutorialSeen((byte) 0); // as on a fresh install: an earlier test may have declined the tutorial
		LevelSelectCanvas list = Phone.levelList();
		Phone.press(Phone.FIRE); // the first level
		Phone.until("the tutorial prompt", Phone.is(list, "state", 1));
		assertEquals(ScreenManager.SELECT_LEVEL, Phone.screen());
		Phone.shot("job04-prompt");

		// OK accepts the prompt; the right soft key (job 3) declines it.
		Phone.press(Phone.FIRE); // yes
		final GameView tutorial = Phone.waitScreen(ScreenManager.TUTORIAL, GameView.class);
		assertTrue("taking the tutorial counts as seen", Config.isTutorialSeen());
		// the first wave walks in on its own; then the first hint: paged with any key
		Phone.until("the first hint", Phone.is(tutorial, "uiStep", 1));
		assertTrue("the first wave is on the map", AppState.enemies.size() > 0);
		Phone.shot("job04-first-hint");
		// Any key pages the hint; '*' is used so it moves nothing else.
		Phone.pressUntil('*', "the step 'build an arrow tower'", Phone.is(tutorial, "uiStep", 2));

		// step 17, the combo wave, shows no text: a key pressed then leaves the step-18 hint on its first page
		set(tutorial, "uiStep", 17);
		Phone.press('*');
		// textScroll 0 is the hint's first page.
		assertEquals(0, Phone.field(tutorial, "textScroll"));
		// step 21, the stones aimed: the flashing target is drawn where the scrolled map has it; OK on it casts
		set(tutorial, "uiStep", 21);
		set(tutorial, "state", 5);
		// With the map scrolled by -16, screen y 20 - 16 = 4 is map y 20, where the target lies.
		AppState.offsetY = -16;
		Hero cursor = (Hero) Phone.field(tutorial, "hero");
		cursor.setPosition(100, 20 - 16);
		Phone.press(Phone.FIRE);
		Phone.until("the cast, step 22", Phone.is(tutorial, "uiStep", 22));
		// Restored, so the skip below starts from an unscrolled map on an ordinary step.
		AppState.offsetY = 0;
		set(tutorial, "uiStep", 2);

		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("the 'skip the tutorial?' box", Phone.is(tutorial, "skipPrompt", true));
		Phone.shot("job04-skip-box");
		Phone.press(Phone.FIRE);
		Phone.waitScreen(ScreenManager.STORY_SCREEN, StoryCanvas.class);
		Phone.shot("job04-story");

		Phone.press(Phone.SOFT_RIGHT); // skips the opening story: the first level
		Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		assertEquals(AppState.easy, AppState.chapter);
		assertEquals(0, AppState.level);
		// tickCount is static. More than five ticks past this value shows the level's loop runs.
		final int tick = GameScreen.tickCount;
		Phone.until("the level to run", new Phone.Check() {
			public boolean ok() {
				return GameScreen.tickCount > tick + 5;
			}
		});
		Phone.shot("job04-game");
		Phone.leaveGame();
	}

	/** Puts the tutorial on a later step at once (playing there takes all its waves). */
	private static void set(Object o, String name, int value) throws Exception {
		// getDeclaredField sees only fields declared in the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.setInt(o, value);
	}
}
