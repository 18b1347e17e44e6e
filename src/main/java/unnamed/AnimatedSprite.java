/*
 * Builds a kind-1 tower unit whose nine base stats come from AppState.towerStats, one row per
 * level, and lets it level up until the rows for its kind run out. Each load ends with
 * applyBaseStats, after every base field has been set.
 */
package unnamed;

public final class AnimatedSprite extends Unit {
	
	public AnimatedSprite(int x, int y) {
		super(AppState.towerImage, 32, 34, x, y);
		kind = 1;
		// Frame index is three times the kind, so kind 1 starts on frame 3.
		setFrame(3 * kind);	
		mode=0;		
		targetGroup = 2;
		level=1;
		//繼承方法，落實參數。
		baseRange=AppState.towerStats[kind][level-1][0];
		baseInterval=AppState.towerStats[kind][level-1][1];		
		baseAttack=AppState.towerStats[kind][level-1][2];		
		baseElementDamage=AppState.towerStats[kind][level-1][3];
		baseElement=AppState.towerStats[kind][level-1][4];
		baseEffect=AppState.towerStats[kind][level-1][5];
		baseEffectPower=AppState.towerStats[kind][level-1][6];
		baseEffectTicks=AppState.towerStats[kind][level-1][7];
		baseMaxTargets=AppState.towerStats[kind][level-1][8];
		applyBaseStats();
	}
	
	public final void upgrade() {
		// Row level-1 is read, so upgrade stops once level equals the row count; at the top level
		// further calls change nothing.
		if(level < AppState.towerStats[kind].length){
			++level;
			//繼承方法，落實參數。
			baseRange=AppState.towerStats[kind][level-1][0];
			baseInterval=AppState.towerStats[kind][level-1][1];		
			baseAttack=AppState.towerStats[kind][level-1][2];		
			baseElementDamage=AppState.towerStats[kind][level-1][3];
			baseElement=AppState.towerStats[kind][level-1][4];
			baseEffect=AppState.towerStats[kind][level-1][5];
			baseEffectPower=AppState.towerStats[kind][level-1][6];
			baseEffectTicks=AppState.towerStats[kind][level-1][7];
			baseMaxTargets=AppState.towerStats[kind][level-1][8];
			applyBaseStats();
			}
	}
}
