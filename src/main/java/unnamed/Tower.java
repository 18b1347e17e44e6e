package unnamed;

/** tower
 */

public final class Tower extends Unit {

    public Tower(int x, int y) {
        super(GameData.unitImage, 32, 34, x, y);
        kind = 9;//tower's index
        this.setFrame(kind * 3);
        mode = 1;
        level = 1;
        baseRange = -1;
        baseInterval = GameData.unitStats[kind][level - 1][1];
        baseAttack = GameData.unitStats[kind][level - 1][2];
        baseDefense = GameData.unitStats[kind][level - 1][3];
        baseHealth = GameData.unitStats[kind][level - 1][4];
        baseSplash = GameData.unitStats[kind][level - 1][5];
        baseCost = GameData.unitStats[kind][level - 1][6];
        baseGold = GameData.unitStats[kind][level - 1][7];
        baseMaxTargets = GameData.unitStats[kind][level - 1][8];
        applyBaseStats();
    }

    //upgrade the tower!
    public final void upgrade() {
        if (level < GameData.unitStats[kind].length) {
            level++;
            applyBaseStats();
        }
    }
}
