/*
 * Main title menu drawn over a tiled border map while a background thread animates up to three
 * enemies walking a fixed loop. The constructor loads images and starts the thread; each pass of
 * run() applies the held direction key to the menu index, spawns or restarts enemies, updates them
 * and requests a repaint, while paint() draws the layers, decorations and menu. Key presses only
 * record direction keys or, on a select key, stop the thread and hand control to ScreenManager;
 * releaseResources() drops references afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The Class MainMenuCanvas2.
 */
public final class MainMenuCanvas2 extends GameCanvas implements Runnable {
	
	/** The controller. */
	private ScreenManager controller = null;
	
	/** The layers. */
	private LayerManager layers = new LayerManager();
	
	/** The map layer. */
	private TiledLayer mapLayer = null;
	
	/** The map tiles. */
	private int[][] mapTiles = {
			{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
			{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
			{11, 11,  2,  3,  3,  3,  3,  3,  3,  3,  3,  3,  4, 11, 11},
			{11, 11,  7,  1, 13, 13, 13, 13, 13, 13, 13,  5,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  9, 11, 11, 11, 11, 11, 11, 11,  7,  9, 11, 11},
			{11, 11,  7,  6,  3,  3,  3,  3,  3,  3,  3, 10,  9, 11, 11},
			{11, 11, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 11, 11},
			{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11},
			{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11}
	};
	
	/** The path points. */
	private int pathPoints[][][] = {
			{{128, 272}, {192, 272}, {192, 48}, {48, 48}, {48, 273}, {112, 272}}
	};
	
	/** The menu index. */
	private int menuIndex = 0;
	
	/** The selector image. */
	private Image selectorImage = null;
	
	/** The menu word image. */
	private Image menuWordImage = null;
	
	/** The item image. */
	private Image itemImage = null;
	
	/** The item images. */
	private Image[] itemImages = new Image[2];
	
	/** The item slots: image index, x, y. */
	private int[][] itemSlots = {
			{1,  71, 263},
			{0, 101, 252},
			{0, 176, 289},
			{0, 214, 282},
			{1, 140, 276},
			
			{0, 128, 265},
			{0,  91, 282},
			{0, 126, 292},
			{1, 167, 298},
			{0, 145, 304},
			
			{0, -18, 285},
			{1,  10, 272},
			{0,  46, 267},
			{1,  62, 291},
			{0,  32, 298},
			{1, -18, 300}
	};
	
	/** The thread. */
	private Thread thread = null;
	
	/** The is ready. */
	private boolean isReady = false;
	
	/** The enemies. */
	private Enemy[] enemies = new Enemy[3];
	
	/** The tick. */
	private int tick = 0;
	
	/** The is running. */
	private boolean isRunning = true;
	
	/** The dot fire frame. */
	private int dotFireFrame = 0;
	
	/** The is key locked. */
	private boolean isKeyLocked = false;
	
	/** The pressed key code. */
	private int heldKey = 0;
	
	/**
	 * Instantiates a new main menu canvas2.
	 * 
	 * @param controller the controller
	 */
	public MainMenuCanvas2(final ScreenManager controller) {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them for polling.
		super(false);
		setFullScreenMode(true);
		
		this.controller = controller;
		
		isReady = false;
		
		// Music is restarted only when enabled, so the menu track replaces whatever AudioPlayer
		// was playing.
		if (AppState.musicOn) {
			AudioPlayer.getInstance().stop();
			AudioPlayer.getInstance().play("/slow.mp3", true);
		}
		
		// A failed load is only printed, and the loads after it in this block are skipped.
		try {
			AppState.mapImage = null;
			AppState.mapImage = Image.createImage("/map0.png");
			
			// Column 12 of each mobData row holds a 1-based image number, zero-padded to two
			// digits, so 7 loads /M07.png into mobImages[6].
			int imageNo = AppState.mobData[0][12];
			AppState.mobImages[imageNo - 1] = Image.createImage("/M" + (imageNo < 10 ? "0" : "") + imageNo + ".png");
			
			imageNo = AppState.mobData[1][12];
			AppState.mobImages[imageNo - 1] = Image.createImage("/M" + (imageNo < 10 ? "0" : "") + imageNo + ".png");
			
			imageNo = AppState.mobData[2][12];
			AppState.mobImages[imageNo - 1] = Image.createImage("/M" + (imageNo < 10 ? "0" : "") + imageNo + ".png");
			
			selectorImage = Image.createImage("/mainselector.png");
			menuWordImage = Image.createImage("/mainmenuword.png");
			itemImage = Image.createImage("/item6.png");
			AppState.dotFireImage = Image.createImage("/dot_fire.png");
			itemImages[0] = Image.createImage("/item00.png");
			itemImages[1] = Image.createImage("/item01.png");
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		
		// 15 columns by 20 rows of 16-pixel tiles gives a 240 by 320 pixel map; setCell takes
		// column then row, while mapTiles is indexed row first.
		mapLayer = new TiledLayer(15, 20, AppState.mapImage, 16, 16);
		for (int i = 0; i < 20; i++) {
			for (int j = 0; j < 15; j++) {
				mapLayer.setCell(j, i, mapTiles[i][j]);
			}
		}
		
		isRunning = true;
		// The thread starts before isReady is set, so keyPressed ignores input until construction
		// finishes.
		thread = new Thread(this);
		thread.start();
		
		isReady = true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			// Each pass is one tick of about 60 ms; the loop ends when isRunning is cleared or
			// when the interrupt from keyPressed breaks the sleep.
			while (isRunning) {
				moveSelection();
				
				// Appending a layer already in the LayerManager moves it to the last index, which
				// is drawn behind the others, so each pass puts the map back behind any enemy
				// appended in an earlier pass.
				synchronized (layers) {
					layers.append(mapLayer);
				}
				
				// 몬스터 생성
				for (int i = 0; i < 3; i++) {
					// A free slot is filled only on a tick that is a multiple of 35, and the extra
					// tick++ stops a second slot filling in the same pass: slot 0 spawns at tick
					// 0, slot 1 at tick 35 and slot 2 at tick 70.
					if (enemies[i] == null && tick % 35 == 0) {
						enemies[i] = new CharacterSprite(i, 0, i, pathPoints);
						synchronized (layers) {
							layers.append(enemies[i]);
						}
						
						tick++;
					}
					
					// An enemy that has gone invisible is rewound to pathStep 0 and shown again,
					// so the three enemies keep cycling around pathPoints.
					if (enemies[i] != null && !enemies[i].isVisible()) {
						enemies[i].pathStep = 0;
						enemies[i].setVisible(true);
					}
					
					if (enemies[i] != null) {
						enemies[i].update();
					}
				} // for i
				
				repaint();
				
				Thread.sleep(60);
				
				tick++;
			} // while
		} catch (Exception e) {
			// Any exception, including the InterruptedException raised by thread.interrupt()
			// during the sleep, ends the animation thread silently.
			return;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(final Graphics g) {
		// Clears to white, then paints layers while holding the layers lock so run() cannot append
		// during LayerManager painting.
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		synchronized (layers) {
			layers.paint(g, 0, 0);
		}
		
		g.drawImage(itemImage, 16, 96, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImage, 16, 160, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImage, 16, 224, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImage, 224, 96, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImage, 224, 160, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(itemImage, 224, 224, Graphics.HCENTER | Graphics.VCENTER);
		// dotFireImage holds three frames side by side; the frame index is refreshed only on even
		// ticks, e.g. tick 4 picks frame 1 and tick 5 keeps it.
		if (tick % 2 == 0) {
			dotFireFrame = tick % 3;
		}
		// Each flame is drawn 10 pixels above one of the six item images placed at x 16 and 224.
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16, 86,  Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16,150,  Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16,214,  Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224, 86,  Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224,150,  Graphics.HCENTER | Graphics.VCENTER);
		g.drawRegion(AppState.dotFireImage, dotFireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224,214,  Graphics.HCENTER | Graphics.VCENTER);
		
		// Each itemSlots row picks itemImages[0] or [1] and a top-left position; negative x values
		// draw partly off the left edge.
		for (int i = 0; i < itemSlots.length; i++) {
			g.drawImage(itemImages[itemSlots[i][0]], itemSlots[i][1], itemSlots[i][2], Graphics.LEFT | Graphics.TOP);
		}
		// Rows are 21 pixels apart: menuWordImage holds eight 13-pixel word rows in its left
		// 49-pixel column and highlighted versions in the next column, drawn over the selected row
		// one pixel lower; with menuIndex 2 the selector sits at y 111 and the highlight at y 122.
		g.drawImage(selectorImage, 80, 69 + 21 * menuIndex, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 8; i++) {
			g.drawRegion(menuWordImage, 0, 13 * i, 49, 13, Sprite.TRANS_NONE, 95, 79 + 21 * i, Graphics.LEFT | Graphics.TOP);
		}
		g.drawRegion(menuWordImage, 49, 13 * menuIndex, 49, 13, Sprite.TRANS_NONE, 95, 80 + 21 * menuIndex, Graphics.LEFT | Graphics.TOP);
	}
	
	/**
	 * Key pressed.
	 *
	 * @param keyCode the key code
	 */
	public final void keyPressed(final int keyCode) {
		// Input is ignored after a selection has been made, before the constructor finishes, or
		// before the first tick completes.
		if (isKeyLocked || !isReady || tick == 0) {
			return;
		}
		
		// Direction keys are only recorded; moveSelection applies the held key once per tick, so
		// holding a key repeats about every 60 ms, and left and right are recorded but have no
		// effect there.
		if (keyCode == Canvas.KEY_NUM6 || keyCode == -4 ||		// RIGHT
			keyCode == Canvas.KEY_NUM4 || keyCode == -3 ||		// LEFT
			keyCode == Canvas.KEY_NUM8 || keyCode == -2 ||		// DOWN
			keyCode == Canvas.KEY_NUM2 || keyCode == -1) {		// UP
			heldKey = keyCode;
		}
		
		// ENTER
		if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
			// A select key stops the loop and interrupts its sleep, then waits 50 ms so the thread
			// can exit before the screen changes.
			isRunning = false;
			thread.interrupt();
			
			try {Thread.sleep(50);}
			catch (InterruptedException ie) {ie.printStackTrace();}
			
			// menuIndex 0 to 7 maps to one ScreenManager screen each, in the same order as the
			// word rows drawn by paint.
			switch (menuIndex) {
			case 0:
				// An empty or blank profile name sends the player to setup first; otherwise the
				// trimmed name is stored in AppState and the menu screen opens.
				if (Config.getInstance().getProfileName().trim().length() == 0) {
					controller.changeScreen(ScreenManager.PLAYER_SETUP, null);
				} else {
					AppState.playerName = Config.getInstance().getProfileName().trim();
					controller.changeScreen(ScreenManager.MENU, null);
				}
				break;
			case 1:
				controller.changeScreen(ScreenManager.ACHIEVEMENTS, null);
				break;
			case 2:
				controller.changeScreen(ScreenManager.MORE_GAMES, null);
				break;
			case 3:
				controller.changeScreen(ScreenManager.SMS_CLUB, null);
				break;
			case 4:
				controller.changeScreen(ScreenManager.OPTIONS, null);
				break;
			case 5:
				controller.changeScreen(ScreenManager.HELP, null);
				break;
			case 6:
				controller.changeScreen(ScreenManager.CREDITS, null);
				break;
			case 7:
				controller.changeScreen(ScreenManager.STATUS_CHECK, null);
				break;
			} // switch
			
			// Locking keys afterwards keeps further presses from firing a second screen change.
			isKeyLocked = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	public final void keyReleased(final int keyCode) {
		// Clearing heldKey only when the released key matches means releasing one direction does
		// not cancel another that is still held.
		if (keyCode == Canvas.KEY_NUM6 || keyCode == -4 ||		// RIGHT
			keyCode == Canvas.KEY_NUM4 || keyCode == -3 ||		// LEFT
			keyCode == Canvas.KEY_NUM8 || keyCode == -2 ||		// DOWN
			keyCode == Canvas.KEY_NUM2 || keyCode == -1) {		// UP
			if (keyCode == heldKey) {
				heldKey = 0;
			}
		}
	}
	
	/**
	 * Move selection.
	 */
	private void moveSelection() {
		// UP
		if (heldKey == Canvas.KEY_NUM2 || heldKey == -1) {
			// Up and down wrap around the eight entries, so up from 0 gives 7 and down from 7
			// gives 0.
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 7;
			}
		}
		
		// DOWN
		if (heldKey == Canvas.KEY_NUM8 || heldKey == -2) {
			menuIndex++;
			if (menuIndex > 7) {
				menuIndex = 0;
			}
		}
	}
	
	/**
	 * Release resources.
	 */
	public final void releaseResources() {
		// Drops references so images and layers can be collected after leaving the menu; the first
		// three shared mobImages slots and dotFireImage are cleared too.
		layers = null;
		mapLayer = null;
		selectorImage = null;
		menuWordImage = null;
		mapTiles = null;
		pathPoints = null;
		enemies = null;
		thread = null;
		AppState.mobImages[0] = null;
		AppState.mobImages[1] = null;
		AppState.mobImages[2] = null;
		AppState.dotFireImage = null;
		itemImage = null;
		itemImages[0] = null;
		itemImages[1] = null;
		itemSlots = null;
	}
}
