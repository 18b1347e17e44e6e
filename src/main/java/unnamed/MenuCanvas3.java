/*
 * A full-screen two-item menu drawn on a GameCanvas. redraw paints the background, a selector at
 * the selected row, two labels cut from titleImage and two soft-key icons, then flushes.
 * keyPressed toggles selected between 0 and 1, opens one of two prebuilt links on select, or
 * returns to the main menu. releaseImages drops the image and graphics references.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MenuCanvas3 extends GameCanvas {
	
	private ScreenManager owner;
	private Graphics graphics = this.getGraphics();
	private int selected = 0;
	private Image backgroundImage = null;
	private Image selectorImage = null;
	private Image titleImage=null;
	/**
	 * Both query strings are built once, when the canvas is constructed, from the AppState values
	 * at that moment; later changes to those values are not reflected.
	 */
	private String[] urls=new String[]{
			new StringBuffer("http://games.example/Game/?gameid=").append(8).append("&lang=").append("Chs").append("&sdk=").append("J2ME").append("&imei=")
			.append(AppState.saveId).append("&ua=").append(AppState.deviceInfo).
			append("&bv=").append("090828").append("&pub=").append("J2ME").append("&trial=").append(AppState.status).append("&screen=").append("240x320").toString(),
			
			new StringBuffer("http://games.example/?gameid=").append(8).append("&lang=").append("Chs").append("&sdk=").append("J2ME").append("&imei=")
			.append(AppState.saveId).append("&ua=").append(AppState.deviceInfo).
			append("&bv=").append("090828").append("&pub=").append("J2ME").append("&trial=").append(AppState.status).append("&screen=").append("240x320").toString(),
	};
	public MenuCanvas3(ScreenManager owner) {
		super(false);
		this.setFullScreenMode(true);
		this.graphics = getGraphics();
		this.owner = owner;
		try{
			backgroundImage = Image.createImage("/mainback.png");
			this.selectorImage = Image.createImage("/bigselector.png");
			titleImage=Image.createImage("/gameword.png");
		}catch (IOException e){
			e.printStackTrace();
		}
		this.redraw();
	}
	
	private void redraw() {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		// Rows are 43 pixels apart, row 0 at y 101 and row 1 at y 144, with each label drawn 10
		// pixels below its selector. Anchor 20 is TOP|LEFT.
		graphics.drawImage(selectorImage, 64, 101 + 43 * selected, 20);
		graphics.drawRegion(titleImage, 0*49, 0*13, 49, 13, Sprite.TRANS_NONE, 95, 111, 20);
		graphics.drawRegion(titleImage, 0*49, 1*13, 49, 13, Sprite.TRANS_NONE, 95, 111+43, 20);
		/*选项区域*/
		graphics.drawRegion(AppState.softKeyImage, 0*25, 0*13, 25, 13, Sprite.TRANS_NONE, 0, 320, 36);
		// Anchors 36 (BOTTOM|LEFT) on the line above and 40 (BOTTOM|RIGHT) here pin the soft-key
		// icons to the lower corners of the 240x320 screen.
		graphics.drawRegion(AppState.softKeyImage, 1*25, 0*13, 25, 13, Sprite.TRANS_NONE, 240, 320, 40);
		this.flushGraphics();
	}
	
	public final void keyPressed(int key) {
		if( key == Canvas.KEY_NUM2 || key == -1 ||  
		key == -2 || key == Canvas.KEY_NUM8){
			// XOR flips between 0 and 1, so any of the four listed keys moves to the other item.
			selected ^= 1;
		}
		if( key == Canvas.KEY_NUM5 || key== -5 ){
			if( selected == 0 ){
				ScreenManager.openUrl(urls[0]);
			}else if( selected == 1 ){
				ScreenManager.openUrl(urls[1]);
			}
		}else if(key==-7){
			owner.changeScreen(ScreenManager.MAIN_MENU, null);
		}else{
			// Only keys that neither select nor go back trigger a repaint, and these include the
			// toggling keys.
			redraw();
		}
	}
	
	public final void releaseImages() {
		backgroundImage = null;
		selectorImage = null;
		titleImage=null;
		// graphics is nulled too, so redraw must not run after this call.
		graphics = null;
	}
	
}
