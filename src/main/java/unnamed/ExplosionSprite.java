/*
 * Waits while state counts up from a negative delay, then advances frames until frame 7 and hides
 * itself.
 */
package unnamed;

public final class ExplosionSprite extends GameSprite implements Ticker {
	
	public ExplosionSprite(int delay, int x, int y, boolean targetsTower) {
		super(AppState.skillSilentImage, 36, 35);
		state=delay;
		setPosition(x, y);
	}
	public final void update() {
		if( this.isVisible() ){
			if(this.getFrame() == 7){
				setVisible(false);
			}else{
				if(state>= 0){
					nextFrame();
				}else{state++;}
			}
		}
	}
}
