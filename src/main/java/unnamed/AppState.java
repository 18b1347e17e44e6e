package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The game's shared static state: the images the screens load, the data tables,
 * the current level, chapter and mode, the two-player flags and the game's lists.
 */
public final class AppState {

	private AppState() {
	}

	// ---- chapters (record keys of Config; Enemy scales HP by easy/hard and rewards by normal/hard)
	public static final int easy = 2;
	public static final int normal = 3;
	public static final int hard = 4;
	/** endless mode is the last level of the hardest chapter */
	public static final int endlessChapter = hard;
	/** the chapter where the exchange sells any element */
	public static final int sandboxChapter = easy;

	// ---- state
	public static int chapter = easy;
	public static int level = 0;
	public static boolean online = false;
	public static boolean isHost = false;
	public static int onlineWaveCount = 0;
	public static boolean musicOn = true;
	public static boolean vibrationOn = true;
	public static boolean statsOff = false;
	public static String playerName = "";
	public static String peerName = "";
	public static String gender = "";
	public static String age = "";
	public static String status = "0";
	public static String deviceInfo = "";
	public static String saveId = "";

	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int wave = 0;
	public static int waveOffset = 0;
	public static int baseHp = 1;
	public static int baseDamage = 0;
	public static int totalGold = 0;
	public static int towersBuilt = 0;
	public static int remoteReady = 0;
	public static int opponentHp = 0;

	public static int[] resources = new int[8];
	public static int[] stats = new int[11];
	public static byte[] achievements = new byte[12];
	public static int[] skillUnlocked = new int[9];

	public static final Random random = new Random();
	public static final Vector effects = new Vector();
	public static final Vector towers = new Vector();
	public static final Vector enemies = new Vector();
	public static final Vector drawOrder = new Vector();

	// ---- level data (loadLevel / loadWaves)
	public static int[][] mapData;
	public static int mapCols;
	public static int mapRows;
	public static int[][][] routeData;
	public static int[][] items;
	public static String[] itemKeys;
	public static int[][] cameraPath;
	public static int[] startResources = new int[8];
	public static int[][] waveMobs;
	public static int[][] waveTypes;

	// ---- images shared by the screens
	public static Image softKeyImage;
	public static Image arrowImage;
	public static Image statDigitsImage;
	public static Image greenDigitsImage;
	public static Image redDigitsImage;
	public static Image fontImage;

	public static Image dotFireImage, multiFireImage;
	public static Image dotWaterImage, dotThunderImage, dotIceImage, dotIce2Image, dotWindImage, dotPoisonImage;
	public static Image multiFireBombImage, multiThunderImage, multiPoisonImage, multiSlowImage, iceBurstImage;
	public static Image[] mobImages;
	public static Image[] mobAltImages;
	public static Image mapImage, minimapTiles, towerImage, hpBarImage, apBarImage, levelImage, cursorImage;
	public static Image shellImage, fireExpImage, thunderExpImage, windImage, fireBulletImage, iceBulletImage;
	public static Image poisonBulletImage, waterBulletImage, iceExpImage, poisonExpImage, waterExpImage;
	public static Image stoneExpImage, stoneImage, deadByFireImage, deadByThunderImage, goldImage, ballImage;
	public static Image skillStoneImage, skillFireImage, skillWindImage, skillWaterImage, skillIceImage;
	public static Image skillApImage, skillEyeImage, skillSilentImage, skillBuffImage;
	public static Image selectBackImage, buildPanelImage, towerNamesImage, towerPopImage;
	public static Image[][] towerButtons = new Image[2][4];
	public static Image[][] towerIcons = new Image[2][10];
	public static Image mobPanelImage, mobStatImage, mobNameImage, ingameMenuImage, ingameMenuTextImage;
	public static Image gamePanelImage;

	/** Loads the images that every screen draws: soft-key labels, arrows, digits and the font. */
	public static void loadCommonImages() throws IOException {
		softKeyImage = Image.createImage("/softkey.png");
		arrowImage = Image.createImage("/arrow.png");
		statDigitsImage = Image.createImage("/digit0.png");
		greenDigitsImage = Image.createImage("/digit1.png");
		redDigitsImage = Image.createImage("/digit2.png");
		fontImage = Image.createImage("/font.png");
	}

	// ---- data tables
	public static int[][][] towerStats;
	public static int[][][] towerCosts;
	public static int[][] skillData;
	public static int[][] mobData;
	public static int[][] mobFrames;
	public static int[] blockedTiles;
	public static Object[] enemyKeys;
	public static int[][] frameCells;
	public static int[] minimapColors;

	public static void loadLevel(int n) throws IOException {
	}

	public static void loadWaves(int n) throws IOException {
	}

	public static void resetWaves() {
	}

	public static void shuffleOnlineWaves() {
	}

	public static int pickRoute() {
		return Math.abs(random.nextInt()) % routeData.length;
	}

	public static int randomMob(int tier) {
		return 1;
	}

	// ---- helpers
	public static boolean chance(int percent) {
		return Math.abs(random.nextInt()) % 100 < percent;
	}

	/** A small jitter of -5..5 pixels. */
	public static int randomOffset() {
		return Math.abs(random.nextInt()) % 11 - 5;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Reads the host's record "name|gender|age|level|chapter" that a client finds. */
	public static void setSelectedProfile(String record) {
		String[] parts = new String[5];
		int start = 0;
		for (int i = 0; i < parts.length; i++) {
			int end = record.indexOf('|', start);
			if (end < 0) {
				end = record.length();
			}
			parts[i] = start <= end ? record.substring(start, end) : "";
			start = end + 1;
		}
		peerName = parts[0];
		try {
			level = Integer.parseInt(parts[3]);
			chapter = Integer.parseInt(parts[4]);
		} catch (NumberFormatException e) {
		}
	}
}
