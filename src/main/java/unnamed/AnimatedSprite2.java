package unnamed;

public final class AnimatedSprite2 extends Unit{
	public AnimatedSprite2 (int x, int y) {
		super(GameData.unitImage, 32, 34, x, y);
		this.kind = 2;
		this.setFrame(this.kind * 3);
		this.mode = 1;
		this.targetGroup = 2;
		this.level = 1;
		this.baseRange = GameData.unitStats[this.kind][this.level - 1][0];
		this.baseInterval = GameData.unitStats[this.kind][this.level - 1][1];
		this.baseAttack = GameData.unitStats[this.kind][this.level - 1][2];
		this.baseDefense = GameData.unitStats[this.kind][this.level - 1][3];
		this.baseHealth = GameData.unitStats[this.kind][this.level - 1][4];
		this.baseSplash = GameData.unitStats[this.kind][this.level - 1][5];
		this.baseCost = GameData.unitStats[this.kind][this.level - 1][6];
		this.baseGold = GameData.unitStats[this.kind][this.level - 1][7];
		this.baseMaxTargets = GameData.unitStats[this.kind][this.level - 1][8];
		this.applyBaseStats();
    }
	
	public final void upgrade() {
        if (this.level < GameData.unitStats[this.kind].length) {
            this.level++;
            this.baseRange = GameData.unitStats[this.kind][this.level - 1][0];
            this.baseInterval = GameData.unitStats[this.kind][this.level - 1][1];
            this.baseAttack = GameData.unitStats[this.kind][this.level - 1][2];
            this.baseDefense = GameData.unitStats[this.kind][this.level - 1][3];
            this.baseHealth = GameData.unitStats[this.kind][this.level - 1][4];
            this.baseSplash = GameData.unitStats[this.kind][this.level - 1][5];
            this.baseCost = GameData.unitStats[this.kind][this.level - 1][6];
            this.baseGold = GameData.unitStats[this.kind][this.level - 1][7];
            this.baseMaxTargets = GameData.unitStats[this.kind][this.level - 1][8];
            this.applyBaseStats();
        }
    }
}
