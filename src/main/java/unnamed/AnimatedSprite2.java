/*
 * A tower unit of kind 2. Its base stats are read from row level-1 of AppState.towerStats[2], and
 * applyBaseStats is then called. The constructor starts it at level 1, and each successful upgrade
 * moves it one row down the table.
 */
package unnamed;

public final class AnimatedSprite2 extends Unit{
	public AnimatedSprite2 (int x, int y) {
		super(AppState.towerImage, 32, 34, x, y);
		this.kind = 2;
		// Frame 6 is kind * 3, the first frame for this kind in the tower image.
		this.setFrame(this.kind * 3);
		this.mode = 1;
		this.targetGroup = 2;
		this.level = 1;
		// Each stats row holds nine columns in the same order as the upgrade copy: 0 range, 1
		// interval, 2 attack, 3 element damage, 4 element, 5 effect, 6 effect power, 7 effect
		// ticks, 8 max targets.
		this.baseRange = AppState.towerStats[this.kind][this.level - 1][0];
		this.baseInterval = AppState.towerStats[this.kind][this.level - 1][1];
		this.baseAttack = AppState.towerStats[this.kind][this.level - 1][2];
		this.baseElementDamage = AppState.towerStats[this.kind][this.level - 1][3];
		this.baseElement = AppState.towerStats[this.kind][this.level - 1][4];
		this.baseEffect = AppState.towerStats[this.kind][this.level - 1][5];
		this.baseEffectPower = AppState.towerStats[this.kind][this.level - 1][6];
		this.baseEffectTicks = AppState.towerStats[this.kind][this.level - 1][7];
		this.baseMaxTargets = AppState.towerStats[this.kind][this.level - 1][8];
		this.applyBaseStats();
    }
	
	public final void upgrade() {
        // Levels are 1-based with one row per level, so upgrading stops at the last row: with
        // three rows, a level-3 unit is left unchanged.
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
            // applyBaseStats runs only after all nine base fields hold the new row.
            this.applyBaseStats();
        }
    }
}
