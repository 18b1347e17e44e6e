/*
 * Flies a projectile toward a fixed target point, then plays an explosion there and damages
 * enemies once. For element 1, the constructor also swaps in a fire image and picks a direction
 * frame. Each update steps the sprite with moveTowardTarget until arrived is set. The first tick
 * after arrival applies damage, and later ticks advance the explosion frames until they wrap to
 * frame 0, which hides the sprite.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

// 自动寻的精灵类 飞行到目标点后造成范围伤害
public final class HomingSprite extends Sprite implements Ticker {

	public int targetX;
	public int targetY;
	public int damage;
	public int elementDamage;
	public int element;
	public int effect;
	public int effectPower;
	public int effectTicks;
	public int hitRadius = 30;
	private boolean arrived = false;
	private int hitPhase = 0;
	private int stepX = 10;
	private int stepY = 10;
	private int dirX = 1;
	private int dirY = 1;
	private float slope = 0.0F;

	// 构造函数 初始化飞行攻击精灵
	public HomingSprite(int targetX, int targetY, int x, int y, int damage, int elementDamage, int element, int effect, int effectPower, int effectTicks, int hitRadius) {
		super(AppState.stoneImage, 11, 11);
		this.targetX = targetX;
		this.targetY = targetY;
		this.setPosition(x, y);
		this.damage = damage;
		this.elementDamage = elementDamage;
		this.element = element;
		this.effect = effect;
		this.effectPower = effectPower;
		this.effectTicks = effectTicks;
		this.hitRadius = hitRadius;
		// The collision box is a square of side 2 * hitRadius, starting hitRadius above and to the
		// left of the sprite's origin.
		this.defineCollisionRectangle(-this.hitRadius, -this.hitRadius, 2 * this.hitRadius, 2 * this.hitRadius);
		if (this.element == 1) {
			this.setImage(AppState.fireBulletImage, 11, 11);
			this.dirX = (this.targetX > this.getX()) ? 1 : ((this.targetX < this.getX()) ? -1 : 0);
			this.dirY = (this.targetY > this.getY()) ? 1 : ((this.targetY < this.getY()) ? -1 : 0);
			if (this.dirX == 0 && this.dirY == 0) {
				this.arrived = true;
				return;
			}
			if (this.dirX == 0 && this.dirY > 0) {
				this.setFrame(2);
			} else if (this.dirX == 0 && this.dirY < 0) {
				this.setFrame(6);
			} else if (this.dirY == 0 && this.dirX > 0) {
				this.setFrame(4);
			} else if (this.dirY == 0 && this.dirX < 0) {
				this.setFrame(0);
			} else if (this.dirX != 0 && this.dirY != 0) {
				// Both axes are nonzero here, so the divisor is never zero. slope is the
				// horizontal distance divided by the vertical distance.
				this.slope = (float) Math.abs(this.getX() - this.targetX) / (float) Math.abs(this.getY() - this.targetY);
				if (this.dirX > 0 && this.dirY > 0) {
					// 2.414 and 0.414 are about tan 67.5° and tan 22.5°, so each diagonal quadrant
					// splits into a mostly horizontal, a diagonal and a mostly vertical frame.
					if (this.slope >= 2.414) this.setFrame(0);
					else if (this.slope < 2.414 && this.slope >= 0.414) this.setFrame(7);
					else if (this.slope >= 0.0F) this.setFrame(6);
				} else if (this.dirX < 0 && this.dirY > 0) {
					if (this.slope >= 2.414) this.setFrame(4);
					else if (this.slope < 2.414 && this.slope >= 0.414) this.setFrame(5);
					else if (this.slope >= 0.0F) this.setFrame(6);
				} else if (this.dirX < 0 && this.dirY < 0) {
					if (this.slope >= 2.414) this.setFrame(4);
					else if (this.slope < 2.414 && this.slope >= 0.414) this.setFrame(3);
					else if (this.slope >= 0.0F) this.setFrame(2);
				} else if (this.dirX > 0 && this.dirY < 0) {
					if (this.slope >= 2.414) this.setFrame(0);
					else if (this.slope < 2.414 && this.slope >= 0.414) this.setFrame(1);
					else if (this.slope >= 0.0F) this.setFrame(2);
				}
			}
		}
	}

	// 帧更新方法 处理飞行到达后的爆炸效果
	public final void update() {
		if (this.isVisible()) {
			if (!this.arrived) moveTowardTarget();
			if (!this.arrived) return;
			// Phase 0 runs once per flight. It switches to the explosion image, centres it on the
			// target and damages every alive enemy with moveType 2 whose box meets this sprite's.
			if (this.hitPhase == 0) {
				this.hitPhase++;
				if (this.element == 1) {
					this.setImage(AppState.fireExpImage, 55, 51);
				} else {
					this.setImage(AppState.stoneExpImage, 55, 37);
				}
				this.setPosition(
						this.targetX - this.getWidth() / 2,
						this.targetY - this.getHeight() / 2
				);
				for (int i = 0; i < AppState.enemies.size(); i++) {
					Enemy enemy = (Enemy) AppState.enemies.elementAt(i);
					if (enemy.alive && enemy.moveType == 2
							&& enemy.collidesWith(this, false)) {
						enemy.applyAttack(
								this.damage, this.elementDamage, this.element,
								this.effect, this.effectPower, this.effectTicks, false
						);
					}
				}
				return;
			}
			// On later ticks, once nextFrame wraps back to frame 0, the sprite is hidden and
			// hitPhase is reset.
			this.nextFrame();
			if (this.getFrame() == 0) {
				this.setVisible(false);
				this.hitPhase = 0;
			}
		}
	}

	// 向目标移动（在update方法中被调用）
	private void moveTowardTarget() {
		// The steps are reset on each call. The larger axis moves up to 10 pixels, and the other
		// is scaled from it by integer division.
		this.stepX = 10;
		this.stepY = 10;
		this.dirX = (this.targetX > this.getX()) ? 1 : ((this.targetX < this.getX()) ? -1 : 0);
		this.dirY = (this.targetY > this.getY()) ? 1 : ((this.targetY < this.getY()) ? -1 : 0);
		if (this.dirX == 0 && this.dirY == 0) {
			this.arrived = true;
			return;
		}
		// Example from (0,0) to target (25,10): x is larger, so the steps are 10 and 10*10/25=4 to
		// (10,4), then 10 and 4 to (20,8). The last steps are the remaining 5 and 5*2/5=2, which
		// land exactly on (25,10).
		if (Math.abs(this.targetX - this.getX()) > Math.abs(this.targetY - this.getY())) {
			if (Math.abs(this.getX() - this.targetX) <= this.stepX) {
				this.stepX = Math.abs(this.getX() - this.targetX);
			}
			this.stepY = this.stepX * Math.abs(this.getY() - this.targetY) / Math.abs(this.getX() - this.targetX);
		} else {
			// Ties fall into this branch. |dy| is nonzero here because the both-zero case returned
			// earlier, so this division never divides by zero.
			if (Math.abs(this.getY() - this.targetY) <= this.stepY) {
				this.stepY = Math.abs(this.getY() - this.targetY);
			}
			this.stepX = this.stepY * Math.abs(this.getX() - this.targetX) / Math.abs(this.getY() - this.targetY);
		}
		this.move(this.dirX * this.stepX, this.dirY * this.stepY);
		// Arrival needs an exact match, which works because the final step is clipped to the
		// remaining distance.
		if (this.getX() == this.targetX && this.getY() == this.targetY) {
			this.arrived = true;
		}
	}
}
