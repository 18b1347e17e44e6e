/*
 * Builds a result screen once in the constructor: it loads the images, lays out a 6x5 frame of
 * 30-pixel tiles at (31,54), picks a header from args[0] and draws everything once. It shows the
 * wave reached, the base HP left, the towers built and the total gold. Only the confirm keys do
 * anything: an online match returns to the match room while the network reader is still running,
 * or to the menu once it has stopped. A level-7 win with the ending not yet seen and every wave
 * cleared opens the ending story, and every other case opens level select.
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
 * 결과 화면입니다.
 * 성공/실패/대전 결과 헤더와 몇 가지 수치를 보여 주고
 * 키를 누르면 상황에 맞는 다음 화면으로 넘어갑니다.
 */
public final class ResultCanvas extends GameCanvas {
	private ScreenManager controller = null; /* application controller */
	private Image backImage = null; /* result background image */
	private Image tilesImage = null; /* framed tile sheet */
	private Image exchangeImage = null; /* shared row background */
	private Image rowLabelImage = null; /* row labels */
	private Image resultImage = null; /* success/fail sheet */
	private TiledLayer boardLayer = null; /* decorative result frame */
	private Graphics graphics = getGraphics(); /* drawing surface */
	private int[][] boardMap = {
			{ 1, 2, 2, 2, 2, 3 }, { 4, 5, 5, 5, 5, 6 }, { 4, 5, 5, 5, 5, 6 },
			{ 4, 5, 5, 5, 5, 6 }, { 7, 8, 8, 8, 8, 9 } }; /* frame layout */
	/**
	 * Selects a 58-pixel column of result.png; args that match none of the three names leave 0.
	 */
	private int resultIndex = 0; /* zero success, one fail, two pk result */

	/**
	 * 인자의 첫 값(success, fail, pk)에 따라 결과 헤더를 고릅니다.
	 */
	public ResultCanvas(ScreenManager controller, Object[] args) {
		super(false);
		setFullScreenMode(true); // 전체 화면(풀 스크린) 설정
		this.graphics = getGraphics();
		this.controller = controller; // 컨트롤러 초기화

		try {
			backImage = Image.createImage("/mainback.png");
			tilesImage = Image.createImage("/frameTiled.png");
			exchangeImage = Image.createImage("/exchangeback.png");
			boardLayer = new TiledLayer(6, 5, tilesImage, 30, 30);
			rowLabelImage = Image.createImage("/passLvWord.png");
			resultImage = Image.createImage("/result.png");
			
			for (int y = 0; y < 5; y++)
				for (int x = 0; x < 6; x++)
					boardLayer.setCell(x, y, boardMap[y][x]);
			boardLayer.setPosition(31, 54);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// With null args the success header is kept.
		if (args != null) {
			if (args[0].toString().equals("success"))
				resultIndex = 0;
			else if (args[0].toString().equals("fail"))
				resultIndex = 1;
			else if (args[0].toString().equals("pk"))
				resultIndex = 2;
		}
		render();
	}

	private void render() {
		graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		boardLayer.paint(graphics);

		// Four panels at y 91, 113, 135 and 157 sit behind value rows 1–4; row 0 has a label and
		// no value.
		for (int y = 0; y < 4; y++)
			graphics.drawImage(exchangeImage, 46, 91 + 22 * y, Graphics.TOP
					| Graphics.LEFT);

		// Each row takes the next 13-pixel label strip; the 2·13·0 term is always zero. Values are
		// right-aligned at x 187 and y 75 + 22·y.
		for (int y = 0; y < 5; y++) {
			graphics.drawRegion(rowLabelImage, 0, 2 * 13 * 0 + 13 * y, 60, 13,
					Sprite.TRANS_NONE, 56, 72 + 22 * y, Graphics.TOP
							| Graphics.LEFT);
			// The digit widths are 2 for the wave, 4 for HP, 3 for towers and 8 for gold.
			if (y == 1)
				Hud.drawNumber(0, false, graphics, AppState.wave + AppState.waveOffset, 2, 187,
						75 + y * 22, Graphics.RIGHT | Graphics.TOP);
			else if (y == 2)
				Hud.drawNumber(0, false, graphics, AppState.baseHp - AppState.baseDamage, 4, 187,
						75 + y * 22, Graphics.RIGHT | Graphics.TOP);
			else if (y == 3)
				Hud.drawNumber(0, false, graphics, AppState.towersBuilt, 3, 187, 75 + y * 22,
						Graphics.RIGHT | Graphics.TOP);
			else if (y == 4)
				Hud.drawNumber(0, false, graphics, AppState.totalGold, 8, 187, 75 + y * 22,
						Graphics.RIGHT | Graphics.TOP);
		}

		// A fail result gives resultIndex 1, which takes the column at x 58; the header's
		// bottom-left corner is at (116,102).
		graphics.drawRegion(resultImage, 58 * resultIndex, 0, 58, 47,
				Sprite.TRANS_NONE, 116, 102, Graphics.BOTTOM | Graphics.LEFT);

		// Draws only the left soft-key label, since 2 - 2 and 0 · 240 are both zero.
		graphics.drawRegion(AppState.softKeyImage, 0, 13 * (2 - 2), 25, 13,
				Sprite.TRANS_NONE, 0 * 240, 320, Graphics.BOTTOM
						| Graphics.LEFT);

		flushGraphics();
	}

	public final void release() {
		backImage = null;
		tilesImage = null;
		boardLayer = null;
		boardMap = null;
		exchangeImage = null;
		rowLabelImage = null;
		graphics = null;
		resultImage = null;
	}

	/**
	 * 확정 키나 소프트키를 누르면 상황에 맞는 다음 화면으로 넘어갑니다.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
			if (AppState.online) {
				// running stays true while the reader loop is alive; it drops to false after a
				// read error or a shutdown, and the game then returns to the menu.
				if (NetworkLink.running) { 
					controller.changeScreen(ScreenManager.MATCH_ROOM, new Object[] { "1" });
				} else {
					controller.changeScreen(ScreenManager.MENU, null);
				}
			} else if (AppState.level == 7) {
				if (!Config.getInstance().isEndingSeen()) {
					// The ending plays only when the offset wave number reaches the number of
					// entries in waveMobs.
					if (AppState.wave + AppState.waveOffset >= AppState.waveMobs.length) {
						controller.changeScreen(ScreenManager.STORY_SCREEN, new Object[] { "end" });
					} else {
						controller.changeScreen(ScreenManager.SELECT_LEVEL, null);
					}
				} else {
					controller.changeScreen(ScreenManager.SELECT_LEVEL, null);
				}
			} else {
				controller.changeScreen(ScreenManager.SELECT_LEVEL, null);
			}
		}
	}
}
