package unnamed;

/**
 * 주변을 임의로 떠도는 스프라이트입니다.
 * 공격 모드가 아니면 닿은 적에게 피해를 주고, 공격 모드에서는 닿은 타워를 제거합니다.
 * 목표 지점을 다섯 번 바꾼 뒤에는 사라집니다.
 */
public final class WanderingEnemy extends GameSprite implements Ticker {
	private boolean attacking = false; /* starts targeting towers instead of enemies */
	private int patrolSteps = 0; /* completed patrol steps before despawn */
	private int targetX = 0; /* chosen patrol point */
	private int targetY = 0; /* chosen patrol point */
	private int stepX = 4; /* X normalised movement increment */
	private int stepY = 4; /* Y normalised movement increment */
	private int dirX = 1; /* X direction sign */
	private int dirY = 1; /* Y direction sign */

	/**
	 * 종류, 스폰 위치와 공격 모드를 받아 만듭니다.
	 */
	public WanderingEnemy(int delay, int spawnX, int spawnY, boolean attacking) {
		super(AppState.skillWindImage, 26, 47); /* cell size for the wander sprite (width, height) */
		this.state = delay;
		this.attacking = attacking;
		setPosition(spawnX, spawnY);
		// The hit area is wider than the 26 px frame and starts 10 px left of it.
		defineCollisionRectangle(-10, 20, 46, 40);

		targetX = AppState.random.nextInt(60) - 30; // 목표 지점을 임의로 정함
		targetY = AppState.random.nextInt(60) - 30;

		// Offsets from −30..29 are pushed 20 px outward, so each axis moves at least 20 px. For
		// example, 5 becomes 25, and 0 becomes −20.
		targetX = (targetX > 0) ? targetX + 20 : targetX - 20;
		targetY = (targetY > 0) ? targetY + 20 : targetY - 20;

		targetX += getX();
		targetY += getY();

		this.state = 0; // 프레임 카운터 초기화

	}

	/**
	 * 애니메이션과 이동을 진행하고,
	 * 공격 모드에 따라 닿은 적에게 피해를 주거나 닿은 타워를 제거합니다.
	 *
	 * 목표 지점을 다섯 번 바꾸면 보이지 않게 됩니다.
	 */
	public final void update() {
		if (!isVisible())
			return;

		// patrolSteps counts target changes. After five, the sprite hides, and the isVisible check
		// ends all later updates.
		if (patrolSteps >= 5) {
			setVisible(false);
			return;
		}

		nextFrame();
		this.state++;

		if (attacking == false) {
			// Damage applies on every tick while an enemy overlaps, not once per contact.
			for (int i = 0; i < AppState.enemies.size(); i++) {
				Enemy e = (Enemy) AppState.enemies.elementAt(i);
				if (e.alive) {
					if (e.collidesWith(this, false)) {
						e.applyAttack(
								AppState.skillData[2][1],
								AppState.skillData[2][2],
								AppState.skillData[2][3],
								AppState.skillData[2][4],
								AppState.skillData[2][5],
								AppState.skillData[2][6],
								false);
					}
				}
			}
		} else {
			for (int i = 0; i < AppState.towers.size(); i++) {
				if (this.collidesWith((Unit) AppState.towers.elementAt(i), false)) {
					AppState.towers.removeElementAt(i);
					// Steps back so the tower shifted into slot i is still checked.
					i--;
					GameScreen.recheckCursor = true;
				}
			}
		}

		// 이동 연산
		stepX = 4;
		stepY = 4;

		dirX = (targetX > getX()) ? 1 : (targetX < getX()) ? -1 : 0; // 가속도의
		dirY = (targetY > getY()) ? 1 : (targetY < getY()) ? -1 : 0; // 방향 정하기

		// Sitting exactly on the target picks a new one without moving this tick.
		if (dirX == 0 && dirY == 0) { // 가속도의 방향값이 정해지지 않았으면 타겟 갱신
			targetX = AppState.random.nextInt(60) - 30; // 목표 지점을 임의로 정함
			targetY = AppState.random.nextInt(60) - 30;

			targetX = (targetX > 0) ? targetX + 20 : targetX - 20;
			targetY = (targetY > 0) ? targetY + 20 : targetY - 20;

			targetX += getX();
			targetY += getY();

			patrolSteps++;
			this.state = 0;
			return;
		}

		// The longer axis moves up to 4 px and the other is scaled by the ratio, rounding down.
		// For example, dx 40 and dy 10 give steps of 4 and 1. The divisor is the longer distance,
		// which is never zero here.
		if (Math.abs(targetX - getX()) > Math.abs(targetY - getY())) { // x축이 y축보다 멀면
			stepX = (Math.abs(getX() - targetX) <= stepX) ? Math.abs(getX() - targetX) : stepX; // X부터 정하고 계산
																								// 넘으면 계산 끝낸다
			stepY = stepX * Math.abs(getY() - targetY) / Math.abs(getX() - targetX); // 각 변의 길이 Y / X 만큼 맞춰서
																					// Y도 이동
		} else {
			stepY = (Math.abs(getY() - targetY) <= stepY) ? Math.abs(getY() - targetY) : stepY; // Y부터 정하고 계산
																								// 넘으면 계산 끝낸다
			stepX = stepY * Math.abs(getX() - targetX) / Math.abs(getY() - targetY);
		}

		move(dirX * stepX, dirY * stepY); // 목표 쪽으로 이동

		if (Math.abs(targetX - getX()) < 10 && Math.abs(targetY - getY()) < 10) { // 타겟 도달?

			// The new target is within ±50 px and is not pushed outward. It can equal the current
			// spot, which makes the next tick retarget again.
			targetX = AppState.random.nextInt(101) - 50 + getX(); // 새 목표 지점
			targetY = AppState.random.nextInt(101) - 50 + getY();
			patrolSteps++;
			this.state = 0;
			return;
		}

		// state counts ticks since the last retarget, so after 8 ticks without arriving, a new
		// target is chosen.
		if (this.state > 7) {
			targetX = AppState.random.nextInt(60) - 30; // 목표 지점 갱신
			targetY = AppState.random.nextInt(60) - 30;

			targetX = (targetX > 0) ? targetX + 20 : targetX - 20;
			targetY = (targetY > 0) ? targetY + 20 : targetY - 20;

			targetX += getX();
			targetY += getY();

			patrolSteps++;
			this.state = 0;
			return;
		}

	}
}
