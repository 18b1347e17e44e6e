/*
 * A fixed unit of kind 9 whose stats come from AppState.towerStats[9][level - 1], columns 1 to 8.
 * The constructor starts it at level 1. upgrade steps one level while rows remain, each time
 * copying the new row into the base fields and calling applyBaseStats to apply them.
 */
package unnamed;

/** tower
 */

public final class Tower extends Unit {

    public Tower(int x, int y) {
        super(AppState.towerImage, 32, 34, x, y);
        kind = 9;//tower's index
        // With kind 9, this selects frame 27 of towerImage.
        this.setFrame(kind * 3);
        mode = 1;
        level = 1;
        baseRange = -1;
        baseInterval = AppState.towerStats[kind][level - 1][1];
        baseAttack = AppState.towerStats[kind][level - 1][2];
        baseElementDamage = AppState.towerStats[kind][level - 1][3];
        baseElement = AppState.towerStats[kind][level - 1][4];
        baseEffect = AppState.towerStats[kind][level - 1][5];
        baseEffectPower = AppState.towerStats[kind][level - 1][6];
        baseEffectTicks = AppState.towerStats[kind][level - 1][7];
        baseMaxTargets = AppState.towerStats[kind][level - 1][8];
        applyBaseStats();
    }

    //upgrade the tower!
    public final void upgrade() {
        // The level is capped at the number of rows for this kind: with three rows, for example, a
        // level-3 tower ignores further upgrade calls.
        if (level < AppState.towerStats[kind].length) {
            level++;
            baseInterval = AppState.towerStats[kind][level - 1][1];
            baseAttack = AppState.towerStats[kind][level - 1][2];
            baseElementDamage = AppState.towerStats[kind][level - 1][3];
            baseElement = AppState.towerStats[kind][level - 1][4];
            baseEffect = AppState.towerStats[kind][level - 1][5];
            baseEffectPower = AppState.towerStats[kind][level - 1][6];
            baseEffectTicks = AppState.towerStats[kind][level - 1][7];
            baseMaxTargets = AppState.towerStats[kind][level - 1][8];
            applyBaseStats();
        }
    }
}
