package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ShotEffect extends Sprite implements Ticker {
		
	private Enemy source = null;
	
	public int element = 5;
	public int attack;
	public int range, splash;
	public int duration;
	public int gold;
	
	private int timer = 0;
	
	public ShotEffect(Enemy source, int x, int y, int element, int attack, int range, int splash, int duration, int gold) {	
		super(AppState.thunderExpImage, 16, 37);
		
		this.source = source;
		setPosition(x, y);
		
		this.element    = element;
		this.attack     = attack;
		this.range      = range;
		this.splash     = splash;
		this.duration   = duration;	
		this.gold       = gold;
	}
	
	public final void update() {		
		
		if(!isVisible()) {
			return;
		}
		
		if(timer == 0) {
			++timer;
			source.applyAttack(element, attack, range, splash, duration, gold, false);
		
		}else {
			nextFrame();
			
			//once the animation wraps back to the first frame, hide the effect
			if(getFrame() == 0) {
				setVisible(false);
				timer = 0;
			}
		}
	}
	
	public final int getTargetX() {
		return source.centerX;
	}
	
	public final int getTargetY() {
		return source.centerY;
	}
}
