/*
 * Base sprite adding a public int, state, which ExplosionSprite uses as its delay counter.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class GameSprite extends Sprite{
	
	public int state=0;

	public GameSprite(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

}
