/*
 * Plays the stone skill's falling rock: after a delay it flies in from the upper right of the aim
 * point, bursts on frame 3 and hides at frame 5. The burst removes the overlapped towers or hits
 * live enemies with the stone row of skillData.
 */
package unnamed;

public final class Projectile extends GameSprite implements Ticker {
	
	private boolean targetsTower = false;
	
	public Projectile(int delay, int x, int y, boolean targetsTower) {
		
		super(AppState.skillStoneImage, 51, 47);
		
		state = delay;

		this.targetsTower = targetsTower;
		
		// Frames 0 to 2 each move twice, so dx = 2*(-17-17-24) = -116 and dy = 2*(7+12+21) = 80,
		// landing on (x, y).
		setPosition(x + 116, y - 80);
	}
	
	public final void update() {
		
		if(!isVisible()) {
			return;
		}
		
		if(getFrame() == 5) {
			setVisible(false);
			return;
		}
		
		if(state >= 0) {
			if(getFrame() == 0) {
				move(-17, 7);
				
			}else if(getFrame() == 1) {
				move(-17, 12);
				
			}else if(getFrame() == 2) {
				move(-24, 21);
			}
			
			// Frames advance on odd state only, because at state 0 (-1) % 2 is -1.
			if((state - 1) % 2 == 0) {
				nextFrame();
			}
			
			
			// Frame 3 arrives at state 5, so the burst hits once.
			if(getFrame() == 3 && (state - 1) % 2 == 0) {
				
				//hit the enemies
				if(!targetsTower) {
					Enemy e;
					for(int i = 0; i < AppState.enemies.size(); i++) {
						 
						e = (Enemy)AppState.enemies.elementAt(i);

						//does the explosion hit the enemy?
						if(e.alive && e.collidesWith(this, false)) {
							e.applyAttack(AppState.skillData[0][1],
										  AppState.skillData[0][2], 
										  AppState.skillData[0][3], 
										  AppState.skillData[0][4], 
										  AppState.skillData[0][5], 
										  AppState.skillData[0][6], 
										  false);
						}
					}
				//remove the towers it hits
				}else {
					
					for(int i = 0; i < AppState.towers.size(); i++) {
						 
						if(collidesWith(((Unit)AppState.towers.elementAt(i)), false)) { 
							AppState.towers.removeElementAt(i);
							--i;
							GameScreen.recheckCursor = true;
						}
					}	
				}
				
			}
		}
		
		++state;
	}
}
