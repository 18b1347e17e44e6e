/*
 * An enemy whose image, frame size, stats and resistances come from one row of AppState.mobData,
 * with health, resistances and reward scaled by wave on level 8. applyAttack passes each hit to
 * receiveDamage and tallies the health lost. If the enemy survives, it follows the row's action
 * code: once a threshold is crossed it grants itself a buff and, for most codes, swaps to an
 * alternate image and sets actionPending. tick, called separately, restores the normal image once
 * the debuffs slot that gated the swap is null again. playAnimation picks frame sequences by a
 * direction code.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class CharacterSprite extends Enemy{
	
	/**
	 * Last code passed to playAnimation. It starts at 0, so a first call with 0 only advances the
	 * default sequence and never installs frameSequences[3].
	 */
	private int currentSequence=0;
	/**
	 * playAnimation maps codes to rows: 0 to the single frame 9, 1 to row 1, 2 to row 0, and 3 and
	 * 4 to row 2, with 4 mirrored.
	 */
	private int[][] frameSequences={
	new int[] {0,1,2},
	new int[] {3,4,5},
	new int[] {6,7,8},
	new int[] {9},
	};
	/**
	 * Reaction code from column 11 of the mob row. -1 means none, and 0 to 8 select branches in
	 * applyAttack and tick.
	 */
	private int action=-1;
	/**
	 * Set when applyAttack swaps to the alternate image. tick clears it after restoring the normal
	 * image, so the restore happens only once.
	 */
	private boolean actionPending=false;
	/*每个object分别保存自己的索引位置，此索引不会改变。*/
	private int dataIndex;
	/**
	 * Snapshot of health taken just before receiveDamage, used to measure the drop.
	 */
	private int healthBefore=0;
	/**
	 * Running total of health lost across hits. Only action 6 compares it with a threshold and
	 * resets it.
	 */
	private int accumulatedDamage=0;
	
	public CharacterSprite(int monsterId,int pathId,int index,int[][][] paths) {
		// Column 12 of the mob row is a one-based image number. Minus one, it indexes mobImages
		// and mobFrames, whose entries give frame width and height.
		super(AppState.mobImages[AppState.mobData[index][12]-1], 
				AppState.mobFrames[AppState.mobData[index][12]-1][0], AppState.mobFrames[AppState.mobData[index][12]-1][1],
										12, 12, pathId, paths);
		super.monsterId = monsterId;
		// The collision box extends 10 pixels past each edge of the frame, so hits register
		// slightly outside the drawn sprite.
		defineCollisionRectangle(0 - 10, 0 - 10, getWidth() + 20, getHeight() + 20);
		/*载入基础属性*/
		dataIndex=index;
		// Columns 0 to 10 give move type, speed, max health, resistances and reward. Columns 8 and
		// 9 fill resistance5 and resistance4, in that order.
		baseMoveType=AppState.mobData[index][0];
		baseSpeed=AppState.mobData[index][1];
		maxHealth=AppState.mobData[index][2];	
		resistance6=AppState.mobData[index][3];
		unusedCount=0;			
		resistance0=AppState.mobData[index][4];			
		resistance1=AppState.mobData[index][5]; 			
		resistance2=AppState.mobData[index][6]; 				
		resistance3=AppState.mobData[index][7]; 			
		resistance5=AppState.mobData[index][8]; 				
		resistance4=AppState.mobData[index][9]; 		
		reward=AppState.mobData[index][10];
		// On level 8, health and every resistance not equal to -1 are multiplied by
		// (wave+waveOffset) before halving. For example, health 100 at a wave sum of 5 becomes
		// 500/2 = 250, and the reward gains 5/5 = 1.
		if(AppState.level==8){
			maxHealth=maxHealth * (AppState.wave+AppState.waveOffset)/2;	
			resistance6=resistance6!=-1 ? resistance6 * (AppState.wave+AppState.waveOffset)/2 : resistance6;
			unusedCount=0; 			
			resistance0=resistance0!=-1 ? resistance0 * (AppState.wave+AppState.waveOffset)/2 : resistance0;			
			resistance1=resistance1!=-1 ? resistance1 * (AppState.wave+AppState.waveOffset)/2 : resistance1; 			
			resistance2=resistance2!=-1 ? resistance2 * (AppState.wave+AppState.waveOffset)/2 : resistance2; 				
			resistance3=resistance3!=-1 ? resistance3 * (AppState.wave+AppState.waveOffset)/2 : resistance3; 			
			resistance5=resistance5!=-1 ? resistance5 * (AppState.wave+AppState.waveOffset)/2 : resistance5; 				
			resistance4=resistance4!=-1 ? resistance4 * (AppState.wave+AppState.waveOffset)/2 : resistance4;
			reward+=(AppState.wave+AppState.waveOffset)/5;
		}
		action=AppState.mobData[index][11];
		initStats();
	}
	
	public final void applyAttack(int damage, int secondaryDamage, int type,
			int buffType, int power, int duration,
			boolean fromSplash) {				
		// The difference is added after the hit lands, so health falling from 80 to 65 adds 15 to
		// accumulatedDamage.
		healthBefore=health;
		receiveDamage(damage, secondaryDamage, type, 
		buffType, power, duration, fromSplash);
		accumulatedDamage+=(healthBefore-health);
		// Reactions run only for a survivor, so a killing blow never grants a buff or swaps the
		// image.
		if(!alive)return;
		/*衍生出的行动引发立刻的动画切换*/
		switch(action){
		case -1:{
			//无行动
			break;
		}
		//血量低于一半且没有效果0时，获得该效果并切换图像。
		case 0:{
			// maxHealth/2 uses integer division: with a max health of 101 the reaction starts
			// below 50. The null check stops the reaction from repeating while that slot is
			// filled.
			if(health<maxHealth/2 && debuffs[0]==null){
				applyBuff(0,50,17);
				// Falls back to mobAltImages[0] when this type has no alternate image.
				this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1]==null?
						AppState.mobAltImages[0]:AppState.mobAltImages[AppState.mobData[dataIndex][12]-1],
						AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
				actionPending=true;
			}
			break;
		}
		//血量低于一半且没有效果4时，获得效果11和效果4并切换图像。
		case 1:{
			if(health<maxHealth/2 && debuffs[4]==null){
				applyBuff(11,50,17);
				applyBuff(4,50,17);
				this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1],
						AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
				actionPending=true;
			}
			break;
		}
		//血量低于一半且没有效果5时，获得该效果。
		case 2:{
			if(health<maxHealth/2 && debuffs[5]==null){
				applyBuff(5,100,10);
			}
			break;
		}	
		//血量低于一半且没有效果3时，获得该效果并切换图像。
		case 3:{
			if(health<maxHealth/2 && debuffs[3]==null){
				applyBuff(3,100,10);
				this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1],
						AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
				actionPending=true;
			}
			break;
		}
		//血量低于一半且没有效果1时，获得该效果并切换图像。
		case 4:{
			if(health<maxHealth/2 && debuffs[1]==null){
				applyBuff(1,100,10);
				this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1],
						AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
				actionPending=true;
			}
			break;
		}
		//血量低于一半且没有效果2时，获得该效果，切换图像并上移11像素。
		case 5:{
			if(health<maxHealth/2 && debuffs[2]==null){
				// Type 25 uses a 25x47 frame and other types use 23x38. The sprite is then lifted
				// 11 pixels, and tick lowers it by the same amount when slot 2 clears.
				applyBuff(2,50,10);
				if(AppState.mobData[dataIndex][12]==25){
					this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1], 25, 47);
				}else{
					this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1], 23, 38);
				}
				actionPending=true;
				this.move(0, -11);
			}
			break;
		}
		/*每累计损失30%的总血量，若没有效果10就获得该效果，然后重新累计。*/
		case 6:{
			if(health<=0)return;
			// The threshold is 30% of max health, for example 300 of 1000. Once it is reached the
			// counter resets even if slot 10 is still filled, so that damage does not carry over.
			if(accumulatedDamage>=maxHealth*3/10){
				if(debuffs[10]==null){
					applyBuff(10,100,30);
					// This case uses a fixed 25x47 frame rather than the mobFrames size, while
					// tick restores the mobFrames size.
					this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1], 25, 47);
					actionPending=true;
				}
				accumulatedDamage=0;
			}
			break;
		}
		/*血量低于一半且没有效果4时，获得该效果。*/
		case 7:{
			if(health < maxHealth/2 && debuffs[4]==null){
				applyBuff(4,100,10);
			}
			break;
		}
		/*血量低于一半且没有效果7时，获得该效果并切换图像。*/
		case 8:{
			if(health < maxHealth/2 && debuffs[7]==null){
				applyBuff(7,1,1);
				this.setImage(AppState.mobAltImages[AppState.mobData[dataIndex][12]-1],
						AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
				actionPending=true;
			}
			break;
		}
		
		}
	}
	
	public final void tick() {		
		// Actions 2 and 7 never swap images, so they have no case here. Each listed case restores
		// mobImages for this type, falling back to mobImages[0] if that entry is null.
		switch(action){
		case -1:{
			//无行动
			break;
		}
		case 0:{		
			if( actionPending ){
				if(debuffs[0]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 8:{		
			if( actionPending ){
				if(debuffs[7]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 6:{
			if( actionPending ){
				if(debuffs[10]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 1:{
			if( actionPending ){
				if(debuffs[4]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 3:{
			if( actionPending ){
				if(debuffs[3]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 4:{
			if( actionPending ){
				if(debuffs[1]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
				}
			}
			break;
		}
		case 5:{
			if( actionPending ){
				if(debuffs[2]==null){
					this.setImage(AppState.mobImages[AppState.mobData[dataIndex][12]-1]==null?
							AppState.mobImages[0]:AppState.mobImages[AppState.mobData[dataIndex][12]-1], 
							AppState.mobFrames[AppState.mobData[dataIndex][12]-1][0], AppState.mobFrames[AppState.mobData[dataIndex][12]-1][1]);
					actionPending=false;
					// Undoes the 11-pixel lift applied in case 5 of applyAttack.
					this.move(0, +11);
				}
			}
			break;
		}
		}
	}
	
	/**
	 * Repeating the previous code advances one frame, while a new code installs its sequence. Code
	 * 3 clears mirroring and code 4 mirrors row 2; codes 0 to 2 keep whatever transform was last
	 * set, and an unlisted code only updates currentSequence.
	 */
	public final void playAnimation(int animation) {
		if(animation ==currentSequence){
			nextFrame();
		}else{
			currentSequence = animation;
			switch(currentSequence){
				case 0:{
					setFrameSequence(frameSequences[3]);
					break;
				}
				case 1:{
					setFrameSequence(frameSequences[1]);
					break;
				}
				case 2:{
					setFrameSequence(frameSequences[0]);
					break;
				}
				case 3:{
					this.setTransform(Sprite.TRANS_NONE);
					setFrameSequence(frameSequences[2]);
					break;
				}
				case 4:{
					setFrameSequence(frameSequences[2]);
					this.setTransform(Sprite.TRANS_MIRROR);
					break;
				}
			}
		}
	}
}
