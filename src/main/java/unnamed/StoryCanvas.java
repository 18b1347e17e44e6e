/*
 * Shows the opening or ending story as vertical text scrolling across a picture, then switches
 * screens. The constructor renders the whole story once into textImage and starts a thread. run
 * redraws every 40 ms, sliding that image right by 2 pixels per tick until it has left the
 * 240-pixel-wide screen, then changes to GAME for the opening or MENU for the ending. keyPressed
 * lets key code -7 skip ahead.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// 剧情展示画布类 播放游戏开始和结束的剧情
public final class StoryCanvas extends GameCanvas implements Runnable {

	private ScreenManager host = null;
	private Thread thread = null;
	private volatile boolean running = true;
	private boolean startMode = true;
	private Graphics screenGraphics = this.getGraphics();
	private Font font = null;
	private Vector lines = null;
	private Image textImage = null;
	private Image skipImage = null;
	private Image background = null;
	private int scrollOffset = 0;
	private boolean keyHandled = false;

	public StoryCanvas(ScreenManager manager, Object data) {
		super(false);
		this.setFullScreenMode(true);
		this.screenGraphics = getGraphics();
		this.host = manager;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		try {
			this.skipImage = Image.createImage("/skip.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A non-null data argument selects the ending story and records that the ending has been
		// seen.
		if (data == null) {
			this.startMode = true;
		} else {
			this.startMode = false;
			Config.setEndingSeen((byte) 1);
		}
		this.lines = Hud.wrapByHeight(
				this.font,
				this.startMode ? "巍峨飘渺的昆仑山上，突然冲出一道黑气，直达云霄。原来，山中的无量封印---山海经已经失去了作用，被其镇压的无数妖怪纷纷解脱封印。聚集的妖孽为了获得人间的生气，开始向中原进发，誓将中原变为人间炼狱。大地之母女娲不忍自己亲手造出的孩子饱受荼毒，便使用自己的部分元气创造出神使，并赋予了风、火、雷、电、冰各项能力，以此保卫中原，一场腥风血雨在所难免..."
						: "在抵御了无数的妖魔鬼怪之后，神使终于完成了女娲给予的使命，成功将神怪全部封印到山海经中，镇压在昆仑山下。\n但是，中原地区的环境在饱受战争的洗礼后已经满目疮痍，无法重现生机，舍身取义的神使便将自己的元气转换为生气散播到大地。在神使的努力下，中原终于万物复苏，重现生机。",
				110);
		// Each wrapped line becomes a column 20 pixels wide and 110 pixels tall. The first line is
		// drawn at the right edge and later lines step left, with characters stacked top to bottom
		// one font height apart.
		this.textImage = Image.createImage(this.lines.size() * 20,	110);
		Graphics g = this.textImage.getGraphics();
		g.setFont(this.font);
		g.setColor(0x000000);
		g.fillRect(0, 0, this.textImage.getWidth(), this.textImage.getHeight());
		g.setColor(0xFFFFFF);
		int i = 0;
		while (i < this.lines.size()) {
			String line = (String) this.lines.elementAt(i);
			for (int j = 0; j < line.length(); j++) {
				g.drawChar(line.charAt(j), this.textImage.getWidth() - i * 20, j * this.font.getHeight(), Graphics.TOP | Graphics.RIGHT);
			}
			i++;
		}
		// The lines are needed only to build textImage, so they are released once drawn.
		this.lines.removeAllElements();
		this.lines = null;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run() {
		try {
			while (this.running) {
				// The image's right edge sits at 2 * scrollOffset, so the image has fully passed x
				// 240 once that exceeds width + 240. With 10 columns (width 200), the story ends
				// at scrollOffset 221, which is at least 221 sleeps of 40 ms.
				if (scrollOffset * 2 > textImage.getWidth() + 240) {
					running = false;
					if (startMode)
						host.changeScreen(ScreenManager.GAME, null);
					else
						host.changeScreen(ScreenManager.MENU, null);
					return;
				}
				// The background is loaded on the first tick. If loading fails, the text still
				// scrolls over black.
				if (background == null) {
					try {
						if (startMode) background = Image.createImage("/start.png");
						else background = Image.createImage("/end.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				screenGraphics.setColor(0x000000);
				screenGraphics.fillRect(0, 0, 240, 320);
				if (background != null)
					screenGraphics.drawImage(background, 120, 95, Graphics.HCENTER | Graphics.VCENTER);
				screenGraphics.drawImage(textImage, scrollOffset * 2, 180, Graphics.TOP | Graphics.RIGHT);
				screenGraphics.drawImage(skipImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
				flushGraphics();
				try {
					Thread.sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scrollOffset++;
			}
		} catch (Exception ignored) {
		}
	}

	public final void releaseImages() {
		this.background = null;
		this.screenGraphics = null;
		this.textImage = null;
	}

	public final void keyPressed(int key) {
		// keyHandled makes the skip happen once, and interrupt cuts the current sleep short. The
		// ending's skip goes to SELECT_LEVEL, while finishing the scroll goes to MENU.
		if (this.keyHandled) return;
		if (key == -7) {
			this.running = false;
			this.thread.interrupt();
			this.keyHandled = true;
			if (this.startMode) this.host.changeScreen(ScreenManager.GAME, null);
			else this.host.changeScreen(ScreenManager.SELECT_LEVEL, null);
		}
	}
}
