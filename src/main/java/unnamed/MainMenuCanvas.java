/*
 * Shows a grid of twelve achievement entries and the details of the selected one, marking each
 * entry as locked or unlocked from the states returned by Config.loadAchievements. The constructor
 * loads every image, builds a framed panel from tiles and draws the first frame. After that,
 * nothing is drawn except from keyPressed: each key moves the selection with wrap-around and
 * redraws the whole screen. The back key instead sets exiting and asks the host for the main menu.
 * releaseResources drops the image references once the screen is left.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

public final class MainMenuCanvas extends GameCanvas {

	private Image backImage = null;
	private Image achieveIconImage = null;
	private Image achieveWordImage = null;
	private Image selectorImage = null;
	private Image frameTileImage = null;
	private Image captionImage = null;
	private Image lockedIconImage = null;
	private Image descriptionImage = null;
	private Image skillImage = null;
	private Image cursorImage = null;
	private Image levelNamesImage = null;
	private TiledLayer frameLayer = null;
	private Graphics graphics;
	/**
	 * Tile index for each frame cell, stored as five rows of six columns. The outer ring uses
	 * separate corner and edge tiles, and every inner cell uses tile 5.
	 */
	private int[][] gridCells;
	/**
	 * One byte per entry, where 0 means locked. Entries 0 to 11 are read on every draw, so the
	 * array must hold at least twelve.
	 */
	private byte[] unlockStates;
	/**
	 * Ranges over 0 to 11 in a grid of four columns: the column is index % 4 and the row is index
	 * / 4.
	 */
	private int selectedIndex;
	/**
	 * Once set, later key presses are ignored, so nothing is redrawn after the screen change has
	 * been requested.
	 */
	private boolean exiting;
	private ScreenManager host;

	public MainMenuCanvas(final ScreenManager host) {
		super(false);
		this.graphics = getGraphics();
		this.gridCells = new int[][] { { 1, 2, 2, 2, 2, 3 },
				{ 4, 5, 5, 5, 5, 6 },
				{ 4, 5, 5, 5, 5, 6 },
				{ 4, 5, 5, 5, 5, 6 },
				{ 7, 8, 8, 8, 8, 9 } };
		this.unlockStates = null;
		this.selectedIndex = 0;
		this.exiting = false;
		this.setFullScreenMode(true);
		this.graphics = getGraphics();
		this.host = host;
		this.unlockStates = Config.loadAchievements();
		try {
			this.backImage = Image.createImage( "/mainback.png" );
			this.achieveIconImage = Image.createImage( "/achieveIcon.png" );
			this.achieveWordImage = Image.createImage( "/achieveword.png" );
			this.selectorImage = Image.createImage( "/mainselector.png" );
			this.captionImage = Image.createImage( "/ar0.png" );
			this.lockedIconImage = Image.createImage( "/ar1.png" );
			this.descriptionImage = Image.createImage( "/ar2.png" );
			this.cursorImage = Image.createImage( "/ar3.png" );
			this.skillImage = Image.createImage( "/skill.png" );
			this.levelNamesImage = Image.createImage( "/lvnames.png" );
			this.frameTileImage = Image.createImage( "/frameTiled.png" );
			// Six 30-pixel columns by five 30-pixel rows give a 180 by 150 pixel panel. It is
			// placed at (30, 13) below.
			this.frameLayer = new TiledLayer( 6, 5, this.frameTileImage, 30, 30 );
			for ( int i = 0; i < 5; ++i ) {
				for ( int j = 0; j < 6; ++j ) {
					// setCell takes the column first, so j (column) and i (row) are swapped
					// relative to the gridCells[row][col] lookup.
					this.frameLayer.setCell( j, i, this.gridCells[i][j] );
				}
			}
			this.frameLayer.setPosition( 30, 13 );
		} catch ( IOException ex ) {
			ex.printStackTrace();
		}
		this.drawScreen();
	}

	private void drawScreen() {
		// Anchor 0x14 is TOP|LEFT. Anchor 3, used further down, is HCENTER|VCENTER.
		this.graphics.drawImage( this.backImage, 0, 0, 0x14 );
		this.frameLayer.paint( this.graphics );
		this.graphics.drawImage( this.selectorImage, 80, 167, 0x14 );
		this.graphics.drawRegion( this.captionImage, 0, 0, 53, 13, 0, 15, 207, 0x14 );
		this.graphics.drawRegion( this.captionImage, 0, 13, 53, 13, 0, 15, 246, 0x14 );
		// a locked entry (state 0) shows a placeholder instead of its title and skill
		if ( this.unlockStates[this.selectedIndex] == 0 ) {
			this.graphics.drawRegion( this.levelNamesImage, 0, 117, 49, 13, 0, 120, 184, 3 );
		} else {
			// Each entry's title sits in a 13-pixel band of the sheet. Entry 11 is centred 10
			// pixels further left (x 120) than the others (x 130).
			this.graphics.drawRegion( this.achieveWordImage, 0, 13 * this.selectedIndex, 49, 13, 0, 130 + ( ( this.selectedIndex == 11 ) ? -10 : 0 ), 184, 3 );
		}
		if ( this.unlockStates[this.selectedIndex] == 0 ) {
			this.graphics.drawRegion( this.levelNamesImage, 0, 117, 49, 13, 0, 79, 247, 0x14 );
		} else {
			// Entries 0 to 2 all use the first 11-pixel row. Later entries step down from there,
			// so entry 3 reads y 11 and entry 11 reads y 99.
			this.graphics.drawRegion( this.skillImage, 0, ( this.selectedIndex > 2 ) ? ( ( this.selectedIndex - 2 ) * 11 ) : 0, 47, 11, 0, 79, 247, 0x14 );
		}
		// Each description is one 11-pixel row, except entry 11, which spans two rows (22 pixels).
		this.graphics.drawRegion( this.descriptionImage, 0, 11 * this.selectedIndex, 149, ( this.selectedIndex == 11 ) ? 22 : 11, 0, 78, 207, 0x14 );
		// 12 entries laid out as 4 columns by 3 rows
		for ( int i = 0; i < 12; ++i ) {
			if ( this.unlockStates[i] == 0 ) {
				// Icon positions are x = 51 + col*36 and y = 33 + row*38, with the selected icon
				// raised 2 pixels. For example, entry 6 (column 2, row 1) is drawn at (123, 71),
				// or at (123, 69) when selected.
				this.graphics.drawImage( this.lockedIconImage, 51 + i % 4 * 36, ( ( this.selectedIndex == i ) ? -2 : 0 ) + 33 + i / 4 * 38, 0x14 );
			} else {
				// The icon sheet is cut into 32-pixel cells that follow the same column and row
				// layout as the screen grid.
				this.graphics.drawRegion( this.achieveIconImage, i % 4 * 32, i / 4 * 32, 32, 32, 0, 51 + i % 4 * 36, ( ( this.selectedIndex == i ) ? -2 : 0 ) + 33 + i / 4 * 38, 0x14 );
			}
		}
		// The cursor uses y = 31 + row*38, which lines it up with the raised position of the
		// selected icon.
		this.graphics.drawImage( this.cursorImage, 51 + this.selectedIndex % 4 * 36, 31 + this.selectedIndex / 4 * 38, 0x14 );
		// Anchor 40 is BOTTOM|RIGHT, so the soft-key label sits in the bottom-right corner of a
		// 240 by 320 screen.
		this.graphics.drawRegion( AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320, 40 );
		this.flushGraphics();
	}

	public final void keyPressed( final int key ) {
		if ( this.exiting ) {
			return;
		}
		// Vertical moves shift the index by four and wrap within the twelve entries. For example,
		// up from 1 gives -3, which becomes 9, and down from 10 gives 14, which becomes 2.
		if ( key == -1 || key == Canvas.KEY_NUM2 ) {
			this.selectedIndex -= 4;
			if ( this.selectedIndex < 0 ) {
				this.selectedIndex += 12;
			}
		}
		if ( key == -2 || key == Canvas.KEY_NUM8 ) {
			this.selectedIndex += 4;
			if ( this.selectedIndex > 11 ) {
				this.selectedIndex -= 12;
			}
		}
		// Horizontal moves step through the entries in order, so they cross row ends. Left from 0
		// goes to 11, and right from 11 goes to 0.
		if ( key == -3 || key == Canvas.KEY_NUM4 ) {
			--this.selectedIndex;
			if ( this.selectedIndex < 0 ) {
				this.selectedIndex = 11;
			}
		}
		if ( key == -4 || key == Canvas.KEY_NUM6 ) {
			++this.selectedIndex;
			if ( this.selectedIndex > 11 ) {
				this.selectedIndex = 0;
			}
		}
		// The back key skips the redraw because the host is switching away from this screen.
		if ( key == -7 ) {
			this.exiting = true;
			this.host.changeScreen(ScreenManager.MAIN_MENU, null );
		} else {
			this.drawScreen();
		}
	}

	/**
	 * After this runs, drawScreen would hit null fields, so it must only be called once no further
	 * keys can reach a redraw.
	 */
	public final void releaseResources() {
		this.backImage = null;
		this.achieveIconImage = null;
		this.achieveWordImage = null;
		this.selectorImage = null;
		this.frameTileImage = null;
		this.captionImage = null;
		this.lockedIconImage = null;
		this.descriptionImage = null;
		this.skillImage = null;
		this.cursorImage = null;
		this.frameLayer = null;
		this.graphics = null;
		this.gridCells = null;
		this.unlockStates = null;
	}
}
