/*
 * A projectile that flies toward one Enemy and hits it. The constructor picks the image by element
 * and, for the default shell, a direction frame. Each update either moves it one step through
 * chase or, once it has reached the target, calls applyAttack and plays the hit animation until
 * the frame sequence wraps to 0 and the sprite hides. reached and timer carry this state between
 * updates, and an invisible sprite is skipped entirely.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class Chaser extends Sprite implements Ticker {
	public  int  damage = 5;
	public  int  elementDamage;
	public  int  element;
	public  int  effect;
	public  int effectPower;
	public  int  effectTicks;
	private     Enemy target = null;
	/**
	 * Set when the sprite's top-left reaches the target centre or the two collide; from then on
	 * update stops moving it.
	 */
	private     boolean reached = false;
	/**
	 * 0 until the hit is applied, then 1 while the hit animation plays; reset to 0 when the sprite
	 * hides.
	 */
	private     int timer = 0;
	/**
	 * Pixels moved per chase step on each axis: the longer axis uses up to 10 and the other is
	 * scaled to it.
	 */
	private    int stepX = 10;
	private     int stepY = 10;
	/**
	 * Sign of the remaining distance on each axis: 1, -1 or 0.
	 */
	private    int dirX = 1;
	private    int dirY = 1;
	private    float ratio = 0;
	
	public Chaser (Enemy enemy, int x, int y, int damage, int elementDamage, int element, int effect, int effectPower, int effectTicks) {
		super(AppState.shellImage, 7, 7);
		this.target = enemy;
		this.setPosition(x, y);
		this.damage = damage;
		this.elementDamage = elementDamage;
		this.element = element;
		this.effect = effect;
		this.effectPower = effectPower;
		this.effectTicks = effectTicks;
		
		// Elements 0, 2, 4 and 5 get their own bullet image and skip the direction frame; every
		// other element keeps the shell image and is aimed below.
		if (this.element == 0) {
			this.setImage(AppState.iceBulletImage, 11, 11);
			return;
		} if (this.element == 2) {
			this.setImage(AppState.windImage,18, 33);
			return;
		} if (this.element == 4) {
			this.setImage(AppState.waterBulletImage,11, 11);
			return;
		} if (this.element == 5) {
			this.setImage(AppState.poisonBulletImage,11, 11);
			return;
		} else {
			// Direction is measured from the sprite's top-left to the target centre, the same
			// points chase compares.
			if (this.target.centerX > this.getX()) {
				this.dirX = 1;
			} else {
				if (this.target.centerX < this.getX()) {
					this.dirX = -1;
				} else {
					this.dirX = 0;
				}
			}
			if (this.target.centerY > this.getY()) {
				this.dirY = 1;
			} else {
				if (this.target.centerY < this.getY()) {
					this.dirY = -1;
				} else {
					this.dirY = 0;
				}
			}
			
			// Already on the target, so the first update applies the hit without moving.
			if (this.dirX == 0 && this.dirY == 0) {
				this.reached = true;
				return;
			}
			
			// Axis-aligned shots get a fixed frame and a position offset; diagonal shots fall
			// through to the ratio test.
			if (this.dirX == 0 && this.dirY > 0) {
				this.setFrame(2);
				this.setPosition (x + 11, y);
				return;
			}
			if (this.dirX == 0 && this.dirY < 0) {
				this.setFrame( 6);
				this.setPosition(x + 11, y + 11);
				return;
			}
			if (this.dirY == 0 && this.dirX > 0) {
				this.setFrame(4);
				this.setPosition(x, y + 6);
				return;
			}
			if (this.dirY == 0 && this.dirX < 0) { 
				this.setFrame(0);
				this.setPosition(x + 22, y + 6);
				return;
			}
			if (this.dirX != 0 && this.dirY != 0) {
				// 2.414 and 0.414 are tan(67.5) and tan(22.5): they pick one of the eight direction frames
				this.ratio = (float) Math.abs(this.getX() - this.target.centerX) / Math.abs(this.getY() - this.target.centerY);
				// Example: dx 30, dy 10 gives ratio 3.0, past 2.414, so a near-horizontal frame;
				// dx 10, dy 10 gives 1.0, the middle diagonal frame. dirY is non-zero here, so the
				// division is defined.
				if (this.dirX > 0 && this.dirY > 0) {
					if (this.ratio >= 2.414) {
						this.setFrame(0);
					} else {
						if (this.ratio < 2.414 && this.ratio >= 0.414) {
							this.setFrame(7);
							this.setPosition(x + 22, y + 11);
							return;
						}
						if (this.ratio >= 0) {
							this.setFrame(6);
						}
					}
				} else {
					if (this.dirX < 0 && this.dirY > 0) {
						if (this.ratio >= 2.414) {
							this.setFrame(4);
						} else {
							if (this.ratio < 2.414 && this.ratio >= 0.414) {
								this.setFrame(5);
								this.setPosition (x, y + 11);
								return;
							}
							if (this.ratio >= 0) {
								this.setFrame(6);
							}
						}
					} else {
						if (this.dirX < 0 && this.dirY < 0) {
							if (this.ratio >= 2.414) {
								this.setFrame(4);
							} else {
								if (this.ratio < 2.414 && this.ratio >= 0.414) {
									this.setFrame( 3);
								} else {
									if (this.ratio >= 0) {
										this.setFrame(2);
									}
								}
							}
						} else {
							if (this.dirX > 0 && this.dirY < 0) {
								if (this.ratio >= 2.414) {
									this.setFrame(0);
								} else {
									if (this.ratio < 2.414 && this.ratio >= 0.414) {
										this.setFrame(1);
										this.setPosition(x, y + 22);
										return;
									}
									if (this.ratio >= 0) {
										this.setFrame(2);
									}
								}
							} else
								return;
						} 
					}
				}
			}
		}
	}
	public final void update() {
		if (this.isVisible()) {
			if (!this.reached) {
				this.chase();
			}
			// Checked again rather than in an else, so a projectile that arrives during this chase
			// step hits on the same update.
			if (this.reached) {  
				// timer 0 marks the single update on which damage is dealt, so applyAttack runs
				// once per projectile.
				if (this.timer == 0) { 
					this.timer++;
					// Element -1 hides at once with no hit animation, but still reaches the
					// applyAttack below.
					if (this.element == -1) { 
						this.setVisible(false);
						this.timer = 0;
					} else { 
						if (this.element == 0) {
							this.setImage(AppState.iceExpImage, 25, 34);
							this.setPosition(this.target.centerX - this.getWidth() / 2, this.target.centerY - this.getHeight() / 2);
						} else { 
							if (this.element == 2) {
								this.setPosition (this.target.centerX - this.getWidth()/2,  (target.getY() + target.getHeight()) - this.getHeight()) ;
							} else { 
								if (this.element == 4) {
									this.setImage (AppState.waterExpImage, 15, 34) ;
									this.setPosition(this.target.centerX - this.getWidth()/2,  (target.getY() + target.getHeight()) - this.getHeight());
								} else { 
									if (this.element == 5) {
										this.setImage(AppState.poisonExpImage, 40,  27);
										this.setPosition(this.target.centerX - this.getWidth()/2,  (target.getY() + target.getHeight()) - this.getHeight());
									} else {
										// Other elements keep the shell image where it landed and
										// apply the same attack here.
										this.target.applyAttack(this.damage, this.elementDamage, this.element, this.effect, this.effectPower, this.effectTicks, false); 
										return;
									}
								}
							}
						}
					}
					this.target.applyAttack(this.damage, this.elementDamage, this.element, this.effect, this.effectPower, this.effectTicks, false);
					return;
				}
				// Hit animation: one frame per update after the hit, hiding once the sequence
				// wraps back to frame 0.
				this.nextFrame();
				if (this.getFrame() == 0) {
					this.setVisible(false);
					this.timer = 0;
				}
			}
		}
	}
	
	private void chase() {
		// A dead or hidden target makes this projectile invisible, so update ignores it from the
		// next call on.
		if (!this.target.alive || !this.target.isVisible() ) {
			this.setVisible(false);
		}
		this.stepX = 10;
		this.stepY = 10;
		this.dirX = 1;
		this.dirY = 1;
		// Only the wind image animates while flying; other images keep their frame.
		if(this.element ==2){
			this.nextFrame();
		}
		if (this.target.centerX > this.getX()) {
			this.dirX = 1;
		} else {
			if (this.target.centerX < this.getX()) {
				this.dirX = -1;
			} else {
				this.dirX = 0;
			}
		}
		if (this.target.centerY > this.getY()) {
			this.dirY = 1;
		} else {
			if (this.target.centerY < this.getY()) {
				this.dirY = -1;
			} else {
				this.dirY = 0;
			}
		}
		
		if (this.dirX == 0 && this.dirY == 0) {
			this.reached = true;
			return;
		} else 
			if (Math.abs(this.target.centerX - this.getX()) > Math.abs(this.target.centerY - this.getY())) {
				if (Math.abs(this.getX() - this.target.centerX) <= this.stepX) {
					this.stepX = Math.abs(this.getX() - this.target.centerX);
				}
				this.stepY = (this.stepX *  Math.abs(this.getY() - this.target.centerY)) / Math.abs(this.getX() - this.target.centerX);
			} else {
				if (Math.abs(this.getY() - this.target.centerY) <= this.stepY) {
					this.stepY = Math.abs(this.getY() - this.target.centerY);
				}
				this.stepX = (this.stepY * Math.abs(this.getX() - this.target.centerX)) / Math.abs(this.getY() - this.target.centerY);
			}
		this.move(this.dirX * this.stepX, this.dirY * this.stepY);
		// A bounding-box overlap (pixel-level false) also counts as arrival, even before the
		// top-left reaches the centre.
		if (this.collidesWith(this.target, false)) {
			this.reached = true;
			return;
		} 
	}
}
