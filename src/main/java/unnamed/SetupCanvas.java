/*
 * Game setup screen where the player picks a map, wave count, difficulty and music setting before
 * going to the lobby. There is no animation thread: the constructor and every key press redraw the
 * whole screen through drawScreen(), which paints into the GameCanvas buffer and flushes it.
 * Choosing a map reloads its level data into AppState so the minimap can be rebuilt from mapData;
 * confirming copies the choices into AppState and switches screens.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The Class SetupCanvas.
 */
public final class SetupCanvas extends GameCanvas {
	
	/** The controller. */
	private ScreenManager controller = null;
	
	/** The graphics. */
	private Graphics graphics = getGraphics();
	
	/** The back image. */
	private Image backImage = null;
	
	/** The frame tile image. */
	private Image frameTileImage = null;
	
	/** The create game image. */
	private Image createGameImage = null;
	
	/** The selector image. */
	private Image selectorImage = null;
	
	/** The minimap image. */
	private Image minimapImage = null;
	
	/** The ex back image. */
	private Image exBackImage = null;
	
	/** The frame layer cells. */
	private int[][] frameCells = {
			{1,2,2,3},
			{4,5,5,6},
			{4,5,5,6},
			{4,5,5,6},
			{4,5,5,6},
			{7,8,8,9}
	};
	
	/** The frame layer. */
	private TiledLayer frameLayer = null;
	
	/** The minimap layer. */
	private TiledLayer minimapLayer = null;
	
	/** The minimap buffer. */
	private Image minimapBuffer = null;
	
	/** The minimap graphics. */
	private Graphics minimapGraphics = null;
	
	/** The menu index. */
	private int menuIndex = 0;
	
	/** The map no. */
	private int mapNo = 0;
	
	/** The wave count no. */
	private int waveCountNo = 0;
	
	/** The chapter no. */
	private int chapterNo = 1;
	
	/** The music no (0 off, 1 on). */
	private int musicNo = 0;
	
	/** The wave counts. */
	private int[] waveCounts = {15, 20, 25, 30, 40};
	
	/**
	 * Instantiates a new setup canvas.
	 * 
	 * @param controller the controller
	 */
	public SetupCanvas(final ScreenManager controller) {
		// Key events stay enabled so keyPressed can drive every redraw.
		super(false);
		setFullScreenMode(true);
		this.graphics = getGraphics();
		
		this.controller = controller;
		
		try {
			// Level numbers are 1-based, so map index 0 loads level 1; the level is loaded before
			// drawScreen reads AppState.mapData for the minimap, and a failed load is only
			// printed.
			AppState.loadLevel(mapNo + 1);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		
		drawScreen();
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(final int keyCode) {
		// UP
		if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
			// Five rows: 0 map, 1 wave count, 2 difficulty, 3 music, 4 confirm; up and down wrap
			// between 0 and 4.
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 4;
			}
		}
		
		// DOWN
		if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
			menuIndex++;
			if (menuIndex > 4) {
				menuIndex = 0;
			}
		}
		
		// LEFT
		if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
			// Left steps the value on the current row down with wraparound; the confirm row has no
			// value and ignores it.
			if (menuIndex == 0) {
				// Map indexes run 0 to 7 and each change reloads that level so the minimap
				// matches.
				mapNo--;
				if (mapNo < 0) {
					mapNo = 7;
				}
				try {
					AppState.loadLevel(mapNo + 1);
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			} else if (menuIndex == 1) {
				// waveCountNo indexes waveCounts, so it wraps within its five entries; e.g. index
				// 2 means 25 waves.
				waveCountNo--;
				if (waveCountNo < 0) {
					waveCountNo = waveCounts.length - 1;
				}
			} else if (menuIndex == 2) {
				chapterNo--;
				if (chapterNo < 0) {
					chapterNo = 2;
				}
			} else if (menuIndex == 3) {
				musicNo--;
				if (musicNo < 0) {
					musicNo = 1;
				}
			}
		}
		
		// RIGHT
		if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
			// Right mirrors the left branch, wrapping map 7 to 0, the last wave index to 0,
			// difficulty 2 to 0 and music 1 to 0.
			if (menuIndex == 0) {
				mapNo++;
				if (mapNo > 7) {
					mapNo = 0;
				}
				try {
					AppState.loadLevel(mapNo + 1);
				} catch (IOException ie) {
					ie.printStackTrace();
				}
			} else if (menuIndex == 1) {
				waveCountNo++;
				if (waveCountNo > waveCounts.length - 1) {
					waveCountNo = 0;
				}
			} else if (menuIndex == 2) {
				chapterNo++;
				if (chapterNo > 2) {
					chapterNo = 0;
				}
			} else if (menuIndex == 3) {
				musicNo++;
				if (musicNo > 1) {
					musicNo = 0;
				}
			}
		}
		
		// ENTER
		if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
			// Select acts only on the confirm row: it publishes the choices to AppState, with
			// chapterNo 0, 1 and 2 choosing easy, normal and hard, then opens the lobby and
			// returns without redrawing.
			if (menuIndex == 4) {
				AppState.level = mapNo;
				if (chapterNo == 0) {
					AppState.chapter = AppState.easy;
				}
				if (chapterNo == 1) {
					AppState.chapter = AppState.normal;
				}
				if (chapterNo == 2) {
					AppState.chapter = AppState.hard;
				}
				AppState.onlineWaveCount = waveCounts[waveCountNo];
				if (musicNo == 0) {
					AppState.musicOn = false;
				} else if (musicNo == 1) {
					AppState.musicOn = true;
				}
				
				controller.changeScreen(ScreenManager.LOBBY, null);
				return;
			}
		}
		
		// SOFT KEY
		if (keyCode == -7) {
			// Soft key -7 goes back to the menu screen with the argument "1" and skips the redraw.
			controller.changeScreen(ScreenManager.MENU, new Object[]{"1"});
			return;
		}
		
		// Every other key, matched or not, falls through to a full redraw.
		drawScreen();
	}
	
	/**
	 * Draw screen.
	 */
	private void drawScreen() {
		// Maps share minimap tile sets in groups: 0 and 1 use set 0, 2 and 3 set 1, 4 and 5 set 2,
		// 6 to 8 set 3.
		int minimapType = 0;
		switch (mapNo) {
		case 0:
			minimapType = 0;
			break;
		case 1:
			minimapType = 0;
			break;
		case 2:
			minimapType = 1;
			break;
		case 3:
			minimapType = 1;
			break;
		case 4:
			minimapType = 2;
			break;
		case 5:
			minimapType = 2;
			break;
		case 6:
			minimapType = 3;
			break;
		case 7:
			minimapType = 3;
			break;
		case 8:
			minimapType = 3;
			break;
		}
		
		minimapImage = null;
		// The tile image is reloaded on every redraw because it depends on the current map.
		try {
			minimapImage = Image.createImage("/minimap" + minimapType + ".png");
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		
		// Fixed artwork and the 4 by 6 frame of 30-pixel tiles, 120 by 180 pixels at (110, 65),
		// are built only on the first call, while backImage is still null.
		if (backImage == null) {
			try {
				backImage = Image.createImage("/mainback.png");
				frameTileImage = Image.createImage("/frameTiled.png");
				createGameImage = Image.createImage("/creategame.png");
				selectorImage = Image.createImage("/mainselector.png");
				exBackImage = Image.createImage("/exchangeback.png");
				
				frameLayer = new TiledLayer(4, 6, frameTileImage, 30, 30);
				for (int i = 0; i < 6; i++) {
					for (int j = 0; j < 4; j++) {
						frameLayer.setCell(j, i, frameCells[i][j]);
					}
				}
				frameLayer.setPosition(110, 65);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		minimapLayer = null;
		// Each map cell becomes a 2-pixel tile, so for example a map of 15 columns and 20 rows
		// gives a 30 by 40 pixel minimap.
		minimapLayer = new TiledLayer(AppState.mapCols, AppState.mapRows, minimapImage, 2, 2);
		for (int i = 0; i < AppState.mapRows; i++) {
			for (int j = 0; j < AppState.mapCols; j++) {
				minimapLayer.setCell(j, i, AppState.mapData[i][j]);
			}
		}
		
		minimapBuffer = null;
		minimapGraphics = null;
		// The minimap is painted once into an off-screen image and the temporary layer dropped, so
		// only that buffer is drawn below.
		minimapBuffer = Image.createImage(minimapLayer.getWidth(), minimapLayer.getHeight());
		minimapGraphics = minimapBuffer.getGraphics();
		minimapLayer.paint(minimapGraphics);
		minimapLayer = null;
		
		// Rows are 39 pixels apart: the selector sits at y 63 + 39 * menuIndex, the four row
		// labels come from 13-pixel strips of createGameImage, and the confirm label is taken from
		// source y 91 and drawn at y 227.
		graphics.drawImage(backImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		frameLayer.paint(graphics);
		graphics.drawImage(selectorImage, 15, 63 + 39 * menuIndex, Graphics.LEFT | Graphics.TOP);
		
		for (int i = 0; i < 4; i++) {
			graphics.drawRegion(createGameImage, 0, 13 * i, 49, 13, Sprite.TRANS_NONE, 31, 73 + 39 * i, Graphics.LEFT | Graphics.TOP);
		} // for i
		graphics.drawRegion(createGameImage, 0, 91, 49, 13, Sprite.TRANS_NONE, 31, 13 * 17 + 6, Graphics.LEFT | Graphics.TOP);
		
		// The left and right halves of arrowImage frame the value on the selected row; the confirm
		// row gets no arrows.
		if (menuIndex == 0) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 120, 115, Graphics.LEFT | Graphics.TOP);
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 217, 115, Graphics.LEFT | Graphics.TOP);
		} else if (menuIndex == 1) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 120, 157, Graphics.LEFT | Graphics.TOP);
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 217, 157, Graphics.LEFT | Graphics.TOP);
		} else if (menuIndex == 2) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 120, 185, Graphics.LEFT | Graphics.TOP);
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 217, 185, Graphics.LEFT | Graphics.TOP);
		} else if (menuIndex == 3) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 120, 215, Graphics.LEFT | Graphics.TOP);
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 217, 215, Graphics.LEFT | Graphics.TOP);
		}
		graphics.drawImage(minimapBuffer, 170, 115, Graphics.HCENTER | Graphics.VCENTER);
		
		// Each highlight box is built from exBackImage: a 4-pixel left cap, a middle strip and the
		// 4-pixel right cap from the image's right edge; the wave box is 17 pixels wide and steps
		// 17 pixels, so waveCountNo 2 puts it at x 162 with its value drawn at x 164.
		graphics.drawRegion(exBackImage, 0, 0, 4, 18, Sprite.TRANS_NONE, 128 + 17 * waveCountNo, 152, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, 4, 0, 9, 18, Sprite.TRANS_NONE, 132 + 17 * waveCountNo, 152, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, exBackImage.getWidth() - 4, 0, 4, 18, Sprite.TRANS_NONE, 141 + 17 * waveCountNo, 152, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 5; i++) {
			Hud.drawNumber(0, false, graphics, waveCounts[i], 2, 130 + i * 17, 157, Graphics.LEFT | Graphics.TOP);
		} // for i
		
		// The difficulty box is 21 pixels wide and steps 31 pixels, behind three 13-pixel icons
		// from source row 130.
		graphics.drawRegion(exBackImage, 0, 0, 4, 18, Sprite.TRANS_NONE, 129 + 31 * chapterNo, 180, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, 4, 0, 13, 18, Sprite.TRANS_NONE, 133 + 31 * chapterNo, 180, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, exBackImage.getWidth() - 4, 0, 4, 18, Sprite.TRANS_NONE, 146 + 31 * chapterNo, 180, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 3; i++) {
			graphics.drawRegion(createGameImage, 13 * i, 13 * 10, 13, 13, Sprite.TRANS_NONE, 133 + 31 * i, 182, Graphics.LEFT | Graphics.TOP);
		} // for i
		
		// The music box is 35 pixels wide and steps 42 pixels, behind the two labels from source
		// rows 104 and 117.
		graphics.drawRegion(exBackImage, 0, 0, 4, 18, Sprite.TRANS_NONE, 132 + 42 * musicNo, 210, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, 4, 0, 27, 18, Sprite.TRANS_NONE, 136 + 42 * musicNo, 210, Graphics.LEFT | Graphics.TOP);
		graphics.drawRegion(exBackImage, exBackImage.getWidth() - 4, 0, 4, 18, Sprite.TRANS_NONE, 163 + 42 * musicNo, 210, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 2; i++) {
			graphics.drawRegion(createGameImage, 0, 13 * 8 + 13 * i, 49, 13, Sprite.TRANS_NONE, 137 + 42 * i, 212, Graphics.LEFT | Graphics.TOP);
		}
		
		// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the left soft key image shows
		// only on the confirm row and the right one always sits in the lower right corner.
		if (menuIndex == 4) {
			graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, Sprite.TRANS_NONE, 0, 320, 36);
		}
		graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, Sprite.TRANS_NONE, 240, 320, 40);
		
		// Nothing drawn above appears on screen until the off-screen buffer is flushed.
		flushGraphics();
	}
	
	/**
	 * Release resources.
	 */
	public final void releaseResources() {
		// Drops image, layer and graphics references so they can be collected once this screen is
		// left.
		backImage = null;
		frameLayer = null;
		frameTileImage = null;
		frameCells = null;
		graphics = null;
		createGameImage = null;
		selectorImage = null;
		
		minimapImage = null;
		exBackImage = null;
		minimapBuffer = null;
		minimapGraphics = null;
	}
}
