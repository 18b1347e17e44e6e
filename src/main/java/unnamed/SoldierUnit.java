package unnamed;

public final class SoldierUnit extends Unit {
	
	public SoldierUnit(int xpos, int ypos) {
		
		super(GameData.towerImage, 32, 34, xpos, ypos);
		
		kind = 0;
		
		setFrame(kind * 3);
			
		//set projectile mode
		mode = 1;
		
		//only start level 1 anyway
		level = 1;
		
		//apply unit's base stats
		baseRange = GameData.towerStats[kind][level - 1][0];
		baseInterval = GameData.towerStats[kind][level - 1][1];
		baseAttack = GameData.towerStats[kind][level - 1][2];
		baseDefense = GameData.towerStats[kind][level - 1][3];
		baseHealth = GameData.towerStats[kind][level - 1][4];
		baseSplash = GameData.towerStats[kind][level - 1][5];
		baseCost = GameData.towerStats[kind][level - 1][6];
		baseGold = GameData.towerStats[kind][level - 1][7];
		baseMaxTargets = GameData.towerStats[kind][level - 1][8];
		
		applyBaseStats();
	}
	
	public final void upgrade() {
		
		//upgrade this if not yet fully upgraded
		if(level < GameData.towerStats[kind].length) {
			
			++level;
			
			//apply unit's base stats
			baseRange = GameData.towerStats[kind][level - 1][0];
			baseInterval = GameData.towerStats[kind][level - 1][1];
			baseAttack = GameData.towerStats[kind][level - 1][2];
			baseDefense = GameData.towerStats[kind][level - 1][3];
			baseHealth = GameData.towerStats[kind][level - 1][4];
			baseSplash = GameData.towerStats[kind][level - 1][5];
			baseCost = GameData.towerStats[kind][level - 1][6];
			baseGold = GameData.towerStats[kind][level - 1][7];
			baseMaxTargets = GameData.towerStats[kind][level - 1][8];
			
			applyBaseStats();
		}
	}
}
