/*
 * Runs the player-setup screen, where the user fills in name, gender and age through three
 * ScrollText fields before reaching the menu. A thread started in the constructor drives run about
 * every 60 ms. Each pass applies the held direction key to the selected field, keeps the tiled
 * board in the LayerManager, spawns and moves three CharacterSprites along pathPoints, and
 * repaints. keyPressed and keyReleased run on the event thread and communicate with the loop only
 * through pressedKey, selected, showWarning and running. Confirming on the third field saves
 * "name|gender|age" with Config and switches to MENU. Backing out from the first field returns to
 * MAIN_MENU. ScreenManager calls releaseResources when the screen is left.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class PlayerSetupCanvas extends GameCanvas implements Runnable
{
	private ScreenManager screenManager = null;
	private LayerManager layers = new LayerManager();

	private TiledLayer map = null; /* der Bildschirm */
	/**
	 * Initial texts of the name, gender and age fields, in that order, passed to the three
	 * ScrollText constructors.
	 */
	private static final String[] playerDefaults = new String[] {
		"Player01",
		"\u7537",
		"20", 
	};
	
	/**
	 * Tile indices for the 15x20 board of 16-pixel tiles (240x320 pixels), indexed [row][col].
	 */
	private int[][] mapCells = new int[][] {
		{ 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 },
		{ 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 },
		{ 11, 11, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 11, 11 },
		{ 11, 11, 7, 1, 13, 13, 13, 13, 13, 13, 13, 5, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 9, 11, 11, 11, 11, 11, 11, 11, 7, 9, 11, 11 },
		{ 11, 11, 7, 6, 3, 3, 3, 3, 3, 3, 3, 10, 9, 11, 11 },
		{ 11, 11, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13, 14, 11, 11 },
		{ 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 },
		{ 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11 },
		};
	
	/* waypoints (X, Y) for the sprites walking round the board */
	private int [][][] pathPoints = new int[][][] {
		{ { 128, 272 }, /* Mitte */ 
		{ 192, 272 }, /* rechts */ 
		{ 192, 48 }, /*oberechts */ 
		{ 48, 48 }, /* obenlinks */ 
		{ 48, 273 }, /* links */ 
		{ 112, 272 }, /* Mitte */ 
		} 
	};
	
	/**
	 * Frame counter, advanced by run. It gates key input (see keyPressed), times sprite spawning
	 * and picks the fire animation frame in paint.
	 */
	private int tick = 0;
	private boolean running = true;
	private int animationCounter = 0;
	/**
	 * Index of the field being edited, 0 to 2. Rows on screen are 59 pixels apart, so paint uses y
	 * offsets of 0, 59 and 118.
	 */
	private int selected = 0;
	/**
	 * Direction key currently held, or 0. handleKeys repeats its action every frame while it stays
	 * set.
	 */
	private int pressedKey = 0;
	private boolean showWarning = false;
	
	private Image selectorImage = null;
	private Image inputWordImage = null;
	private Image inputKeyImage = null;
	private Image itemImage = null;
	private Image [] itemImages = new Image[2];
	private ScrollText nameField = null;
	private ScrollText genderField = null;
	private ScrollText ageField = null;
    private Enemy[] sprites;
    private Thread thread = null;
    
    /**
     * Each entry is {index into itemImages (0 or 1), x, y}, drawn top-left anchored. Entries with
     * x = -18 are drawn partly off the left edge.
     */
    private int[][] itemSlots = new int[][] {
    	{ 1, 71, 263 },
    	{ 0, 101, 252 },
    	{ 0, 176, 289 },
    	{ 0, 214, 282 },
    	{ 1, 140, 276 },
    	{ 0, 128, 265 },
    	{ 0, 91, 282 },
    	{ 0, 126, 292 },    	
    	{ 1, 167, 298 },
    	{ 0, 145, 304 },
    	{ 0, -18, 285 },    	
    	{ 1, 10, 272 },
    	{ 0, 46, 267 },    	
    	{ 1, 62, 291 },
    	{ 0, 32, 298 },    	
    	{ 1, -18, 300 },
    };
    
    /**
     * Frame tile indices for the warning box: 2 rows by 7 columns of 30-pixel tiles, giving a
     * 210x60 box.
     */
    private int[][] warningCells = new int[][] {
    	{ 1, 2, 2, 2, 2, 2, 3 },
    	{ 7, 8, 8, 8, 8, 8, 9 },
    };
    
    private TiledLayer warningLayer = null;
    private Image frameImage = null;
    private Image warningImage = null;
	
	public PlayerSetupCanvas(ScreenManager screenManager)
	{
		// Passing false keeps keyPressed and keyReleased events coming, which this screen relies
		// on for all input.
		super(false);
		this.setFullScreenMode(true);
		this.screenManager = screenManager;
		
		//build the board
		map = new TiledLayer(15, 20, AppState.mapImage, 16, 16);
		
		for (int row = 0; row < 20; ++row) {
			for (int col = 0; col < 15; ++col) {
				// TiledLayer.setCell takes (col, row), while mapCells is indexed [row][col].
				map.setCell(col, row, mapCells[row][col]);
			}
		}
		
		try
		{
		    // Loads the image for each of the first three mob types. Column 12 of mobData holds a
		    // 1-based image number, zero-padded to two digits: 7 loads "/M07.png" and 12 loads
		    // "/M12.png". The image is stored at index number - 1.
		    int index = AppState.mobData[0][12];
		    AppState.mobImages[index - 1] = Image.createImage("/M" + ((index < 10) ? "0" : "") + index + ".png");		

		    index = AppState.mobData[1][12];
		    AppState.mobImages[index - 1] = Image.createImage("/M" + ((index < 10) ? "0" : "") + index + ".png");		

		    index = AppState.mobData[2][12];
		    AppState.mobImages[index - 1] = Image.createImage("/M" + ((index < 10) ? "0" : "") + index + ".png");		
			// All loads share one try, so an IOException leaves every image after the failing one
			// null.
			selectorImage = Image.createImage("/mainselector.png");
			inputWordImage = Image.createImage("/inputword.png");
			inputKeyImage = Image.createImage("/inputkey.png");
			itemImage = Image.createImage("/item6.png");
			AppState.dotFireImage = Image.createImage("/dot_fire.png");
			itemImages[0] = Image.createImage("/item00.png");
			itemImages[1] = Image.createImage("/item01.png");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		nameField = new ScrollText(0, 8, playerDefaults[0]);
		genderField = new ScrollText(1, 1, playerDefaults[1]);
		ageField = new ScrollText(2, 2, playerDefaults[2]);
		
		
        sprites = new Enemy[3];

		// The loop starts here, so it can run before ScreenManager has put this canvas on the
		// display.
		thread = new Thread(this);
		thread.start();
	}
	
	public final void run()
	{
		try {
			while(running)
			{
				handleKeys();

				synchronized (layers) {
					// LayerManager.append first removes a layer that is already present, so
					// re-appending each frame keeps one copy of the map at the bottom of the
					// stack. The lock stops paint from drawing while the layer list changes.
					layers.append(map);
				}
				
				for (int i = 0; i < 3; i++) {

	                // An empty slot is filled only when tick is a multiple of 35. The tick++ after
	                // spawning moves tick off that multiple, so at most one sprite appears per
	                // frame. Starting at tick 0, the sprites appear at ticks 0, 35 and 70, about
	                // 2.1 seconds apart.
	                if (sprites[i] == null && tick % 35 == 0) {
	                    sprites[i] = new CharacterSprite(
	                            i, 0, i, pathPoints);
	                    synchronized (layers) {
	                        layers.append(sprites[i]);
	                    }
	                    tick++;
	                }

	                if(sprites[i] != null)
	                {
						// A sprite that has become invisible is restarted at waypoint 0 and shown
						// again, so the three sprites keep circling the board.
						if( !sprites[i].isVisible())
	                    {
		        			sprites[i].pathStep = 0;
		        			sprites[i].setVisible( true );
	                    }
	                    
	                }
	                
	                if(sprites[i] != null)
	                    sprites[i].update();
	            }
				
				/* draw stuff */
				this.repaint();
				
				/* wait for a bit */
				Thread.sleep(60);
				
				/* update time tick */
				tick++;						
			}
		} catch(Exception e) {
			
		}

	}

	public final void paint(Graphics g)
	{
		/* Hintergrund */
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		synchronized (layers) {
			layers.paint(g, 0, 0);
		}
		
    	// Selector and key icon follow the selected row. For selected = 1 they are drawn at y 152
    	// and y 134.
    	g.drawImage(this.selectorImage, 80, 93 + (59 * this.selected), Graphics.TOP | Graphics.LEFT);
    	g.drawImage(this.inputKeyImage, 49, 75 + (59 * this.selected), Graphics.TOP | Graphics.LEFT);
    	
    	for (int i = 0; i < 3; ++i) {
    	    // The left 49-pixel column of inputWordImage holds three 13-pixel-high labels, one per
    	    // field, with row i read from source y 13*i.
    	    g.drawRegion(this.inputWordImage, 0, 13 * i, 49, 13, 0, 97, 78 + (59 * i), Graphics.TOP | Graphics.LEFT);
    	    g.drawImage(this.selectorImage, 80, 93 + (59 * i), Graphics.TOP | Graphics.LEFT);
    	}
    	
	    // Overdraws the selected row's label with the version taken from x 49 of the same image,
	    // shifted one pixel up and left. For selected = 2 the source is (49, 26) and the
	    // destination is (96, 195).
	    g.drawRegion(this.inputWordImage, 49, 13 * this.selected, 49, 13, 0, 96, 77 + (59 * this.selected), Graphics.TOP | Graphics.LEFT);
	    
	    this.nameField.draw(g, 95, 105, Graphics.TOP | Graphics.LEFT);
	    this.genderField.draw(g, 114, 162, Graphics.TOP | Graphics.LEFT);
	    this.ageField.draw(g, 114, 223, Graphics.TOP | Graphics.LEFT);
	    
	    g.drawImage(this.itemImage, 16, 96, Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(this.itemImage, 16, 160, Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(this.itemImage, 16, 224, Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(this.itemImage, 224, 96, Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(this.itemImage, 224, 160, Graphics.VCENTER | Graphics.HCENTER);
	    g.drawImage(this.itemImage, 224, 224, Graphics.VCENTER | Graphics.HCENTER);
	    
	    // The frame changes only on even ticks and is tick % 3 of a three-frame strip: tick 4
	    // gives frame 1, tick 6 gives 0, tick 8 gives 2.
	    if (this.tick % 2 == 0) this.animationCounter = this.tick % 3;
		// Each frame is one third of the image width, so the source x is frame * width / 3.
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16, 86, Graphics.VCENTER | Graphics.HCENTER);
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16, 150, Graphics.VCENTER | Graphics.HCENTER);
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 16, 214, Graphics.VCENTER | Graphics.HCENTER);
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224, 86, Graphics.VCENTER | Graphics.HCENTER);
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224, 150, Graphics.VCENTER | Graphics.HCENTER);
		g.drawRegion(AppState.dotFireImage, this.animationCounter * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, 224, 214, Graphics.VCENTER | Graphics.HCENTER);
		
		for (int i = 0; i < this.itemSlots.length; ++i) {
			g.drawImage(this.itemImages[this.itemSlots[i][0]], this.itemSlots[i][1], this.itemSlots[i][2], Graphics.TOP | Graphics.LEFT);
		}
		
		// softKeyImage holds two 25x13 labels side by side. The first is drawn at the bottom-left
		// and the second at the bottom-right of the 240-pixel-wide screen.
		g.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, Sprite.TRANS_NONE, 0, 318, Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, Sprite.TRANS_NONE, 240, 318, Graphics.BOTTOM | Graphics.RIGHT);

		if (this.showWarning) {
			try {
			    this.paintWarning(g);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void keyPressed(int keycode)
	{
		// tick stays 0 only until the first pass of run finishes, so keys are ignored until the
		// loop has started.
		if (this.tick == 0) return;
		// While the warning is shown, any key only dismisses it.
		if (this.showWarning) {
			this.showWarning = !this.showWarning;
			
			return;
		}
	    // Records any of the eight direction codes. handleKeys acts on it every frame until
	    // keyReleased clears it.
	    if (keycode == KEY_NUM6 ||
	    	keycode == -4 ||
	    	keycode == KEY_NUM4 ||
	    	keycode == -3 ||
	    	keycode == KEY_NUM8 ||
	    	keycode == -2 ||
	    	keycode == KEY_NUM2 ||
	    	keycode == -1
	    )
	    	this.pressedKey = keycode;
	    
	    // Codes -5, -6 and KEY_NUM5 confirm the current field. On the name field the text is
	    // stored in AppState first. A name equal to eight spaces shows the warning and keeps the
	    // user on that field.
	    if (keycode == -5 || keycode == -6 || keycode == KEY_NUM5) {
			switch(this.selected) {
				case 0: {
					AppState.playerName = nameField.text;
					if (AppState.playerName.equals("        "))
					{
						this.showWarning = true;
						return;
					}
					break;
				}
			}
			
	    	// Moving past the last field stops the loop and wakes it from its sleep. It then
	    	// saves, for example, "Player01|<gender>|20", waits 50 ms so the loop can finish, and
	    	// opens MENU. Opening MENU makes ScreenManager release this screen.
	    	this.selected++;
	    	if (this.selected > 2) {
	    		this.selected = 2;
				this.running = false;
				this.thread.interrupt();

	    		try {
					Config.writeProfile(
	    				nameField.text + "|" +
	    				genderField.text + "|" +
	    				ageField.text
	    			);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
	    		this.screenManager.changeScreen(ScreenManager.MENU, null);
			}
	    }
	    
	    // Code -7 steps back a field. From the first field it ends the loop and opens MAIN_MENU.
	    // selected wraps to 2 first, and the thread finishes after its current sleep.
	    if (keycode == -7) {
	    	this.selected--;
	    	if (this.selected < 0) {
				this.selected = 2;
				this.running = false;
				this.screenManager.changeScreen(ScreenManager.MAIN_MENU, null);
			}
	    }
	}

	/**
	 * pressedKey is cleared only when the released key is the one recorded, so releasing some
	 * other key does not stop a held direction.
	 */
	public final void keyReleased(int keycode)
	{
	    if (keycode == KEY_NUM6 ||
	    	keycode == -4 ||
	    	keycode == KEY_NUM4 ||
	    	keycode == -3 ||
	    	keycode == KEY_NUM8 ||
	    	keycode == -2 ||
	    	keycode == KEY_NUM2 ||
	    	keycode == -1
	    ) if (keycode == this.pressedKey) this.pressedKey = 0;
	}
	
	/**
	 * Called once per frame from run, so a held key repeats every 60 ms or so. KEY_NUM2/-1 and
	 * KEY_NUM8/-2 step the selected field's character back and forward. KEY_NUM4/-3 and
	 * KEY_NUM6/-4 step its option back and forward.
	 */
	private void handleKeys()
	{
	    if (this.pressedKey == KEY_NUM2 || this.pressedKey == -1) {
	    	switch(this.selected) {
				case 0: {
					nameField.previousChar();
					break;
				}
				case 1: {
					genderField.previousChar();
					break;
				}
				case 2: {
					ageField.previousChar();
					break;
				}
			}
	    }
	    
	    if (this.pressedKey == KEY_NUM8 || this.pressedKey == -2) {
	    	switch(this.selected) {
				case 0: {
					nameField.nextChar();
					break;
				}
				case 1: {
					genderField.nextChar();
					break;
				}
				case 2: {
					ageField.nextChar();
					break;
				}
			}
	    }
	    
	    if (this.pressedKey == KEY_NUM4 || this.pressedKey == -3) {
	    	switch(this.selected) {
				case 0: {
					nameField.previousOption();
					break;
				}
				case 1: {
					genderField.previousOption();
					break;
				}
				case 2: {
					ageField.previousOption();
					break;
				}
			}
	    	
	    }
	    
	    if (this.pressedKey == KEY_NUM6 || this.pressedKey == -4) {
	    	switch(this.selected) {
				case 0: {
					nameField.nextOption();
					break;
				}
				case 1: {
					genderField.nextOption();
					break;
				}
				case 2: {
					ageField.nextOption();
					break;
				}
			}

	    }
	}
	
	/**
	 * The images and tiled frame are built on first use only, then reused by later warnings.
	 * Anchor 20 equals Graphics.TOP | Graphics.LEFT.
	 */
	private void paintWarning(Graphics g) throws IOException {
		if (this.warningLayer == null) {
			this.frameImage = Image.createImage("/frameTiled.png");
			this.warningImage = Image.createImage("/warnText.png");
			
			this.warningLayer = new TiledLayer(7, 2, this.frameImage, 30, 30);
			
			for (int row = 0; row < 2; ++row) {
				for (int col = 0; col < 7; ++col) {
					this.warningLayer.setCell(col, row, this.warningCells[row][col]);
				}
			}
			
			this.warningLayer.setPosition(17, 95);
		}
		
		this.warningLayer.paint(g);
		
		g.drawImage(this.warningImage, 75, 119, 20);
	}
	
	/**
	 * Drops this screen's references so they can be collected. It also clears
	 * AppState.dotFireImage and AppState.mobImages slots 0 to 2. Called by
	 * ScreenManager.destroyScreen when the screen is left.
	 */
	public final void releaseResources() {
    	layers = null;
    	map = null;
    	selectorImage = null;
    	inputWordImage = null;
    	inputKeyImage = null;
    	mapCells = null;
    	pathPoints = null;
    	sprites = null;
    	nameField = null;
    	genderField = null;
    	ageField = null;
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
