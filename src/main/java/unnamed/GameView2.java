/*
 * Draws an animated screen on its own thread. The constructor loads the images and starts run,
 * which every 55 ms redraws a background, an upward-scrolling image, six item icons with flame
 * animations above them and a soft-key graphic, then flushes. running is the loop's stop signal:
 * keyPressed and stop clear it, and release drops the images afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameView2 extends GameCanvas implements Runnable {
	private ScreenManager    owner = null;
	private Image background  = null;
	private Image item      = null;
	private Image producer    = null;
	private Graphics graphics  = this.getGraphics();
	/**
	 * Volatile so that a change made on the event thread by keyPressed or stop is seen by the
	 * render loop.
	 */
	private volatile boolean     running  = true;
	/**
	 * Pixels the producer image has moved up; reset once the image is far enough past the top.
	 */
	private int scrollY         = 0;
	private Thread      thread   = null; 
	private    int    tick     = 0;      
	private    int     fireFrame = 0;    
	
	public GameView2(ScreenManager owner) {      
		// false keeps key events delivered to keyPressed.
		super(false);                 
		this.setFullScreenMode(true);         
		this.graphics = getGraphics();
		this.owner = owner;
		// A failed load is only printed and the thread still starts; a null image makes a draw
		// throw into run's outer catch, which ends the loop.
		try {
			this.background = Image.createImage("/mainback.png");
			this.producer = Image.createImage("/producter.png");
			this.item = Image.createImage("/item6.png");
			AppState.dotFireImage = Image.createImage("/dot_fire.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
       this.thread = new Thread(this);         
       this.thread.start();                  
	}  
	public final void keyPressed(int keyCode) {          
		// Key code -7 ends the loop and hands control to the main menu screen; other keys are
		// ignored.
		if (keyCode == -7) {             
			this.running = false;                 
			this.owner.changeScreen(ScreenManager.MAIN_MENU, null);         
		}    
	}    
	public final void run() {          
		try {             
			while (this.running) {                 
				this.graphics.drawImage(this.background, 0, 0, Graphics.TOP  |Graphics.LEFT);
				// the producer image scrolls upward and starts over once it has left the screen
				this.graphics.drawImage(this.producer, 56, 320 - this.scrollY, Graphics.TOP | Graphics.LEFT);
				this.scrollY += 2;
				// Example: at scrollY 632 the image top is at -312, below -310, so scrollY returns
				// to 0 and the image restarts at y 320.
				if ((320 - this.scrollY) < -310)
					this.scrollY = 0;
				this.graphics.drawImage(this.item, 16 , 96, Graphics.HCENTER | Graphics.VCENTER );
				this.graphics.drawImage(this.item, 16 , 160, Graphics.HCENTER | Graphics.VCENTER );
				this.graphics.drawImage(this.item, 16 , 224, Graphics.HCENTER | Graphics.VCENTER );
				this.graphics.drawImage(this.item, 224, 96, Graphics.HCENTER | Graphics.VCENTER);
				this.graphics.drawImage(this.item, 224, 160, Graphics.HCENTER | Graphics.VCENTER);
				this.graphics.drawImage(this.item, 224, 224, Graphics.HCENTER | Graphics.VCENTER);
				// fireFrame changes only on even ticks, taking tick % 3: ticks 0, 2, 4 and 6 give
				// 0, 2, 1 and 0, so each of the three frames shows for two ticks.
				if (tick % 2 == 0) {
					fireFrame = tick % 3;
				}
				// fire animation above each item, one of three frames
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0,AppState. dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  16, 86, Graphics.HCENTER | Graphics.VCENTER);
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  16, 150, Graphics.HCENTER | Graphics.VCENTER );
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  16, 214, Graphics.HCENTER | Graphics.VCENTER );
				
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0,AppState. dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  224, 86, Graphics.HCENTER | Graphics.VCENTER);
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  224, 150, Graphics.HCENTER | Graphics.VCENTER );
				this.graphics.drawRegion(AppState.dotFireImage, fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3,
						AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE,  224, 214, Graphics.HCENTER | Graphics.VCENTER );
				
				// Draws the 25x13 region starting at x 25 of the soft-key image, with its
				// bottom-right corner (anchor 40 is Graphics.BOTTOM | Graphics.RIGHT) at 240, 320.
				this.graphics.drawRegion(AppState.softKeyImage,25,0,25,13,0,240,320,40);
				this.flushGraphics();                 
				this.tick++;                 
				// An interrupt from stop ends the sleep early; the loop then checks running and
				// exits.
				try {                     
					Thread.sleep(55);             
				} catch (InterruptedException e) {                     
					e.printStackTrace();     
				}        
			}     
		} catch (Exception e) {              
			e.printStackTrace();     
		}    
	}     
	/**
	 * Clearing running and interrupting the sleep lets the thread exit without waiting out the 55
	 * ms pause.
	 */
	public final void stop() {          
		this.running = false;         
		this.thread.interrupt();  
	}     
	/**
	 * Call only after the loop has ended, since run draws these images on every pass; the shared
	 * AppState.dotFireImage is cleared too.
	 */
	public final void release() { 
		this.background = null;         
		this.producer = null;         
		this.item = null;         
		AppState.dotFireImage = null; 
	}
}
