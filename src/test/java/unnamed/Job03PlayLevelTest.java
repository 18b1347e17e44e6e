package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 3, a level from the menus to the result: chapters (the hardest one locked), the first level
 * of the easy chapter, the tutorial prompt declined, the opening story skipped; in the game the fast
 * speed (9), every kind of tower built, one upgraded, the others sold, a skill (0) cast, the five
 * waves won; the result screen, the level saved as cleared and the next level playable.
 * Job 6 follows the win: the first cleared level earns achievement 0, saved and shown in the
 * achievements screen.
 */
public class Job03PlayLevelTest {

	/** Map points (24x24 feet) beside the first stretch of the road (x = 200, y = 8..152). */
	private static final int KEEP_X = 216, KEEP_Y = 24, TRY_X = 168, TRY_Y = 24;

	@Test
	public void firstLevelWonSavedNextOpenAndAchievement() throws Exception {
		Phone.mainMenu();
		assertFalse("the tutorial was never offered yet (does a test before this one decline it?)", Config.isTutorialSeen());
		final MenuCanvas menu = Phone.chapters();
		// Moves "difficulty" to 2 with UP and DOWN, whatever it started on.
		Phone.step(menu, "difficulty", 2, Phone.UP, Phone.DOWN); // the hardest chapter
		Phone.press(Phone.FIRE);
		// menuState 3 is the "locked" notice; OK closes it back to the chapter list (state 2).
		Phone.until("'locked'", Phone.is(menu, "menuState", 3));
		Phone.shot("job03-hardest-locked");
		Phone.press(Phone.FIRE);
		Phone.until("the chapters again", Phone.is(menu, "menuState", 2));
		Phone.step(menu, "difficulty", 0, Phone.UP, Phone.DOWN); // the easy chapter
		Phone.press(Phone.FIRE);
		LevelSelectCanvas list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
		assertEquals(AppState.easy, AppState.chapter);

		// the first level; the tutorial prompt: the right soft key declines it, then the opening story
		Phone.press(Phone.FIRE);
		Phone.until("the tutorial prompt", Phone.is(list, "state", 1));
		Phone.press(Phone.SOFT_RIGHT);
		StoryCanvas story = Phone.waitScreen(ScreenManager.STORY_SCREEN, StoryCanvas.class);
		assertTrue("declined counts as seen", Config.isTutorialSeen());
		assertEquals("the opening story", true, Phone.field(story, "startMode"));
		Phone.press(Phone.SOFT_RIGHT); // skip
		final GameScreen g = Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		assertEquals(0, AppState.level);
		// frameDelay 30 is the fast speed; 9 is pressed again until it takes.
		Phone.pressUntil('9', "the fast speed", Phone.is(g, "frameDelay", 30));
		// a cursor that overhangs the right edge of the map (its centre still on it): no building there
		assertFalse(((TileMap) Phone.field(g, "map")).onBuildableTiles(AppState.mapCols * 16 - 12, 0, 24, 24));

		// an arrow tower to keep, upgraded; every other kind built and sold again, as gold allows
		Unit arrow = build(g, 0, KEEP_X, KEEP_Y);
		assertEquals(0, arrow.kind);
		open(g, KEEP_X, KEEP_Y);
		// The upgrade waits on gold; the game keeps earning while this waits.
		Phone.until("the upgrade's price", Phone.is(g, "canAffordSelected", true));
		Phone.press(Phone.FIRE);
		Phone.until("the arrow tower at level 2", Phone.is(arrow, "level", 2));
		// towerStats is indexed [kind][level - 1][stat], so [0][1][0] is the level-2 arrow range.
		assertEquals(AppState.towerStats[0][1][0], arrow.range);
		// Kind 0 is already built and kept; every other kind gets the TRY spot in turn, which is
		// freed by the sale.
		for (int kind = 1; kind < AppState.towerStats.length; kind++) {
			final int cost = AppState.towerCosts[kind][0][0];
			// Up to a minute of play for the build price, towerCosts[kind][0][0].
			Phone.play(g, 60000, "gold for tower kind " + kind, new Phone.Check() {
				public boolean ok() {
					return AppState.resources[0] >= cost;
				}
			});
			assertEquals(kind, build(g, kind, TRY_X, TRY_Y).kind);
			open(g, TRY_X, TRY_Y);
			// detailSelection 1 is "sell" in the tower panel (upgrade, sell, cancel).
			Phone.step(g, "detailSelection", 1, Phone.UP, Phone.DOWN); // sell
			int before = AppState.resources[0];
			Phone.press(Phone.FIRE);
			Phone.until("the tower sold", new Phone.Check() {
				public boolean ok() {
					return tower(TRY_X, TRY_Y) == null;
				}
			});
			// At least half back, by integer division: a cost of 75 returns 37 or more. It is >=
			// because gold can also come in while waiting.
			assertTrue("half the price back", AppState.resources[0] >= before + cost / 2);
		}
		Phone.shot("job03-towers");

		// a hit that stops a monster shooting (effect 7) takes hold
		Phone.play(g, 60000, "a monster on the map", new Phone.Check() {
			public boolean ok() {
				return AppState.enemies.size() > 0 && ((Enemy) AppState.enemies.elementAt(0)).alive;
			}
		});
		Enemy hit = (Enemy) AppState.enemies.elementAt(0);
		// Effect 7, the fourth argument, is the one that stops a monster shooting.
		hit.applyAttack(0, 0, 0, 7, 1, 30, false);
		assertFalse(hit.canShoot);

		// a skill: 0 opens the skills on the first one with "cast" chosen (locked or not), OK aims, OK casts it
		Phone.play(g, 60000, "gold for a skill", new Phone.Check() {
			public boolean ok() {
				// skillData[0][7] is the price of skill 0, the one the skills screen opens on.
				return AppState.resources[0] >= AppState.skillData[0][7];
			}
		});
		// screenState 4 is the skills list; 5 is aiming.
		Phone.pressUntil('0', "the skills", Phone.is(g, "screenState", 4));
		Phone.press(Phone.FIRE);
		Phone.until("aiming", Phone.is(g, "screenState", 5));
		// Read while the game stands, so income cannot mask the price taken by the cast.
		int gold = AppState.resources[0]; // the game stands while aiming
		Phone.press(Phone.FIRE);
		Phone.until("the falling stones", new Phone.Check() {
			public boolean ok() {
				for (int i = 0; i < AppState.effects.size(); i++) {
					// The cast shows up as a Projectile in the effects list.
					if (AppState.effects.elementAt(i) instanceof Projectile) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue("the skill's price paid", AppState.resources[0] < gold);

		// the waves, won: the result screen, the level saved as cleared
		Phone.play(g, 90000, "the result", new Phone.Check() {
			public boolean ok() {
				return Phone.screen() == ScreenManager.RESULT;
			}
		});
		ResultCanvas result = Phone.waitScreen(ScreenManager.RESULT, ResultCanvas.class);
		assertEquals("'success'", 0, Phone.field(result, "resultIndex"));
		// wave equal to the number of waves means every wave was played out.
		assertEquals(AppState.waveMobs.length, AppState.wave);
		assertTrue(AppState.baseDamage < AppState.baseHp);
		Phone.shot("job03-result");
		Phone.press(Phone.FIRE);
		list = Phone.waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
		// Progress is one byte per level; index 0 is level 1, and 1 means cleared.
		assertEquals("level 1 cleared", 1, Config.loadProgress(AppState.easy)[0]);

		// the next level is open: it starts (no tutorial prompt now)
		Phone.step(list, "selected", 1, Phone.UP, Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitScreen(ScreenManager.GAME, GameScreen.class);
		assertEquals(1, AppState.level);
		Phone.leaveGame();

		// job 6: the first cleared level earns achievement 0; the achievements screen shows it
		assertEquals("levels cleared", 1, Config.loadStats()[0]);
		// (the win branch runs every frame while a banner shows: it once counted each frame as a two-player win)
		assertEquals("an offline win is no two-player win (achievement 11)", 0, Config.loadStats()[10]);
		assertEquals("achievement 0 saved", 1, Config.loadAchievements()[0]);
		Phone.openMenuItem(1);
		MainMenuCanvas achievements = Phone.waitScreen(ScreenManager.ACHIEVEMENTS, MainMenuCanvas.class);
		assertEquals("achievement 0 shown unlocked", 1, ((byte[]) Phone.field(achievements, "unlockStates"))[0]);
		Phone.shot("job06-achievements");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();

		// a falling stone of skill 0 strikes a monster under it once (its frame 3 lasts two updates)
		if (AppState.mobImages[0] == null) {
			AppState.mobImages[0] = Image.createImage("/M01.png");
		}
		AppState.skillStoneImage = Image.createImage("/skillStone.png");
		AppState.enemies.removeAllElements(); // the level's are gone with it
		CharacterSprite monster = new CharacterSprite(0, 0, 0, AppState.routeData);
		monster.health = 1000;
		AppState.enemies.addElement(monster);
		Projectile stone = new Projectile(0, monster.getX(), monster.getY(), false);
		// Ten updates cover the stone's fall. Frame 3 spans two updates but strikes once: a damage
		// of 200 leaves 800.
		for (int i = 0; i < 10; i++) {
			stone.update();
		}
		// Emptied again so the monster made here does not stay in the shared list.
		AppState.enemies.removeAllElements();
		assertEquals(1000 - AppState.skillData[0][1], monster.health);
	}

	/** Build menu (OK on an empty spot), the kind (left, right), build (OK), placed (OK). */
	static Unit build(final GameScreen g, int kind, final int x, final int y) throws Exception {
		cursorTo(g, x, y);
		assertEquals("a free spot", null, tower(x, y));
		// (an OK while a new wave's panel shows only slides it away)
		Phone.pressUntil(Phone.FIRE, "the build menu", Phone.is(g, "screenState", 1));
		Phone.step(g, "towerIndex", kind, Phone.LEFT, Phone.RIGHT);
		Thread.sleep(100); // a frame draws the menu and prices the kind
		Phone.until("tower kind " + kind + " affordable", Phone.is(g, "canAffordSelected", true));
		Phone.press(Phone.FIRE);
		Phone.until("placing", Phone.is(g, "screenState", 2));
		Phone.press(Phone.FIRE);
		Phone.until("a tower of kind " + kind + " at " + x + "," + y, new Phone.Check() {
			public boolean ok() throws Exception {
				// Placing is over once the tower stands at the spot and screenState is back to 0.
				return tower(x, y) != null && (Integer) Phone.field(g, "screenState") == 0;
			}
		});
		return tower(x, y);
	}

	/** OK on the tower at x, y: its panel (upgrade, sell, cancel). */
	static void open(final GameScreen g, int x, int y) throws Exception {
		cursorTo(g, x, y);
		final Unit tower = tower(x, y);
		assertNotNull(tower);
		Phone.until("the cursor over the tower", new Phone.Check() {
			public boolean ok() throws Exception {
				// recheckCursor false means a frame has looked under the cursor. towerHit and
				// hoverIndex must name this tower before OK, or OK acts on something else.
				return !GameScreen.recheckCursor && (Boolean) Phone.field(g, "towerHit")
						&& AppState.towers.elementAt((Integer) Phone.field(g, "hoverIndex")) == tower;
			}
		});
		Phone.pressUntil(Phone.FIRE, "the tower's panel", Phone.is(g, "screenState", 3));
	}

	/** The tower whose foot (the 24x24 square it stands on, where the cursor was) is at x, y; null if none. */
	static Unit tower(int x, int y) {
		for (int i = 0; i < AppState.towers.size(); i++) {
			Unit u = (Unit) AppState.towers.elementAt(i);
			// Towers taller than 24 are drawn up from their foot. A 48-high tower at y 0 has its
			// foot at 0 + 48 - 24 = 24.
			if (u.getX() == x && u.getY() + u.getHeight() - 24 == y) {
				return u;
			}
		}
		return null;
	}

	/** Steers the cursor onto the map point x, y (multiples of 8), holding an arrow until it gets there. */
	static void cursorTo(final GameScreen g, final int x, final int y) throws Exception {
		final Hero cursor = (Hero) Phone.field(g, "cursorSprite");
		// One deadline for the whole walk, not one per key.
		long end = System.currentTimeMillis() + Phone.timeout;
		// Cursor position minus the map offset gives map coordinates.
		while (cursor.getX() - AppState.offsetX != x || cursor.getY() - AppState.offsetY != y) {
			assertTrue("the cursor at " + x + "," + y, System.currentTimeMillis() < end);
			// The cursor only moves once the wave's panel has slid away.
			Phone.play(g, Phone.timeout, "the monster panel away", Phone.is(g, "waveRunning", true));
			// Moves along x first, then along y.
			boolean across = cursor.getX() - AppState.offsetX != x;
			int key = across ? (cursor.getX() - AppState.offsetX < x ? Phone.RIGHT : Phone.LEFT)
					: (cursor.getY() - AppState.offsetY < y ? Phone.DOWN : Phone.UP);
			Phone.display().keyPressed(key); // held, the cursor moves a step a frame
			// Holds the key for up to 500 ms or until that axis reaches the target. An overshoot
			// is steered back on the next round.
			for (long stop = System.currentTimeMillis() + 500; System.currentTimeMillis() < stop
					&& (across ? cursor.getX() - AppState.offsetX : cursor.getY() - AppState.offsetY) != (across ? x : y);) {
				Thread.sleep(2);
			}
			Phone.display().keyReleased(key);
			// A pause after the release before the position is read again.
			Thread.sleep(40);
		}
		// the next frame checks what is under the cursor
		Phone.until("the cursor's spot checked", new Phone.Check() {
			public boolean ok() {
				return !GameScreen.recheckCursor;
			}
		});
	}
}
