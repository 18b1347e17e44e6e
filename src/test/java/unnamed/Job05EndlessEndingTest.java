package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 5, the end of the chapters: the hardest chapter opens once a chapter is all cleared; its level 8
 * lost (job 3's losing branch: the monsters walk through, the base falls, "fail", nothing saved) shows
 * no ending; won, the ending story comes once and sets its flag; then, every level cleared, the last
 * level of the hardest chapter is the endless one, with the endless waves.
 * The progress before comes from the record store, as a player would have earned it; the win of level 8
 * is its state at the end of the waves (AppState.wave, the saved level) and its result screen, not played:
 * its seven waves take about 2300 frames of spawning alone, over a minute at the fast speed.
 */
public class Job05EndlessEndingTest {

	@Test
	public void lostLevelNoEndingWonLevelEndingOnceThenEndless() throws Exception {
		Phone.mainMenu();
		// Clears all nine levels (0 to 8) of the easy and normal chapters but only 0 to 6 of the
		// hardest. Its level 8 (index 7) and the endless level (index 8) stay open.
		for (int i = 0; i < 9; i++) {
			Config.saveProgress(AppState.easy, i);
			Config.saveProgress(AppState.normal, i);
			if (i < 7) {
				Config.saveProgress(AppState.hard, i);
			}
		}
		Config.setEndingSeen((byte) 0); // the ending not seen yet
		Config.setTutorialSeen((byte) 1); // the tutorial offered before (job 3)
		final MenuCanvas menu = Phone.chapters();
		Phone.step(menu, "difficulty", 2, Phone.UP, Phone.DOWN); // the hardest chapter
		Phone.press(Phone.FIRE);
		LevelSelectCanvas list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
		assertEquals("the hardest chapter is open", AppState.hard, AppState.chapter);
		// Stays false while index 7 of the hardest chapter is not cleared.
		assertFalse("the endless level waits for every other level", (Boolean) Phone.field(list, "allCleared"));

		// level 8, nothing built: the monsters walk through until the base falls
		Phone.step(list, "selected", 7, Phone.UP, Phone.DOWN);
		Phone.press(Phone.FIRE);
		GameScreen g = Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		assertEquals(7, AppState.level);
		Phone.pressUntil('9', "the fast speed", Phone.is(g, "frameDelay", 30));
		Phone.play(g, 60000, "the base to fall", new Phone.Check() {
			public boolean ok() {
				return Phone.screen() == ScreenManager.RESULT;
			}
		});
		ResultCanvas result = Phone.waitScreen(ScreenManager.RESULT, ResultCanvas.class);
		assertEquals("'fail'", 1, Phone.field(result, "resultIndex"));
		// The loss shows as damage equal to the base's HP.
		assertEquals(AppState.baseHp, AppState.baseDamage);
		assertTrue(AppState.wave < AppState.waveMobs.length);
		Phone.shot("job05-lost");
		Phone.press(Phone.FIRE); // a lost level 8: no ending
		list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
		// A loss writes no progress for the level.
		assertEquals("not cleared", 0, Config.loadProgress(AppState.hard)[7]);
		assertFalse(Config.isEndingSeen());

		// level 8 won (see above): the ending, once
		won(list);
		Phone.press(Phone.FIRE);
		StoryCanvas story = Phone.waitScreen(ScreenManager.STORY_SCREEN, StoryCanvas.class);
		assertEquals("the ending story", false, Phone.field(story, "startMode"));
		assertTrue("the ending counts as seen", Config.isEndingSeen());
		Phone.shot("job05-ending");
		Phone.press(Phone.SOFT_RIGHT); // skip
		list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
		// A second win with the flag already set: OK goes straight back to the list.
		won(list);
		Phone.press(Phone.FIRE);
		list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);

		// every level cleared: the last one is the endless level, on the endless waves
		assertTrue("now all cleared", (Boolean) Phone.field(list, "allCleared"));
		// Index 8 is the endless level, open only now that allCleared is true.
		Phone.step(list, "selected", 8, Phone.UP, Phone.DOWN);
		Phone.press(Phone.FIRE);
		g = Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		assertEquals(8, AppState.level);
		assertEquals(AppState.endlessChapter, AppState.chapter);
		Phone.play(g, 10000, "the first monster", new Phone.Check() {
			public boolean ok() {
				return AppState.enemies.size() > 0;
			}
		});
		assertEquals("the endless set", 5, AppState.waveMobs.length);
		for (int i = 0; i < AppState.waveMobs[0].length; i++) {
			assertTrue("a monster of tier 1, drawn for the placeholders 41 and 42", AppState.waveMobs[0][i] >= 1
					&& AppState.waveMobs[0][i] <= 3);
		}
		CharacterSprite first = (CharacterSprite) AppState.enemies.elementAt(0);
		int type = AppState.waveMobs[0][0] - 1;
		// Halved before the 6/5, with integer division at each step: HP 101 gives 101 / 2 = 50,
		// then 6 * 50 / 5 = 60.
		assertEquals("half the HP in the first wave (x 6/5 in the hardest chapter)",
				6 * (AppState.mobData[type][2] * 1 / 2) / 5, first.maxHealth);
		Phone.shot("job05-endless");
		Phone.leaveGame();
	}

	/** The state after winning level 8 (its waves all done, the level saved as GameScreen saves it), then its result screen. */
	private static void won(LevelSelectCanvas list) throws Exception {
		assertEquals(7, AppState.level);
		// wave at the number of waves is how the level stands once its waves are done.
		AppState.wave = AppState.waveMobs.length;
		AppState.waveOffset = 0;
		// Saved for the current chapter and level, as a real win would save it.
		Config.saveProgress(AppState.chapter, AppState.level);
		((ScreenManager) Phone.field(list, "owner")).changeScreen(ScreenManager.RESULT, new Object[] { "success" });
		ResultCanvas result = Phone.waitScreen(ScreenManager.RESULT, ResultCanvas.class);
		assertEquals("'success'", 0, Phone.field(result, "resultIndex"));
	}
}
