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

	/**
	 * Only static members; no instance is ever made.
	 */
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

	/**
	 * Index 0 is gold and 1..7 are the element stones, the same order as the columns of towerCosts
	 * and the last eight of skillData.
	 */
	public static int[] resources = new int[8];
	public static int[] stats = new int[11];
	/**
	 * Config.applyUnlocks replaces these two arrays, while Config.reset zeroes them in place. A
	 * reference held elsewhere follows reset but not applyUnlocks.
	 */
	public static byte[] achievements = new byte[12];
	public static int[] skillUnlocked = new int[9];

	public static final Random random = new Random();
	/**
	 * Shared lists changed during updates: Lightning and Projectile remove entries from towers
	 * while walking it.
	 */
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
	/*
	 * Placeholder game data. Elements (tower and skill columns, monster resistances, stone
	 * resources[1..7]): 0 fire, 1 water, 2 wind, 3 thunder, 4 poison, 5 ice, 6 holy (ignores defence).
	 * A hit's effect is the element's: 0 burn, 1 lower armour, 2 and 3 stop by chance, 4 poison, 5 slow or freeze.
	 */

	/**
	 * Towers [kind][level-1]: {range px, ticks between shots, physical damage, element damage, element
	 * (-1 none), effect (-1 none), effect power, effect ticks, targets}. Targets must stay 1 (Unit holds one).
	 * Kinds: 0 arrow, 1 stone (splash, ground), 2 fire (ground), 3 water (splash, ground), 4 wind, 5 thunder,
	 * 6 poison, 7 ice, 8 holy, 9 special (its class sets range -1: no attack). The tutorial builds 0, 2 and 4.
	 */
	public static int[][][] towerStats = {
		{ { 70, 8, 10, 0, -1, -1, 0, 0, 1 }, { 75, 7, 16, 0, -1, -1, 0, 0, 1 }, { 80, 6, 24, 0, -1, -1, 0, 0, 1 } },
		{ { 60, 16, 20, 0, -1, -1, 0, 0, 1 }, { 65, 15, 32, 0, -1, -1, 0, 0, 1 }, { 70, 14, 48, 0, -1, -1, 0, 0, 1 } },
		{ { 65, 10, 0, 12, 0, 0, 2, 30, 1 }, { 70, 9, 0, 18, 0, 0, 3, 30, 1 }, { 75, 8, 0, 26, 0, 0, 4, 30, 1 } },
		{ { 60, 16, 0, 15, 1, 1, 2, 20, 1 }, { 65, 15, 0, 22, 1, 1, 3, 20, 1 }, { 70, 14, 0, 32, 1, 1, 4, 20, 1 } },
		{ { 70, 10, 0, 10, 2, 2, 15, 4, 1 }, { 75, 9, 0, 15, 2, 2, 20, 4, 1 }, { 80, 8, 0, 22, 2, 2, 25, 4, 1 } },
		{ { 75, 14, 0, 20, 3, 3, 15, 4, 1 }, { 80, 13, 0, 30, 3, 3, 20, 4, 1 }, { 85, 12, 0, 42, 3, 3, 25, 4, 1 } },
		{ { 70, 10, 6, 6, 4, 4, 1, 10, 1 }, { 75, 9, 9, 9, 4, 4, 2, 10, 1 }, { 80, 8, 12, 12, 4, 4, 3, 10, 1 } },
		{ { 70, 12, 0, 10, 5, 5, 50, 6, 1 }, { 75, 11, 0, 15, 5, 5, 40, 8, 1 }, { 80, 10, 0, 22, 5, 5, 30, 10, 1 } },
		{ { 90, 14, 0, 25, 6, -1, 0, 0, 1 }, { 95, 13, 0, 38, 6, -1, 0, 0, 1 }, { 100, 12, 0, 55, 6, -1, 0, 0, 1 } },
		{ { 40, 25, 0, 0, -1, -1, 0, 0, 1 }, { 40, 25, 0, 0, -1, -1, 0, 0, 1 } } };

	/**
	 * Tower costs [kind][level] in resources {gold, fire, water, wind, thunder, poison, ice, holy}: level 0 builds,
	 * level L upgrades from L; selling refunds half of the last. As many levels as towerStats.
	 */
	public static int[][][] towerCosts = {
		{ { 40, 0, 0, 0, 0, 0, 0, 0 }, { 40, 0, 0, 0, 0, 0, 0, 0 }, { 60, 0, 0, 0, 0, 0, 0, 0 } },
		{ { 60, 0, 0, 0, 0, 0, 0, 0 }, { 60, 0, 0, 0, 0, 0, 0, 0 }, { 90, 0, 0, 0, 0, 0, 0, 0 } },
		{ { 50, 1, 0, 0, 0, 0, 0, 0 }, { 60, 1, 0, 0, 0, 0, 0, 0 }, { 90, 2, 0, 0, 0, 0, 0, 0 } },
		{ { 60, 0, 1, 0, 0, 0, 0, 0 }, { 60, 0, 1, 0, 0, 0, 0, 0 }, { 90, 0, 2, 0, 0, 0, 0, 0 } },
		{ { 50, 0, 0, 1, 0, 0, 0, 0 }, { 60, 0, 0, 1, 0, 0, 0, 0 }, { 90, 0, 0, 2, 0, 0, 0, 0 } },
		{ { 70, 0, 0, 0, 1, 0, 0, 0 }, { 70, 0, 0, 0, 1, 0, 0, 0 }, { 100, 0, 0, 0, 2, 0, 0, 0 } },
		{ { 70, 0, 0, 0, 0, 1, 0, 0 }, { 70, 0, 0, 0, 0, 1, 0, 0 }, { 100, 0, 0, 0, 0, 2, 0, 0 } },
		{ { 70, 0, 0, 0, 0, 0, 1, 0 }, { 70, 0, 0, 0, 0, 0, 1, 0 }, { 100, 0, 0, 0, 0, 0, 2, 0 } },
		{ { 100, 0, 0, 0, 0, 0, 0, 1 }, { 100, 0, 0, 0, 0, 0, 0, 1 }, { 150, 0, 0, 0, 0, 0, 0, 2 } },
		{ { 20, 0, 0, 0, 0, 0, 0, 0 }, { 20, 0, 0, 0, 0, 0, 0, 0 } } };

	/**
	 * Skills 0 stone, 1 fire, 2 wind, 3 thunder, 4 water, 5 ice, 6 silence, 7 attack up, 8 range up:
	 * {radius px, physical damage, element damage, element, effect, power, ticks (7, 8: tower buff % and ticks),
	 * then the cost in the 8 resources}.
	 */
	public static int[][] skillData = {
		{ 40, 60, 0, -1, -1, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0 },
		{ 50, 0, 40, 0, 0, 3, 20, 60, 1, 0, 0, 0, 0, 0, 0 },
		{ 50, 0, 30, 2, 2, 30, 5, 60, 0, 0, 1, 0, 0, 0, 0 },
		{ 60, 0, 50, 3, 3, 30, 5, 80, 0, 0, 0, 1, 0, 0, 0 },
		{ 60, 0, 30, 1, 1, 3, 20, 60, 0, 1, 0, 0, 0, 0, 0 },
		{ 60, 0, 0, 5, 5, 50, 10, 100, 0, 0, 0, 0, 0, 1, 0 },
		{ 60, 0, 0, -1, -1, 0, 0, 100, 0, 0, 0, 0, 1, 0, 1 },
		{ 60, 0, 0, -1, -1, 50, 100, 80, 0, 0, 0, 0, 0, 0, 1 },
		{ 60, 0, 0, -1, -1, 30, 100, 80, 0, 0, 0, 0, 0, 0, 1 } };

	/**
	 * Monster types (waves count them from 1): {1 air / 2 ground, speed px, HP, armour, fire, water, wind,
	 * thunder, ice, poison resistance (-1 immune), reward, action at half HP (-1 none; 5 and 6 need other
	 * frame sizes), image /Mnn.png}. The menus walk types 0..2 and free images 1..3.
	 */
	public static int[][] mobData = {
		{ 2, 2, 40, 0, 0, 0, 0, 0, 0, 0, 5, -1, 1 },
		{ 2, 3, 30, 0, 0, 0, 0, 0, 0, 0, 5, -1, 2 },
		{ 1, 2, 30, 0, 0, 0, 0, 0, 0, 0, 6, -1, 3 },
		{ 2, 1, 120, 3, 2, 2, 2, 2, 2, 2, 10, 0, 4 },
		{ 2, 1, 200, 5, -1, 3, 3, 3, 3, 3, 15, -1, 5 },
		{ 1, 2, 100, 2, 2, 2, -1, 2, 2, 2, 12, 2, 6 },
		{ 2, 2, 80, 0, 3, 3, 3, 3, 3, -1, 10, 7, 7 },
		{ 2, 1, 500, 5, 5, 5, 5, 5, 5, 5, 50, 8, 8 } };

	/** Frame {width, height} of each monster image (/M01.png is 10 frames of 23x27). */
	public static int[][] mobFrames = { { 23, 27 }, { 23, 27 }, { 23, 27 }, { 23, 27 }, { 23, 27 }, { 23, 27 },
			{ 23, 27 }, { 23, 27 } };

	/** Endless mode's monster tiers 1..3 (placeholders 41 and 42, 43, 44). */
	private static final int[][] mobTiers = { { 1, 2, 3 }, { 4, 6, 7 }, { 5, 8 } };

	/** Tile ids where towers can be built: grass and flowers (onBuildableTiles needs all four corners on them). */
	public static int[] buildableTiles = { 1, 2 };

	/** The map characters of the level files, tile ids 1.. in this order. */
	private static final String TILE_CHARS = ".,=~^";

	/** Hashtable keys of the monsters of a wave, by spawn slot; longer than any wave. */
	public static Object[] enemyKeys = new Object[64];

	/** frameTiled.png cells of a dialog frame, three rows. */
	public static int[][] frameCells = { { 1, 2, 2, 2, 2, 2, 3 }, { 4, 5, 5, 5, 5, 5, 6 }, { 7, 8, 8, 8, 8, 8, 9 } };

	/** Opponent minimap dots: [0] a monster, [kind+1] a tower. */
	public static int[] minimapColors = { 0xff0000, 0xffffff, 0x996633, 0xff6600, 0x3399ff, 0x99ff99, 0xffff00,
			0x66cc00, 0x99ffff, 0xffffcc, 0xcc66ff };

	static {
		// every level starts with 300 gold and 3 stones of each element (GameScreen copies it before loadLevel)
		int[] start = { 300, 3, 3, 3, 3, 3, 3, 3 };
		// startResources stays the same array object, and start must hold no more than its 8
		// entries.
		System.arraycopy(start, 0, startResources, 0, start.length);
		// One image slot per monster type, sized from mobFrames so the tables stay the same
		// length.
		mobImages = new Image[mobFrames.length];
		mobAltImages = new Image[mobFrames.length];
		for (int i = 0; i < enemyKeys.length; i++) {
			// Keys are boxed once here so each spawn reuses enemyKeys[slot] instead of allocating;
			// slot i holds the value i.
			enemyKeys[i] = new Integer(i);
		}
	}

	/** Loads level n (1..9; online map n; the tutorial plays map 1) from /data/level{n}.txt. */
	public static void loadLevel(int n) throws IOException {
		// baseHp changes only when the file has a base line; otherwise the previous value stays.
		Vector lines = readLines("/data/level" + n + ".txt");
		Vector rows = new Vector();
		Vector routes = new Vector();
		Vector props = new Vector();
		Vector stops = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// readLines drops blank lines, so charAt(0) exists. A line is a map row when its first
			// character is a tile character, and unknown keywords are ignored.
			if (TILE_CHARS.indexOf(line.charAt(0)) >= 0) {
				rows.addElement(line);
			} else if (line.startsWith("base ")) {
				baseHp = Integer.parseInt(line.substring(5).trim());
			} else if (line.startsWith("route ")) {
				int[] xy = parseInts(line.substring(6));
				// Pairs of x y, and an odd count drops the last number: "route 0 8 32 8" gives
				// {{0,8},{32,8}}.
				int[][] points = new int[xy.length / 2][];
				for (int p = 0; p < points.length; p++) {
					points[p] = new int[] { xy[2 * p], xy[2 * p + 1] };
				}
				routes.addElement(points);
			} else if (line.startsWith("item ")) {
				props.addElement(parseInts(line.substring(5)));
			} else if (line.startsWith("camera ")) {
				stops.addElement(parseInts(line.substring(7)));
			}
		}
		mapRows = rows.size();
		// The width comes from the first row. The file needs at least one map row, and every row
		// must be at least this long; extra characters are ignored.
		mapCols = ((String) rows.elementAt(0)).length();
		mapData = new int[mapRows][mapCols];
		for (int r = 0; r < mapRows; r++) {
			String row = (String) rows.elementAt(r);
			for (int c = 0; c < mapCols; c++) {
				// '.' becomes 1, ',' becomes 2, and so on up to '^' as 5. A character outside
				// TILE_CHARS gives 0, which TiledLayer treats as an empty cell.
				mapData[r][c] = TILE_CHARS.indexOf(row.charAt(c)) + 1;
			}
		}
		routeData = new int[routes.size()][][];
		routes.copyInto(routeData);
		items = new int[props.size()][];
		props.copyInto(items);
		itemKeys = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// Item i's key is its index as text: "0", "1" and so on.
			itemKeys[i] = String.valueOf(i);
		}
		cameraPath = new int[stops.size()][];
		stops.copyInto(cameraPath);
	}

	/**
	 * Loads waveMobs from /data: n = 1..9 the level's waves (the endless set on level 9 of the endless
	 * chapter), 0 the online set, 100 the tutorial. resetWaves() then lists the types.
	 */
	public static void loadWaves(int n) throws IOException {
		// 0 reads online.txt, 100 reads tutorial.txt, 9 in the endless chapter reads endless.txt,
		// and anything else reads waves{n}.txt.
		String name = n == 0 ? "online" : n == 100 ? "tutorial"
				: n == 9 && chapter == endlessChapter ? "endless" : "waves" + n;
		Vector lines = readLines("/data/" + name + ".txt");
		waveMobs = new int[lines.size()][];
		for (int i = 0; i < waveMobs.length; i++) {
			// One line per wave, holding monster types by spawn slot, with 0 for an empty slot.
			waveMobs[i] = parseInts((String) lines.elementAt(i));
		}
	}

	/** Rebuilds waveTypes: the distinct monster types of each wave, in spawn order. */
	public static void resetWaves() {
		waveTypes = new int[waveMobs.length][];
		for (int w = 0; w < waveMobs.length; w++) {
			int[] types = new int[waveMobs[w].length];
			int count = 0;
			for (int i = 0; i < waveMobs[w].length; i++) {
				int k = 0;
				// Linear search among the types already listed; the wave {1, 1, 0, 2, 1} gives {1,
				// 2}.
				while (k < count && types[k] != waveMobs[w][i]) {
					k++;
				}
				// Zero marks an empty slot and is never listed.
				if (k == count && waveMobs[w][i] != 0) {
					types[count++] = waveMobs[w][i];
				}
			}
			waveTypes[w] = new int[count];
			System.arraycopy(types, 0, waveTypes[w], 0, count);
		}
	}

	/** Puts the online waves in a random order (the host does it before resetWaves). */
	public static void shuffleOnlineWaves() {
		// Fisher-Yates shuffle of whole waves; the monsters inside a wave keep their order.
		for (int i = waveMobs.length - 1; i > 0; i--) {
			// The bound includes i, so a wave may stay in place.
			int j = random.nextInt(i + 1);
			int[] wave = waveMobs[i];
			waveMobs[i] = waveMobs[j];
			waveMobs[j] = wave;
		}
	}

	/** A random route index for a new monster. */
	public static int pickRoute() {
		// The level needs at least one route line, since nextInt(0) throws
		// IllegalArgumentException.
		return random.nextInt(routeData.length);
	}

	/** A random monster type (1-based) of endless tier 1..3. */
	public static int randomMob(int tier) {
		// Tier is clamped to 1..3: 0 or below picks tier 1, and 5 picks tier 3.
		int[] types = mobTiers[Math.max(1, Math.min(tier, mobTiers.length)) - 1];
		return types[random.nextInt(types.length)];
	}

	/** The lines of a text resource, without blank lines and # comments. */
	private static Vector readLines(String path) throws IOException {
		// A missing resource gives null here, which is turned into an IOException.
		InputStream in = AppState.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("no resource " + path);
		}
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		try {
			int c;
			do {
				c = in.read();
				// End of stream flushes the last line, so a file need not end with a newline.
				if (c == '\n' || c == -1) {
					String text = line.toString().trim();
					// Only a '#' at the start of the trimmed line marks a comment; a later '#'
					// stays in the text.
					if (text.length() > 0 && text.charAt(0) != '#') {
						lines.addElement(text);
					}
					line.setLength(0);
				} else if (c != '\r') {
					// Each byte becomes one char, so the files must be single-byte text. Carriage
					// returns are skipped, so CRLF files read like LF ones.
					line.append((char) c);
				}
			} while (c != -1);
		} finally {
			in.close();
		}
		return lines;
	}

	/** The integers of a line, separated by spaces. */
	private static int[] parseInts(String text) {
		Vector words = new Vector();
		int end = 0;
		while (end < text.length()) {
			int start = end;
			// Only spaces separate words; a tab stays inside a word and makes parseInt throw.
			while (end < text.length() && text.charAt(end) != ' ') {
				end++;
			}
			// Runs of spaces yield empty words, which are skipped.
			if (end > start) {
				words.addElement(text.substring(start, end));
			}
			end++;
		}
		int[] values = new int[words.size()];
		for (int i = 0; i < values.length; i++) {
			// A non-numeric word throws NumberFormatException out of loadLevel or loadWaves.
			values[i] = Integer.parseInt((String) words.elementAt(i));
		}
		return values;
	}

	// ---- helpers
	public static boolean chance(int percent) {
		// True for remainders 0..percent-1 of 100, so chance(30) holds about 30% of the time.
		return Math.abs(random.nextInt()) % 100 < percent;
	}

	/** A small jitter of -5..5 pixels. */
	public static int randomOffset() {
		return Math.abs(random.nextInt()) % 11 - 5;
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// The comparisons are strict, so rectangles that only share an edge, like (0,0,10,10) and
		// (10,0,10,10), do not intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** Reads the host's record "name|gender|age|level|chapter" that a client finds. */
	public static void setSelectedProfile(String record) {
		// There are always five parts, and missing fields become "": "Ann|f" leaves age, level and
		// chapter empty.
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
			// level is set before chapter is parsed. A bad chapter field keeps the new level with
			// the old chapter, and a bad level changes neither.
			level = Integer.parseInt(parts[3]);
			chapter = Integer.parseInt(parts[4]);
		} catch (NumberFormatException e) {
		}
	}
}
