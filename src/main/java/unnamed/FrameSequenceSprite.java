/*
 * Builds a unit of fixed kind 4 from the tower image and loads its stats from AppState.towerStats.
 * The table is indexed by kind, then level minus one, then nine stat columns. The constructor
 * starts at level 1, and upgrade raises the level and reloads the same nine columns. Both call
 * applyBaseStats only after all base fields are set.
 */
package unnamed;

// 序列帧技能图标精灵类
public final class FrameSequenceSprite extends Unit {

	// 构造函数 创建序列帧精灵
	public FrameSequenceSprite(int initX, int initY) {
		super(AppState.towerImage, 32, 34, initX, initY);
		this.kind = 4;
		// The frame is kind times 3, which gives frame 12 here.
		this.setFrame(this.kind * 3);
		this.mode = 1;
		this.level = 1;
		this.baseRange = AppState.towerStats[this.kind][this.level - 1][0];
		this.baseInterval = AppState.towerStats[this.kind][this.level - 1][1];
		this.baseAttack = AppState.towerStats[this.kind][this.level - 1][2];
		this.baseElementDamage = AppState.towerStats[this.kind][this.level - 1][3];
		this.baseElement = AppState.towerStats[this.kind][this.level - 1][4];
		this.baseEffect = AppState.towerStats[this.kind][this.level - 1][5];
		this.baseEffectPower = AppState.towerStats[this.kind][this.level - 1][6];
		this.baseEffectTicks = AppState.towerStats[this.kind][this.level - 1][7];
		this.baseMaxTargets = AppState.towerStats[this.kind][this.level - 1][8];
		applyBaseStats();
	}

	// 升级序列帧精灵
	public final void upgrade() {
		// The level stops at the number of rows for kind 4: with three rows, level 3 is the last
		// and later calls do nothing.
		if (this.level < AppState.towerStats[this.kind].length) {
			this.level++;
			this.baseRange = AppState.towerStats[this.kind][this.level - 1][0];
			this.baseInterval = AppState.towerStats[this.kind][this.level - 1][1];
			this.baseAttack = AppState.towerStats[this.kind][this.level - 1][2];
			this.baseElementDamage = AppState.towerStats[this.kind][this.level - 1][3];
			this.baseElement = AppState.towerStats[this.kind][this.level - 1][4];
			this.baseEffect = AppState.towerStats[this.kind][this.level - 1][5];
			this.baseEffectPower = AppState.towerStats[this.kind][this.level - 1][6];
			this.baseEffectTicks = AppState.towerStats[this.kind][this.level - 1][7];
			this.baseMaxTargets = AppState.towerStats[this.kind][this.level - 1][8];
			applyBaseStats();
		}
	}
}
