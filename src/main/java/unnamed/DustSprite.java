/*
 * Builds a sprite of 8x8 frames from the canvas dust image at (x, y).
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class DustSprite extends Sprite {
    public DustSprite(LogoCanvas canvas, int x, int y) {
        super(LogoCanvas.getDustImage(canvas), 8, 8);
        super.setPosition(x, y);
    }
}
