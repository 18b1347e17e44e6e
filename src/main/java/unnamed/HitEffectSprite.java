/*
 * Shows a short hit animation centred above an enemy and applies stored damage and effect values
 * to it: the first visible update calls applyAttack once, later updates step the animation, and
 * wrapping back to frame 0 hides the sprite and resets it to apply again if shown.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class HitEffectSprite extends Sprite implements Ticker {
	private Enemy enemy = null;
	public int damage = 5;
	public int elementDamage;
	public int element;
	public int effect;
	public int effectPower;
	public int effectTicks;
	private int phase = 0;
	
	public HitEffectSprite(Enemy enemy, int damage, int elementDamage, int element, int effect, int effectPower, int effectTicks) {
		super(AppState.thunderExpImage, 16, 37);
		
		this.enemy = enemy;
		// Frames are 16 by 37 pixels; the sprite is centred horizontally on the enemy with its
		// bottom edge on centerY.
		setPosition(this.enemy.centerX - getWidth() / 2, this.enemy.centerY - getHeight());
		
		this.damage = damage;
		this.elementDamage = elementDamage;
		this.element = element;
		this.effect = effect;
		this.effectPower = effectPower;
		this.effectTicks = effectTicks;
	} // constructor()

	public final void update() {
		if (!isVisible()) {
			return;
		}
		if (phase == 0) {
			phase++;
			enemy.applyAttack(damage, elementDamage, element, effect, effectPower, effectTicks, false);
			return;
		}
		nextFrame();
		if (getFrame() == 0) {
			setVisible(false);
			phase = 0;
		}
	}
}
