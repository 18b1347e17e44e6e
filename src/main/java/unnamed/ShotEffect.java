/*
 * A sprite effect that strikes one enemy and then plays out its animation. The first update while
 * visible applies the stored damage and effect values to the target. Each later update advances
 * one frame, and when the frame index wraps to 0 the sprite hides itself and resets timer, so it
 * would strike again if made visible.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ShotEffect extends Sprite implements Ticker {
		
	private Enemy target = null;
	
	public int damage = 5;
	public int elementDamage;
	public int element, effect;
	public int effectPower;
	public int effectTicks;
	
	private int timer = 0;
	
	public ShotEffect(Enemy target, int x, int y, int damage, int elementDamage, int element, int effect, int effectPower, int effectTicks) {	
		super(AppState.thunderExpImage, 16, 37);
		
		this.target = target;
		setPosition(x, y);
		
		this.damage        = damage;
		this.elementDamage = elementDamage;
		this.element       = element;
		this.effect        = effect;
		this.effectPower   = effectPower;	
		this.effectTicks   = effectTicks;
	}
	
	public final void update() {		
		
		// A hidden effect does nothing, so it stops acting once its animation has finished.
		if(!isVisible()) {
			return;
		}
		
		if(timer == 0) {
			++timer;
			target.applyAttack(damage, elementDamage, element, effect, effectPower, effectTicks, false);
		
		}else {
			nextFrame();
			
			//once the animation wraps back to the first frame, hide the effect
			if(getFrame() == 0) {
				setVisible(false);
				timer = 0;
			}
		}
	}
	
	/**
	 * Reads the target's centre on each call, so the value follows the enemy as it moves.
	 */
	public final int getTargetX() {
		return target.centerX;
	}
	
	public final int getTargetY() {
		return target.centerY;
	}
}
