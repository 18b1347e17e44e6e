package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's persistent data in one RMS record store ("defence"): status, save
 * id, player profile, tutorial and ending flags, level progress, stats and
 * achievements. Callers use it both statically and through getInstance(),
 * so every member is static. Only writeProfile throws; the
 * other methods ignore RMS errors and fall back to defaults.
 *
 * Records, at fixed ids (created in this order when the store is new):
 * 1 status (UTF), 2 save id (UTF), 3 profile "name|gender|age" (UTF),
 * 4 tutorial-seen flag (1 byte), 5 ending-seen flag (1 byte),
 * 6 progress (CHAPTERS * LEVELS bytes, chapter-major, 1 = cleared),
 * 7 stats (int count, then the ints), 8 achievements (ACHIEVEMENTS bytes).
 */
public final class Config {

	private static final String STORE_NAME = "defence";

	private static final int REC_STATUS = 1;
	private static final int REC_SAVE_ID = 2;
	private static final int REC_PROFILE = 3;
	private static final int REC_TUTORIAL = 4;
	private static final int REC_ENDING = 5;
	private static final int REC_PROGRESS = 6;
	private static final int REC_STATS = 7;
	private static final int REC_ACHIEVEMENTS = 8;
	/**
	 * open() creates records 1..LAST_REC, so a new record needs the next id and this value raised.
	 */
	private static final int LAST_REC = REC_ACHIEVEMENTS;

	// chapter keys are AppState.easy/normal/hard, three in a row, each with 9 levels
	private static final int CHAPTERS = 3;
	private static final int LEVELS = 9;
	private static final int STATS = 11;
	private static final int ACHIEVEMENTS = 12;
	// achievement i (i >= SKILL_BASE) unlocks skill i - SKILL_BASE
	private static final int SKILL_BASE = 3;
	private static final int SKILLS = 9;

	private static final Config instance = new Config();

	private Config() {
	}

	public static Config getInstance() {
		return instance;
	}

	// ---- status, save id, profile ----

	/** The saved status string, "0" when unset. */
	public static String getStatus() {
		String s = readString(REC_STATUS);
		return (s == null || s.length() == 0) ? "0" : s;
	}

	public static void setStatus(String status) {
		writeQuietly(REC_STATUS, stringBytes(status == null ? "0" : status));
	}

	/** A per-install id, created on the first call (at the first boot) and kept. */
	public static String getSaveId() {
		String s = readString(REC_SAVE_ID);
		if (s == null || s.length() == 0) {
			s = String.valueOf(System.currentTimeMillis());
			writeQuietly(REC_SAVE_ID, stringBytes(s));
		}
		return s;
	}

	/** The name part of the saved profile, "" when there is none. */
	public static String getProfileName() {
		String s = readString(REC_PROFILE);
		if (s == null) {
			return "";
		}
		int bar = s.indexOf('|');
		// Without a bar, the whole string is the name.
		return bar < 0 ? s : s.substring(0, bar);
	}

	/** Saves the profile string "name|gender|age". */
	public static void writeProfile(String profile) throws RecordStoreException {
		write(REC_PROFILE, stringBytes(profile == null ? "" : profile));
	}

	// ---- flags ----

	/** True once the tutorial was offered (played or declined). */
	public static boolean isTutorialSeen() {
		byte[] b = read(REC_TUTORIAL);
		// The empty record that open() creates reads as false.
		return b != null && b.length > 0 && b[0] != 0;
	}

	public static void setTutorialSeen(byte value) {
		writeQuietly(REC_TUTORIAL, new byte[] { value });
	}

	/** True once the ending story was shown. */
	public static boolean isEndingSeen() {
		byte[] b = read(REC_ENDING);
		return b != null && b.length > 0 && b[0] != 0;
	}

	public static void setEndingSeen(byte value) {
		writeQuietly(REC_ENDING, new byte[] { value });
	}

	// ---- level progress ----

	/** Progress bytes of one chapter (LEVELS entries, 1 = cleared). */
	public static byte[] loadProgress(int chapter) {
		byte[] levels = new byte[LEVELS];
		byte[] all = read(REC_PROGRESS);
		// Chapter keys 2..4 become rows 0..2, so hard level 5 is byte 2 * 9 + 5 = 23. Bytes a
		// short record lacks stay 0.
		chapter -= AppState.easy;
		if (all != null && chapter >= 0 && chapter < CHAPTERS) {
			for (int i = 0; i < LEVELS && chapter * LEVELS + i < all.length; i++) {
				levels[i] = all[chapter * LEVELS + i];
			}
		}
		return levels;
	}

	/** Marks a level of a chapter as cleared. */
	public static synchronized void saveProgress(int chapter, int level) {
		chapter -= AppState.easy;
		if (chapter < 0 || chapter >= CHAPTERS || level < 0 || level >= LEVELS) {
			return;
		}
		// This always writes the full 27 bytes: a shorter old record is padded with zeros, and a
		// longer one is cut.
		byte[] all = new byte[CHAPTERS * LEVELS];
		byte[] old = read(REC_PROGRESS);
		if (old != null) {
			System.arraycopy(old, 0, all, 0, Math.min(old.length, all.length));
		}
		all[chapter * LEVELS + level] = 1;
		writeQuietly(REC_PROGRESS, all);
	}

	// ---- stats ----

	public static int[] loadStats() {
		byte[] b = read(REC_STATS);
		int[] stats = new int[STATS];
		if (b == null || b.length < 4) {
			return stats;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			// never more ints than the record holds
			int n = Math.min(in.readInt(), (b.length - 4) / 4);
			// The array grows for a longer saved count but never holds fewer than STATS entries.
			if (n > STATS) {
				stats = new int[n];
			}
			for (int i = 0; i < n; i++) {
				stats[i] = in.readInt();
			}
		} catch (IOException e) {
			// a short record: keep what was read
		}
		return stats;
	}

	public static void saveStats(int[] stats) {
		if (stats == null) {
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(stats.length);
			for (int i = 0; i < stats.length; i++) {
				out.writeInt(stats[i]);
			}
			out.flush();
			writeQuietly(REC_STATS, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---- achievements ----

	/** The 12 achievement bytes, 0 = locked, 1 = earned. */
	public static byte[] loadAchievements() {
		byte[] a = new byte[ACHIEVEMENTS];
		byte[] b = read(REC_ACHIEVEMENTS);
		if (b != null) {
			System.arraycopy(b, 0, a, 0, Math.min(b.length, a.length));
		}
		return a;
	}

	/** Persists achievement i and unlocks its skill in memory at once. */
	public static synchronized void unlockAchievement(int i) {
		if (i < 0 || i >= ACHIEVEMENTS) {
			return;
		}
		// Read-modify-write of the whole record; synchronized so two unlocks through this class
		// keep each other's bytes.
		byte[] a = loadAchievements();
		a[i] = 1;
		writeQuietly(REC_ACHIEVEMENTS, a);
		if (i >= SKILL_BASE && AppState.skillUnlocked != null
				&& i - SKILL_BASE < AppState.skillUnlocked.length) {
			AppState.skillUnlocked[i - SKILL_BASE] = 1;
		}
	}

	/**
	 * Loads the achievements into AppState and derives the skill locks:
	 * achievement i >= 3 unlocks skill i - 3 (the achievements screen shows
	 * skill row i - 2 for them, row 0 for achievements 0..2).
	 */
	public static void applyUnlocks() {
		byte[] a = loadAchievements();
		int[] skills = new int[SKILLS];
		for (int i = 0; i < SKILLS; i++) {
			skills[i] = a[i + SKILL_BASE] != 0 ? 1 : 0;
		}
		// Assigns new arrays, so references taken before this call keep the old values.
		AppState.achievements = a;
		AppState.skillUnlocked = skills;
	}

	// ---- clear data ----

	/** Wipes progress, stats, achievements and both flags (keeps status, save id, profile). */
	public static synchronized void reset() {
		// Each record is written on its own; a failed write is printed and the rest still run.
		writeQuietly(REC_PROGRESS, new byte[CHAPTERS * LEVELS]);
		saveStats(new int[STATS]);
		writeQuietly(REC_ACHIEVEMENTS, new byte[ACHIEVEMENTS]);
		writeQuietly(REC_TUTORIAL, new byte[] { 0 });
		writeQuietly(REC_ENDING, new byte[] { 0 });
		// Cleared in place so holders of the current arrays see the reset.
		clear(AppState.achievements);
		if (AppState.skillUnlocked != null) {
			for (int i = 0; i < AppState.skillUnlocked.length; i++) {
				AppState.skillUnlocked[i] = 0;
			}
		}
	}

	private static void clear(byte[] b) {
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				b[i] = 0;
			}
		}
	}

	// ---- record store access ----

	/** Opens the store, creating the fixed records with defaults when missing. */
	private static RecordStore open() throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
		try {
			// A new store gets empty records 1..8 in order, so the fixed ids exist before any get
			// or set.
			while (rs.getNextRecordID() <= LAST_REC) {
				rs.addRecord(new byte[0], 0, 0);
			}
		} catch (RecordStoreException e) {
			// Close before rethrowing so a failed open leaves no extra open count on the store.
			close(rs);
			throw e;
		}
		return rs;
	}

	private static void close(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			// nothing to do
		}
	}

	/** The bytes of a record, null when the store cannot be read. */
	private static synchronized byte[] read(int id) {
		RecordStore rs = null;
		try {
			rs = open();
			return rs.getRecord(id);
		} catch (RecordStoreException e) {
			return null;
		} finally {
			if (rs != null) {
				close(rs);
			}
		}
	}

	private static synchronized void write(int id, byte[] data) throws RecordStoreException {
		RecordStore rs = open();
		try {
			// Replaces the whole record.
			rs.setRecord(id, data, 0, data.length);
		} finally {
			close(rs);
		}
	}

	private static void writeQuietly(int id, byte[] data) {
		try {
			write(id, data);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private static String readString(int id) {
		byte[] b = read(id);
		if (b == null || b.length == 0) {
			return null;
		}
		try {
			// Records are in writeUTF form: a 2-byte length, then modified UTF-8.
			return new DataInputStream(new ByteArrayInputStream(b)).readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] stringBytes(String s) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(s);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			// writeUTF fails for text over 65535 encoded bytes; the empty record then reads back
			// as unset.
			return new byte[0];
		}
	}
}
