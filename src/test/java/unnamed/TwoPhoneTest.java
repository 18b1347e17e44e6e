package unnamed;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

import com.miralor.DefenceMidlet;

/**
 * Host and client of a two-player match, each a headless MicroEmulator phone with its own copy
 * of the game's classes (own class loader, so own statics and own BlueCove stack), meeting on
 * BlueCove's emulated radio (its server runs in this JVM, on localhost, with the project's
 * bluecove.emulator.properties). The real lobby screens and Bluetooth classes find, connect,
 * swap names and start with the host's settings and wave order; the host's ready shows at once
 * in the rematch room; then the host quits and the client must see it. A host whose radio is off
 * must not wait in its lobby forever.
 */
public class TwoPhoneTest {

	@Test(timeout = 60000)
	public void hostAndClientMeetStartAndQuit() throws Exception {
		// Finds a free port, then closes the socket so the registry server can bind that port.
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		System.setProperty("bluecove.emulator.properties", "bluecove.emulator.properties");
		// The registry starts before the phones, so each phone's emulated stack finds it on
		// localhost at this port.
		com.intel.bluetooth.rmi.Server.start(port);
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		phone(Host.class.getName());
		phone(Guest.class.getName());
		while (System.getProperty("phone.Guest.end") == null) {
			Thread.sleep(200);
		}
		// name, rounds, map, mode, waves
		String[] host = System.getProperty("phone.Host.start").split(" ", 5);
		String[] guest = System.getProperty("phone.Guest.start").split(" ", 5);
		// Each phone reports its peer's name, so the host's line carries the guest's name and the
		// guest's line the host's.
		assertEquals("Bob 25 2 " + AppState.hard, host[0] + " " + host[1] + " " + host[2] + " " + host[3]);
		assertEquals("Alice 25 2 " + AppState.hard, guest[0] + " " + guest[1] + " " + guest[2] + " " + guest[3]);
		assertEquals("both phones play the host's wave order", host[4], guest[4]);
		assertEquals("in the rematch room the host's own ready shows at its key", "true",
				System.getProperty("phone.Host.ready"));
		// The guest reports its screen id and NetworkLink.running once the link is down.
		assertEquals("the host's quit is a win: result screen, link down", "24 false",
				System.getProperty("phone.Guest.end"));
	}

	/** A host whose radio is off (no emulated radio answers): the lobby cannot open and must not wait forever. */
	@Test(timeout = 60000)
	public void hostWithTheRadioOffLeavesTheLobby() throws Exception {
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
		System.setProperty("bluecove.emu.rmiRegistryPort", port);
		phone(NoRadio.class.getName());
		while (System.getProperty("phone.NoRadio.end") == null) {
			Thread.sleep(200);
		}
		// NoRadio reports the screen it is on after at most 10 s, whether or not it reached the
		// menu.
		assertEquals("back at the multiplayer menu", "" + ScreenManager.MENU, System.getProperty("phone.NoRadio.end"));
	}

	/** Starts one headless phone; its classes come from a loader of its own. */
	static void phone(final String midlet) throws Exception {
		// The parent loader is null, so emulator, JSR-82 and BlueCove classes load again for each
		// phone and none come from the test's loader.
		URL[] jars = { where(org.microemu.app.Headless.class), where(javax.bluetooth.LocalDevice.class),
				where(com.intel.bluetooth.emu.EmuServer.class) };
		// The game and test classes are put on the phone's app class path, so each phone gets its
		// own statics and the Side subclasses load there.
		final String app = where(ScreenManager.class).getPath() + java.io.File.pathSeparator
				+ where(TwoPhoneTest.class).getPath();
		final ClassLoader own = new URLClassLoader(jars, null);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().setContextClassLoader(own);
					own.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
							.invoke(null, new Object[] { new String[] { "--resizableDevice", "240", "320",
									"--appclasspath", app, midlet } });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Set here and again inside run(), so the thread uses the phone's loader from its first
		// instruction.
		t.setContextClassLoader(own);
		t.start();
	}

	static URL where(Class c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	/** A phone: the game's screens, then a few steps taken by a thread, as a player would. */
	public abstract static class Side extends DefenceMidlet implements Runnable {
		ScreenManager screens;

		public void startApp() {
			// startApp can be called more than once; only the first call builds the screens and
			// starts the player thread.
			if (screens != null) {
				return;
			}
			screens = new ScreenManager(this);
			try {
				AppState.loadCommonImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppState.online = true;
			new Thread(this).start();
		}

		void report(String key, String value) {
			// System properties are shared by the whole JVM, which lets phones on other loaders
			// report to the test; the name is cut to the nested class name, e.g.
			// "TwoPhoneTest$Host" gives "Host".
			System.setProperty("phone." + getClass().getName().replaceAll(".*\\$", "") + "." + key, value);
		}

		/** After the start packet: own view of the peer's name, the rounds and the waves. */
		void reportStart() throws InterruptedException {
			while (ScreenManager.currentScreen != ScreenManager.GAME) {
				Thread.sleep(50);
			}
			Thread.sleep(1000);
			report("start", AppState.peerName + " " + AppState.onlineWaveCount + " " + AppState.level + " "
					+ AppState.chapter + " " + Arrays.deepToString(AppState.waveMobs));
		}

		Canvas screen() {
			return (Canvas) DefenceMidlet.display.getCurrent();
		}

		/** What the screen shows where the host's own ready label is drawn in the rematch room. */
		int[] readyLabel() {
			Image shot = Image.createImage(240, 320);
			((GameCanvas) screen()).paint(shot.getGraphics());
			int[] rgb = new int[49 * 16];
			// Copies the 49x16 block at (42,243), 784 pixels, with a scan length of 49.
			shot.getRGB(rgb, 0, 49, 42, 243, 49, 16);
			return rgb;
		}
	}

	/** Creates the game: Setup's values, then the lobby; starts when the guest's name is in; readies in the rematch room, then quits. */
	public static class Host extends Side {
		public void run() {
			try {
				AppState.playerName = "Alice";
				AppState.isHost = true;
				AppState.level = 2;
				AppState.chapter = AppState.hard;
				AppState.onlineWaveCount = 25;
				AppState.loadLevel(AppState.level + 1);
				screens.changeScreen(ScreenManager.LOBBY, null);
				while (!"Bob".equals(AppState.peerName)) {
					Thread.sleep(100);
				}
				((LobbyCanvas) screen()).keyPressed(-5); // start
				reportStart();
				// The rematch room opens only after the guest has reported its start too.
				while (System.getProperty("phone.Guest.start") == null) {
					Thread.sleep(100);
				}
				screens.changeScreen(ScreenManager.MATCH_ROOM, new Object[] { "1" }); // the rematch room, as ResultCanvas opens it
				while (!(screen() instanceof MenuCanvas2)) {
					Thread.sleep(50);
				}
				int[] waiting = readyLabel();
				((MenuCanvas2) screen()).keyPressed(-5); // ready
				Thread.sleep(500);
				// Ready counts as shown when the label's pixels differ from before the key.
				report("ready", String.valueOf(!Arrays.equals(waiting, readyLabel())));
				NetworkLink.send(new Packet(1).toByteArray()); // what the in-game quit sends, then its close
				BluetoothServer.getInstance().close();
				NetworkLink.getInstance();
				NetworkLink.shutdown();
				ConnectionIo.closeAll();
				screens.changeScreen(ScreenManager.MENU, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Creates a game with the radio off: Setup's start key opens the lobby (on the phone's event thread). */
	public static class NoRadio extends Side {
		public void run() {
			try {
				AppState.playerName = "Carol";
				AppState.isHost = true;
				AppState.loadLevel(AppState.level + 1);
				// The lobby opens on the phone's event thread, as Setup's start key would.
				DefenceMidlet.display.callSerially(new Runnable() {
					public void run() {
						screens.changeScreen(ScreenManager.LOBBY, null);
					}
				});
				// Polls up to 100 x 100 ms = 10 s for the way back to the menu.
				for (int i = 0; i < 100 && ScreenManager.currentScreen != ScreenManager.MENU; i++) {
					Thread.sleep(100);
				}
				report("end", "" + ScreenManager.currentScreen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Joins: searches, picks the host in the list, waits for the start, then for the host's quit. */
	public static class Guest extends Side {
		public void run() {
			try {
				AppState.playerName = "Bob";
				AppState.isHost = false;
				screens.changeScreen(ScreenManager.SAVE_LIST, null);
				java.lang.reflect.Field items = SaveListCanvas.class.getDeclaredField("itemCount");
				items.setAccessible(true);
				// Waits until the list holds at least one found device before picking the first.
				while (!(screen() instanceof SaveListCanvas) || items.getInt(screen()) == 0) {
					Thread.sleep(100);
				}
				((SaveListCanvas) screen()).keyPressed(-5);
				reportStart();
				// Loops until the host's quit brings the link down.
				while (NetworkLink.running) {
					Thread.sleep(100);
				}
				report("end", ScreenManager.currentScreen + " " + NetworkLink.running);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
