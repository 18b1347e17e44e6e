/*
 * Tower of kind 3 whose base stats come from row level minus 1 of AppState.towerStats[3], one
 * column per base field, with applyBaseStats called after each full load. The constructor starts
 * at level 1 and upgrade moves one row down the table until its last row, leaving the tower
 * unchanged after that.
 */
package unnamed;

public final class SlowTower extends Unit {
    public SlowTower(int x, int y) {
        // Tower sheet cells are 32 by 34; frame kind times 3 selects frame 9 here.
        super(AppState.towerImage, 32, 34, x, y);
        super.kind = 3;
        super.setFrame(super.kind * 3);
        super.mode = 0;
        super.targetGroup = 2;
        super.level = 1;
        // Level 1 reads row 0; columns 0 to 8 map in this order to range, interval, attack,
        // element damage, element, effect, effect power, effect ticks and max targets.
        super.baseRange = AppState.towerStats[super.kind][super.level - 1][0];
        super.baseInterval = AppState.towerStats[super.kind][super.level - 1][1];
        super.baseAttack = AppState.towerStats[super.kind][super.level - 1][2];
        super.baseElementDamage = AppState.towerStats[super.kind][super.level - 1][3];
        super.baseElement = AppState.towerStats[super.kind][super.level - 1][4];
        super.baseEffect = AppState.towerStats[super.kind][super.level - 1][5];
        super.baseEffectPower = AppState.towerStats[super.kind][super.level - 1][6];
        super.baseEffectTicks = AppState.towerStats[super.kind][super.level - 1][7];
        super.baseMaxTargets = AppState.towerStats[super.kind][super.level - 1][8];
        // Called only after all nine base fields are set, so it sees one consistent row.
        super.applyBaseStats();
    }

    public final void upgrade() {
        // Acts only while level is below the row count: with three rows, a level 3 tower stays
        // unchanged.
        if (super.level < AppState.towerStats[super.kind].length) {
            ++super.level;
            super.baseRange = AppState.towerStats[super.kind][super.level - 1][0];
            super.baseInterval = AppState.towerStats[super.kind][super.level - 1][1];
            super.baseAttack = AppState.towerStats[super.kind][super.level - 1][2];
            super.baseElementDamage = AppState.towerStats[super.kind][super.level - 1][3];
            super.baseElement = AppState.towerStats[super.kind][super.level - 1][4];
            super.baseEffect = AppState.towerStats[super.kind][super.level - 1][5];
            super.baseEffectPower = AppState.towerStats[super.kind][super.level - 1][6];
            super.baseEffectTicks = AppState.towerStats[super.kind][super.level - 1][7];
            super.baseMaxTargets = AppState.towerStats[super.kind][super.level - 1][8];
            super.applyBaseStats();
        }
    }
}
