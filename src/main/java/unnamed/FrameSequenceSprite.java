package unnamed;

// 序列帧技能图标精灵类
public final class FrameSequenceSprite extends Unit {

	// 构造函数 创建序列帧精灵
	public FrameSequenceSprite(int initX, int initY) {
		super(GameData.frameImage, 32, 34, initX, initY);
		this.kind = 4;
		this.setFrame(this.kind * 3);
		this.mode = 1;
		this.level = 1;
		this.baseRange = GameData.frameData[this.kind][this.level - 1][0];
		this.baseInterval = GameData.frameData[this.kind][this.level - 1][1];
		this.baseAttack = GameData.frameData[this.kind][this.level - 1][2];
		this.baseDefense = GameData.frameData[this.kind][this.level - 1][3];
		this.baseHealth = GameData.frameData[this.kind][this.level - 1][4];
		this.baseSplash = GameData.frameData[this.kind][this.level - 1][5];
		this.baseCost = GameData.frameData[this.kind][this.level - 1][6];
		this.baseGold = GameData.frameData[this.kind][this.level - 1][7];
		this.baseMaxTargets = GameData.frameData[this.kind][this.level - 1][8];
		applyBaseStats();
	}

	// 升级序列帧精灵
	public final void upgrade() {
		if (this.level < GameData.frameData[this.kind].length) {
			this.level++;
			this.baseRange = GameData.frameData[this.kind][this.level - 1][0];
			this.baseInterval = GameData.frameData[this.kind][this.level - 1][1];
			this.baseAttack = GameData.frameData[this.kind][this.level - 1][2];
			this.baseDefense = GameData.frameData[this.kind][this.level - 1][3];
			this.baseHealth = GameData.frameData[this.kind][this.level - 1][4];
			this.baseSplash = GameData.frameData[this.kind][this.level - 1][5];
			this.baseCost = GameData.frameData[this.kind][this.level - 1][6];
			this.baseGold = GameData.frameData[this.kind][this.level - 1][7];
			this.baseMaxTargets = GameData.frameData[this.kind][this.level - 1][8];
			applyBaseStats();
		}
	}
}
