/*
 * Searches for nearby Bluetooth devices, lists them and connects to the one the user picks. The
 * constructor registers this canvas as the listener of the shared BluetoothClient, starts the
 * client's thread, and starts its own render loop. The loop redraws every 50 ms, showing a loading
 * animation in mode 0 and the device list in mode 1. The client reports back through the
 * DataHandler callbacks: onText adds device names, and onCode switches to the list, completes a
 * connection or gives up. Key presses change the selection and scroll position that the render
 * thread reads on its next frame, so these fields are shared between threads without locking.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SaveListCanvas extends GameCanvas implements Runnable, DataHandler {

	private ScreenManager controller;
	private Graphics graphics;
	/**
	 * Index of the first visible item. The clipped list band shows about seven 16-pixel rows.
	 */
	private int scrollOffset;
	private Image backImage;
	private Image phoneImage;
	private Image loadingImage0;
	private Image loadingImage1;
	private Image gameWordImage;
	private Image listWordImage;
	private Image listPanelImage;
	private Image bigSelectorImage;
	private BluetoothClient client;
	/**
	 * Number of progress dots drawn, from 0 to 9, after which it wraps to 0.
	 */
	private int loadingFrame;
	/**
	 * Frame counter. The dot count advances once every 10 frames, which is at least 500 ms given
	 * the 50 ms sleep.
	 */
	private int tickCount;
	/**
	 * Loop condition for the render thread. Clearing it ends the thread after its current frame.
	 */
	private boolean running;
	private boolean leaving;
	/**
	 * Refreshed from items.size() only in drawList, so key handling uses the count from the last
	 * drawn frame.
	 */
	private int itemCount;
	private Vector items;
	/**
	 * Ranges over 0 to itemCount. The value itemCount selects the extra entry below the list,
	 * which restarts the search.
	 */
	private int selectedIndex;
	/**
	 * 0 shows the loading animation and 1 shows the device list. onCode sets it to 1, and a
	 * restart sets it back to 0.
	 */
	private int mode;

	public SaveListCanvas(final ScreenManager controller) {
		super(false);
		this.graphics = getGraphics();
		this.scrollOffset = 0;
		this.backImage = null;
		this.phoneImage = null;
		this.loadingImage0 = null;
		this.loadingImage1 = null;
		this.gameWordImage = null;
		this.listWordImage = null;
		this.listPanelImage = null;
		this.bigSelectorImage = null;
		this.client = null;
		this.loadingFrame = 0;
		this.tickCount = 0;
		this.running = true;
		this.leaving = false;
		this.itemCount = 0;
		this.items = new Vector();
		this.selectedIndex = 0;
		this.mode = 0;
		this.setFullScreenMode(true);
		this.graphics = getGraphics();
		this.controller = controller;
		(this.client = BluetoothClient.getInstance()).listener = this;
		this.client.startThread();
		try {
			this.backImage = Image.createImage("/mainback.png");
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
		// Render loop thread. It runs until running is cleared or an exception escapes the loop.
		new Thread(this).start();
	}

	public final void run() {
		try {
			while (this.running) {
				this.graphics.drawImage(this.backImage, 0, 0, 20);
				if (this.mode == 0) {
					this.drawLoading();
				} else if (this.mode == 1) {
					this.drawList();
				}
				this.flushGraphics();
				++this.tickCount;
				try {
					Thread.sleep(50L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void keyPressed(final int key) {
		if (this.leaving) {
			return;
		}
		if (key == -1 || key == Canvas.KEY_NUM2) {
			// Up clamps at 0 rather than wrapping, and scrolls back one row while the window is
			// offset.
			--this.selectedIndex;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 0;
			}
			if (this.scrollOffset > 0 && this.selectedIndex != this.itemCount - 1) {
				--this.scrollOffset;
			}
		}
		if (key == -2 || key == Canvas.KEY_NUM8) {
			// Down stops at the restart entry. Scrolling follows only past row 6 and up to
			// itemCount - 7. For example, with 10 items, selecting 7, 8 and 9 raises the offset to
			// 1, 2 and 3, and selecting 10 leaves it at 3.
			++this.selectedIndex;
			if (this.selectedIndex > this.itemCount) {
				this.selectedIndex = this.itemCount;
			}
			if (this.selectedIndex > 6 && this.scrollOffset < this.itemCount - 7 && this.selectedIndex != this.itemCount) {
				++this.scrollOffset;
			}
		}
		// Selection only works once the list is shown.
		if ((key == -5 || key == -6 || key == Canvas.KEY_NUM5) && this.mode == 1) {
			// the entry after the last item restarts the search
			if (this.selectedIndex == this.itemCount) {
				// Restart: the client is closed and the shared client is registered and started
				// again, then the list is emptied and the loading view returns. The loading images
				// are reloaded by drawLoading, since they were dropped when the list appeared.
				this.client.close();
				this.client = null;
				(this.client = BluetoothClient.getInstance()).listener = this;
				this.client.startThread();
				this.items.removeAllElements();
				this.scrollOffset = 0;
				this.itemCount = 0;
				this.selectedIndex = 0;
				this.mode = 0;
			} else {
				// The render loop stops and the chosen service name is stored before the device is
				// selected; the result is then handled in onCode.
				this.running = false;
				AppState.setSelectedProfile(this.client.getServiceName(this.selectedIndex));
				this.client.selectDevice(this.selectedIndex);
				this.leaving = true;
			}
		}
		// Back stops rendering, closes the client and returns to the menu, passing the argument
		// "1".
		if (key == -7) {
			this.running = false;
			this.client.close();
			this.client = null;
			this.controller.changeScreen(ScreenManager.MENU, new Object[] { "1" });
			this.leaving = true;
		}
	}

	private void drawLoading() {
		if (this.phoneImage == null) {
			try {
				this.phoneImage = Image.createImage("/phone.png");
				this.loadingImage0 = Image.createImage("/loading0.png");
				this.loadingImage1 = Image.createImage("/loading1.png");
				this.gameWordImage = Image.createImage("/gameword.png");
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}
		this.graphics.drawRegion(this.gameWordImage, 0, 156, 49, 13, 0, 100, 99, 20);
		this.graphics.drawImage(this.phoneImage, 47, 114, 20);
		this.graphics.drawImage(this.phoneImage, 174, 114, 20);
		this.graphics.drawImage(this.loadingImage0, 67, 124, 20);
		// Dots are spaced 10 pixels apart starting at x 74, so nine dots reach x 154.
		for (int i = 0; i < this.loadingFrame; ++i) {
			this.graphics.drawImage(this.loadingImage1, 74 + 10 * i, 128, 20);
		}
		if (this.tickCount % 10 == 0) {
			++this.loadingFrame;
			if (this.loadingFrame > 9) {
				this.loadingFrame = 0;
			}
		}
		this.graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320, 40);
	}

	private void releaseLoadingImages() {
		this.phoneImage = null;
		this.loadingImage0 = null;
		this.loadingImage1 = null;
		this.gameWordImage = null;
	}

	private void drawList() {
		if (this.listWordImage == null) {
			try {
				this.listWordImage = Image.createImage("/btword.png");
				this.listPanelImage = Image.createImage("/listpanel.png");
				this.bigSelectorImage = Image.createImage("/bigselector.png");
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}
		this.itemCount = this.items.size();
		this.graphics.drawImage(this.listPanelImage, 49, 34, 20);
		// An index past the last item draws the big selector at the bottom for the restart entry.
		// Otherwise a dark red bar is drawn at y = 79 + 16 * (selectedIndex - scrollOffset).
		if (this.selectedIndex > this.itemCount - 1) {
			this.graphics.drawImage(this.bigSelectorImage, 65, 214, 20);
		} else {
			this.graphics.setColor(95, 0, 0);
			this.graphics.fillRect(54, 79 + 16 * (this.selectedIndex - this.scrollOffset), 133, 14);
		}
		// The clip keeps rows scrolled out of the 110-pixel band from being drawn. It is reset to
		// the full 240 by 320 screen afterwards.
		this.graphics.setClip(0, 79, 240, 110);
		for (int i = 0; i < this.itemCount; ++i) {
			Hud.drawText(this.graphics, this.items.elementAt(i).toString(), 8, 67, 82 + 16 * (i - this.scrollOffset), 20);
		}
		this.graphics.setClip(0, 0, 240, 320);
		// Scroll arrows appear only when there are more than seven items.
		if (this.itemCount > 7) {
			if (this.selectedIndex - this.scrollOffset != 0) {
				this.graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 7, 116, 68, 20);
			}
			if (this.selectedIndex < this.itemCount - 1) {
				this.graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 7, 116, 196, 20);
			}
		}
		this.graphics.drawRegion(this.listWordImage, 0, 0, 49, 13, 0, 96, 47, 20);
		this.graphics.drawRegion(this.listWordImage, 0, 13, 49, 13, 0, 96, 223, 20);
		this.graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0, 320, 36);
		this.graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320, 40);
	}

	public final void onText(final String device) {
		// Appends to the Vector that the render thread reads on its next frame.
		this.items.addElement(device);
	}

	public final void onBytes(final byte[] data) {
	}

	public final void releaseResources() {
		this.client = null;
		this.backImage = null;
		this.phoneImage = null;
		this.loadingImage0 = null;
		this.loadingImage1 = null;
		this.gameWordImage = null;
		this.listWordImage = null;
		this.listPanelImage = null;
		this.items.removeAllElements();
		this.items = null;
	}

	/**
	 * Code 2 means the list is ready, 4 means the connection is made, and -1 means failure. Other
	 * codes are ignored.
	 */
	public final void onCode(final int code) {
		if (code == 2) {
			this.mode = 1;
			this.selectedIndex = 0;
			this.releaseLoadingImages();
		} else if (code == 4) {
			this.running = false;
			try {
				// The first packet sent carries the player name.
				final Packet packet = new Packet(0);
				packet.writeString(AppState.playerName);
				NetworkLink.send(packet.toByteArray());
				this.client.clearLists();
				this.controller.changeScreen(ScreenManager.MATCH_ROOM, null);
				NetworkLink.getInstance().start(); // reads once the room listens: the host's start is not lost
			} catch (final Exception ex) {
				ex.printStackTrace();
				this.onCode(-1); // the name did not reach the host: back to the menu, as a failed connection
			}
		} else if (code == -1) {
			// On failure, rendering stops, the client is closed and the menu is shown with no
			// arguments.
			this.running = false;
			this.client.close();
			this.client = null;
			this.controller.changeScreen(ScreenManager.MENU, null);
		}
	}
}
