package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The real game in MicroEmulator's headless 240x320 phone, inside the test JVM, played with keys.
 * One boot per JVM, shared by every test class (surefire runOrder alphabetical: Job01StartTest
 * meets the fresh logo); the other tests start from the main menu (mainMenu()).
 * The MIDlet runs on the system class loader (--usesystemclassloader), so tests read
 * AppState, Config and ScreenManager directly. Record stores live in memory (--rms memory).
 * PNG screenshots: run with -Dphone.shots=DIR, otherwise shot() does nothing.
 */
public final class Phone {
	public static final int W = 240, H = 320;
	/**
	 * Negative codes are the device's soft and navigation keys; digit keys use their character
	 * codes, as KEY_5 does.
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
	public static final int KEY_5 = '5';
	/**
	 * Milliseconds; each wait gets the whole timeout, not each press within it.
	 */
	public static long timeout = 20000;

	/** Errors the emulator logged and exceptions that escaped a game or emulator thread. */
	public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	private static boolean booted;

	public interface Check {
		boolean ok() throws Exception;
	}

	private Phone() {
	}

	/** Boots the emulator and starts com.miralor.DefenceMidlet, once per JVM. */
	public static synchronized void boot() throws Exception {
		// booted is set before the work, so a boot that throws is not tried again by later calls.
		if (booted) {
			return;
		}
		booted = true;
		// the emulator would keep its files under user.home: point it into the build folder
		System.setProperty("user.home", new File("target/phone-home").getAbsolutePath());
		// what the instrumenting class loader would answer to the game's System.getProperty
		System.setProperty("microedition.configuration", "CLDC-1.1");
		System.setProperty("microedition.profiles", "MIDP-2.0");
		Logger.addAppender(new LoggerAppender() {
			public void append(LoggingEvent e) {
				if (e.getLevel() >= LoggingEvent.ERROR) {
					// Only ERROR and above are kept, for the timeout message in fail().
					errors.add(e.getMessage() + (e.getThrowable() == null ? "" : ": " + trace(e.getThrowable())));
				}
			}
		});
		// A game or emulator thread that dies is recorded here; otherwise a test would only see a
		// timeout.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				errors.add("thread " + t.getName() + " died: " + trace(e));
				e.printStackTrace();
			}
		});
		Headless headless = new Headless();
		// The emulator is a private field of Headless, reached by reflection.
		Field f = Headless.class.getDeclaredField("emulator");
		f.setAccessible(true);
		Common emulator = (Common) f.get(headless);
		// --resizableDevice W H makes the display 240x320, the same size that shot() paints.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
				"--resizableDevice", "" + W, "" + H, "com.miralor.DefenceMidlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, W, H));
		emulator.initMIDlet(true);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** A tap: the key goes down and up, through the same path as a real key. */
	public static void press(int key) throws Exception {
		// Held 40 ms so that the game's frame loop sees the key down; a shorter tap can be
		// dropped.
		hold(key, 40);
	}

	/** Holds a key down for ms milliseconds (screens that move while a key is held). */
	public static void hold(int key, long ms) throws Exception {
		display().keyPressed(key);
		Thread.sleep(ms);
		display().keyReleased(key);
	}

	/** Taps key, as a player would again and again, until c holds. */
	public static void pressUntil(int key, String what, Check c) throws Exception {
		// One deadline for all presses together.
		long end = System.currentTimeMillis() + timeout;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
			press(key);
			// Waits up to 10 x 30 = 300 ms for c after each press, so a slow screen is not pressed
			// twice.
			for (int i = 0; i < 10 && !c.ok(); i++) {
				Thread.sleep(30);
			}
		}
	}

	/** Waits until c holds. */
	public static void until(String what, Check c) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
			Thread.sleep(20);
		}
	}

	private static void fail(String what) throws Exception {
		Displayable d = current();
		String shown = d == null ? "nothing" : d.getClass().getSimpleName();
		// A Thread field that has ended points at the screen's loop having died.
		for (Field f : d == null ? new Field[0] : d.getClass().getDeclaredFields()) {
			if (f.getType() == Thread.class && field(d, f.getName()) != null && !((Thread) field(d, f.getName())).isAlive()) {
				shown += " (its " + f.getName() + " has ended: an exception caught in its run()?)";
			}
		}
		Assert.fail("timed out waiting for " + what + "; screen " + screen() + ", showing " + shown + "; errors " + errors);
	}

	/** The id of the screen last switched to (ScreenManager stores it in currentScreen). */
	public static int screen() {
		return ScreenManager.currentScreen;
	}

	/** The Displayable on the phone's display. */
	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until screen id is the last switched to and a type is on the display; returns it. */
	public static <T> T waitScreen(final int id, final Class<T> type) throws Exception {
		until("screen " + id + " " + type.getSimpleName(), new Check() {
			public boolean ok() {
				// Both must hold, so the object returned is the screen asked for, not the one
				// being left.
				return screen() == id && type.isInstance(current());
			}
		});
		return type.cast(current());
	}

	/** Boots if needed and brings the game to the main menu: at the logo, sound off, skip with 5. */
	public static MainMenuCanvas2 mainMenu() throws Exception {
		boot();
		// 0 is the state after the first boot or after restart(); only then is the logo passed.
		if (screen() == ScreenManager.LOGO || screen() == 0) {
			waitScreen(ScreenManager.LOGO, LogoCanvas.class);
			// The right soft key answers 'no' to sound; it is pressed again until musicOn is
			// false.
			pressUntil(SOFT_RIGHT, "the sound prompt to take 'no'", new Check() {
				public boolean ok() {
					return !AppState.musicOn;
				}
			});
			pressUntil(KEY_5, "the main menu", new Check() {
				public boolean ok() {
					return screen() == ScreenManager.MAIN_MENU;
				}
			});
		}
		return waitScreen(ScreenManager.MAIN_MENU, MainMenuCanvas2.class);
	}

	/** From the main menu: moves the selector to item i (0 new game .. 7 exit) and opens it with the centre key. */
	public static void openMenuItem(final int i) throws Exception {
		final MainMenuCanvas2 menu = mainMenu();
		pressUntil(DOWN, "main menu item " + i, new Check() {
			public boolean ok() throws Exception {
				// the menu moves while a key is held: read it once the key is up
				return (Integer) field(menu, "heldKey") == 0 && (Integer) field(menu, "menuIndex") == i;
			}
		});
		pressUntil(FIRE, "main menu item " + i + " to open", new Check() {
			public boolean ok() {
				return screen() != ScreenManager.MAIN_MENU; // keys count once the menu has drawn a frame
			}
		});
	}

	/** Main menu, new game (a profile is saved first if there is none), single player, easy: the level list. */
	public static LevelSelectCanvas levelList() throws Exception {
		chapters();
		press(FIRE); // easy
		return waitScreen(ScreenManager.SELECT_LEVEL, LevelSelectCanvas.class);
	}

	/** Main menu, Start game (saving a profile if there is none), single player: the chapter list. */
	public static MenuCanvas chapters() throws Exception {
		mainMenu();
		// trim() makes a name of only spaces count as no profile.
		if (Config.getProfileName().trim().length() == 0) {
			Config.writeProfile("Tester|0|20"); // the profile is job 2's
		}
		openMenuItem(0);
		MenuCanvas menu = waitScreen(ScreenManager.MENU, MenuCanvas.class);
		press(FIRE); // single player
		until("the chapters", is(menu, "menuState", 2));
		return menu;
	}

	/** A check that a field of a game object (see field()) equals value. */
	public static Check is(final Object o, final String name, final Object value) {
		return new Check() {
			public boolean ok() throws Exception {
				// value must box to the field's type: Integer 2 matches an int field, 2L never
				// does.
				return value.equals(field(o, name));
			}
		};
	}

	/** From a level (GameScreen): the in-game menu's "main menu", confirmed; returns at the main menu. */
	public static MainMenuCanvas2 leaveGame() throws Exception {
		GameScreen game = waitScreen(ScreenManager.GAME, GameScreen.class);
		// Keys go to the panel until it has slid away, so wait for it before opening the menu.
		play(game, timeout, "the wave's monster panel to slide away", is(game, "waveRunning", true));
		pressUntil(SOFT_RIGHT, "the in-game menu", is(game, "screenState", 7));
		pressUntil(DOWN, "its item 3, main menu", is(game, "gameMenuIndex", 3));
		press(FIRE);
		until("the 'back to the main menu?' box", is(game, "screenState", 10));
		press(FIRE);
		return waitScreen(ScreenManager.MAIN_MENU, MainMenuCanvas2.class);
	}

	/** True once the game has quit (notifyDestroyed): the emulator's launcher holds the display. */
	public static boolean gameEnded() {
		MIDletContext c = MIDletBridge.getMIDletContext();
		// No MIDlet context at all also counts as ended.
		return c == null || c.isLauncher();
	}

	/**
	 * Starts the game again after it quit, as from the phone's menu. A phone starts it in a fresh VM; here the
	 * classes stay loaded, so the statics a first start depends on get their first values back. The record
	 * store is kept, as on a phone. Then mainMenu() meets the logo.
	 */
	public static void restart() throws Exception {
		// Reset so that initMIDlet takes the first-start path again.
		Field once = ScreenManager.class.getDeclaredField("started");
		once.setAccessible(true);
		once.set(null, false);
		ScreenManager.previousScreen = 0;
		ScreenManager.currentScreen = 0;
		// Set back to true so that mainMenu() really has to press 'no' at the sound prompt; with
		// false its check would pass without a press.
		AppState.musicOn = true;
		// Common's static instance is the emulator that boot() built.
		Field f = Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		((Common) f.get(null)).initMIDlet(true);
	}

	/**
	 * Steps a selection (an int field of o) to value with the keys for less and more; a key again when a step
	 * did not come (GameScreen drops a key that follows a tap no frame saw).
	 */
	public static void step(Object o, String name, int value, int less, int more) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		// Reads the field again each round; the direction comes from which side of value it is on.
		for (int now; (now = (Integer) field(o, name)) != value;) {
			if (System.currentTimeMillis() > end) {
				fail(name + " at " + value);
			}
			press(now > value ? less : more);
			// Up to 10 x 15 = 150 ms for the field to change; if it does not change, the key is
			// pressed again.
			for (int i = 0; i < 10 && (Integer) field(o, name) == now; i++) {
				Thread.sleep(15);
			}
		}
	}

	/** In a level: waits up to ms until c holds while the game runs, sliding each wave's monster panel away (5). */
	public static void play(GameScreen g, long ms, String what, Check c) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				fail(what);
			}
			// only while the panel slides in or stays (read first: the last panel sets waveRunning, then phase 0);
			// it takes frames to leave, so a 5 never lands on the map as an OK
			if (current() == g && (Integer) field(g, "slidePhase") < 2 && !(Boolean) field(g, "waveRunning")) {
				press(KEY_5);
			}
			Thread.sleep(20);
		}
	}

	/** A field of a game object, private or not (for what the player sees but no API exposes). */
	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only a class's own fields, so superclasses are searched too; the
		// first match, the most derived, wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Writes the screen to DIR/name.png when run with -Dphone.shots=DIR. */
	public static void shot(String name) throws Exception {
		String dir = System.getProperty("phone.shots");
		if (dir == null) {
			return;
		}
		// Painted into a MIDP image and its pixels copied over; TYPE_INT_RGB drops alpha.
		Image img = Image.createImage(W, H);
		display().paint(img.getGraphics());
		int[] rgb = new int[W * H];
		img.getRGB(rgb, 0, W, 0, 0, W, H);
		BufferedImage out = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		out.setRGB(0, 0, W, H, rgb, 0, W);
		new File(dir).mkdirs();
		ImageIO.write(out, "png", new File(dir, name + ".png"));
	}

	/** The exception and the first game frame of its stack (else its top frame). */
	static String trace(Throwable t) {
		StackTraceElement[] s = t.getStackTrace();
		StackTraceElement at = s.length > 0 ? s[0] : null;
		for (StackTraceElement e : s) {
			// The first frame in the test or game packages; with none, the top frame; with an
			// empty stack, only the exception.
			if (e.getClassName().startsWith("unnamed.") || e.getClassName().startsWith("com.miralor.")) {
				at = e;
				break;
			}
		}
		return t + (at == null ? "" : " at " + at);
	}
}
