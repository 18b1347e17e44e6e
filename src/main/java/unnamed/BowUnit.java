/*
 * Builds the tower unit of kind 6, taking its stats from the shared tower stats table, where row
 * kind holds one entry per level with nine values. The constructor and upgrade copy one entry into
 * the base fields, and applyBaseStats then copies those into the live stats that Unit's update
 * uses to pick targets and fire.
 */
package unnamed;

public final class BowUnit extends Unit {
	
	public BowUnit(int xpos, int ypos) {
		
		super(AppState.towerImage, 32, 34, xpos, ypos);
		
		kind = 6;
		
		// Frame kind * 3 is the idle frame, here 18; Unit's firing code switches to kind * 3 + 1
		// and kind * 3 + 2 during an attack.
		setFrame(kind * 3);
		
		//set projectile targeting mode
		mode = 1;
		
		//only start level 1 anyway
		level = 1;
		
		//apply unit's base stats
		baseRange = AppState.towerStats[kind][level - 1][0];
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
	
	public final void upgrade() {
		
		//upgrade this if not yet fully upgraded
		if(level < AppState.towerStats[kind].length) {
			
			// Stops once level equals the number of level entries, so later calls leave the unit
			// as it is; levels count from 1, hence the level - 1 index.
			++level;
			
			//apply unit's base stats
			baseRange = AppState.towerStats[kind][level - 1][0];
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
