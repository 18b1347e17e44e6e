package unnamed;

public final class AnimatedSprite extends Unit {
	
	public AnimatedSprite(int x, int y) {
		super(GameData.towerImage, 32, 34, x, y);
		kind = 1;
		setFrame(3 * kind);	
		mode=0;		
		targetGroup = 2;
		level=1;
		//繼承方法，落實參數。
		baseRange=GameData.towerLevels[kind][level-1][0];
		baseInterval=GameData.towerLevels[kind][level-1][1];		
		baseAttack=GameData.towerLevels[kind][level-1][2];		
		baseDefense=GameData.towerLevels[kind][level-1][3];
		baseHealth=GameData.towerLevels[kind][level-1][4];
		baseSplash=GameData.towerLevels[kind][level-1][5];
		baseCost=GameData.towerLevels[kind][level-1][6];
		baseGold=GameData.towerLevels[kind][level-1][7];
		baseMaxTargets=GameData.towerLevels[kind][level-1][8];
		applyBaseStats();
	}
	
	public final void upgrade() {
		if(level < GameData.towerLevels[kind].length){
			++level;
			//繼承方法，落實參數。
			baseRange=GameData.towerLevels[kind][level-1][0];
			baseInterval=GameData.towerLevels[kind][level-1][1];		
			baseAttack=GameData.towerLevels[kind][level-1][2];		
			baseDefense=GameData.towerLevels[kind][level-1][3];
			baseHealth=GameData.towerLevels[kind][level-1][4];
			baseSplash=GameData.towerLevels[kind][level-1][5];
			baseCost=GameData.towerLevels[kind][level-1][6];
			baseGold=GameData.towerLevels[kind][level-1][7];
			baseMaxTargets=GameData.towerLevels[kind][level-1][8];
			applyBaseStats();
			}
	}
}
