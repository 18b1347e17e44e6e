/*
 * Shows a two-row menu. The constructor loads the images and draws the screen once, and each key
 * press then toggles the selection, opens a screen or redraws. Confirming row 0 opens FIRST_TIME
 * with the argument "20", confirming row 1 opens SMS_SENDER, and the right soft key returns to
 * MAIN_MENU.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * 두 항목 중 하나를 고르는 메뉴 캔버스입니다.
 */
public final class StartMenuCanvas extends GameCanvas {
	private ScreenManager controller = null; /* screen switcher */
	private Image backImage = null; /* title background */
	private Image titleImage = null; /* small menu words */
	private Image selectorImage = null; /* large menu selector */
	private Graphics graphics = getGraphics(); /* drawing surface */
	private int selectedIndex = 0; /* selected menu row, 0 or 1 */

	/**
	 * 두 항목을 가진 메뉴 캔버스를 만듭니다.
	 */
	public StartMenuCanvas(ScreenManager controller) {
		super(false);
		setFullScreenMode(true); // 전체 화면(풀 스크린) 설정
		this.graphics = getGraphics();
		this.controller = controller; // 컨트롤러 초기화

		try {
			backImage = Image.createImage("/mainback.png");
			selectorImage = Image.createImage("/bigselector.png");
			titleImage = Image.createImage("/gameword.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		render();
	}

	private void render() {
		graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The selector moves 43 pixels per row, so row 1 puts it at y 144.
		graphics.drawImage(selectorImage, 64, 101 + selectedIndex * 43,
				Graphics.TOP | Graphics.LEFT);
		// Label strips 3 and 4 are drawn at y 111 and 154, 10 pixels inside the selector.
		graphics.drawRegion(titleImage, 0, 13 * 3, 49, 13, Sprite.TRANS_NONE,
				0 + 95, 111, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(titleImage, 0, 13 * 4, 49, 13, Sprite.TRANS_NONE,
				0 + 95, 111 + 43, Graphics.TOP | Graphics.LEFT);

		graphics.drawRegion(AppState.softKeyImage, 0, 13 * 0, 25, 13, Sprite.TRANS_NONE, 0, 320, Graphics.BOTTOM | Graphics.LEFT);

		graphics.drawRegion(AppState.softKeyImage, 25, 13 * 0, 25, 13, Sprite.TRANS_NONE, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);

		flushGraphics();
	}

	/**
	 * 메뉴 선택기를 이동하고 선택한 흐름을 엽니다.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -1 || keyCode == Canvas.KEY_NUM2 || keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
			// With only two rows, XOR flips between 0 and 1, so up and down have the same effect
			// and wrap around.
			selectedIndex ^= 1;
		}

		// Only KEY_NUM5 and -5 confirm here; -6 falls through to the redraw branch.
		if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
			if (selectedIndex == 0) {
				controller.changeScreen(ScreenManager.FIRST_TIME, new Object[] { "20" });
			} else if (selectedIndex == 1) {
				controller.changeScreen(ScreenManager.SMS_SENDER, null);
			}
		} else if (keyCode == -7) {
			controller.changeScreen(ScreenManager.MAIN_MENU, null);
		} else {
			render();
		}
	}

	public final void release() {
		backImage = null;
		selectorImage = null;
		titleImage = null;
		graphics = null;
	}
}
