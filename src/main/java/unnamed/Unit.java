package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Base class for towers. The base fields hold table values for the current level. The live fields
 * are used by attacks and adjusted by buffs, always from base.
 */
public abstract class Unit extends Sprite implements Ticker{
	
	//unit type, also selects the unit's animation frames
	public int kind;
	
	//for upgrading
	public int level = 1;
	
	//constant base versions of the stats
	public int baseRange = 0;
	public int baseInterval = 20;
	public int baseAttack = 1;
	public int baseElementDamage = 0;
	public int baseElement = 0;
	public int baseEffect = 2;
	public int baseEffectPower = 50;
	public int baseEffectTicks = 10;
	public int baseMaxTargets = 1;
	
	//projectile style: 1 fires projectiles that follow the target, 0 fires homing projectiles at the target's position
	public int mode = 1;
	
	//attack range (in pixels); 0 for infinite attack range, -1 for no attack at all
	public int range = 0;
	
	//how many tick ups to wait between shots
	public int interval = 20;
	
	//physical and element damage
	public int attack = 1;
	public int elementDamage = 0;
	
	//element of the hit, passed on to the projectiles; 3 and 6 select special projectile types
	public int element = 0;
	
	//effect of the hit
	public int effect = 2;
	
	//effect power
	public int effectPower = 50;
	
	//effect ticks
	public int effectTicks = 10;
	
	//0 to target any enemy, otherwise only enemies with a matching moveType
	public int targetGroup = 0;
	
	//max number of targets
	public int maxTargets = 1;
	public int targetCount = 0;
	
	/**
	 * Keys of enemies held in targets, so one enemy never fills two slots. Clearing a slot must
	 * remove its key and decrement targetCount together.
	 */
	private Hashtable targetedKeys = new Hashtable();
	/**
	 * Created while maxTargets is still 1. The loops use t < maxTargets, so maxTargets must not
	 * exceed this length.
	 */
	public Enemy[] targets = new Enemy[maxTargets];
	
	private int width = 24;
	private int height = 24;
	
	private int lastDistance = 0;
	
	private boolean attacking = false;
	
	private int tick = 0;
	
	//buffs
	public SkillBuff[] buffs = new SkillBuff[5];
	
	public Unit(Image image, int frameWidth, int frameHeight, int xpos, int ypos) {
		
		super(image, frameWidth, frameHeight);
		
		//plant the unit in its initial location
		setPosition(xpos, ypos + height - frameHeight);
		defineCollisionRectangle(0, frameHeight - height, width, height);
	}
	
	public final void applyBaseStats() {
		
		range = baseRange;
		interval = baseInterval;
		attack = baseAttack;
		elementDamage = baseElementDamage;
		element = baseElement;
		effect = baseEffect;
		effectPower = baseEffectPower;
		effectTicks = baseEffectTicks;
		maxTargets = baseMaxTargets;		
	}
	
	//game ticks
	public final void update() {
		
		// A range of -1 disables the unit, and its buffs do not count down either.
		if(range == -1) {
			return;
		}
		
		//errors while ticking the buffs are ignored
		try {
			// Buffs tick first, so an expired buff already affects this update.
			tickBuffs();
		}catch(Exception e) {}
		
		if(targetCount < maxTargets) {
			acquireTargets();
		}
		
		if(targetCount > 0) {
			fireAtTargets();
		}
	}
	
	public final void acquireTargets() {
		
		//acquire targets
		//find the next available enemy target and set it as
		//the target for this tower's projectile
		for(int i = 0; i < AppState.enemies.size(); i++) {
			
			Enemy e = (Enemy)AppState.enemies.elementAt(i);
			
			//check the group
			if(targetGroup == 0 || targetGroup == e.moveType) {
			
				//if the enemy is on the map, visible and alive,
				//has no effect in slot 10
				//and isn't already a target of this tower
				if(e.isVisible() && e.alive && e.debuffs[10] == null && 
				   !targetedKeys.containsKey(AppState.enemyKeys[e.monsterId])) {
				
					//if the unit has infinite range
					if(range == 0) {
						
						for(int t = 0; t < maxTargets; t++) {
							
							if(targets[t] == null) {
								targets[t] = e;
								++targetCount;
								targetedKeys.put(AppState.enemyKeys[e.monsterId], AppState.enemyKeys[e.monsterId]);
								break;
							}
						}
						
					//otherwise, the unit has restrained range
					}else {
						
						//is the enemy in range?
						lastDistance = (int)Math.sqrt(((getX() + getWidth() / 2) - e.centerX) * ((getX() + getWidth() / 2) - e.centerX) +
													((getY() + getHeight() / 2) - e.centerY) * ((getY() + getHeight() / 2) - e.centerY));						
						if(lastDistance <= range) {
							
							for(int t = 0; t < maxTargets; t++) {
								
								if(targets[t] == null) {
									targets[t] = e;
									++targetCount;
									targetedKeys.put(AppState.enemyKeys[e.monsterId], AppState.enemyKeys[e.monsterId]);
									break;
								}
							}	
						}
					}
				
				}

				//only get as many targets as this tower will allow
				if(targetCount >= maxTargets) {
					break;
				}
			}
		}		
	}
	
	public final void fireAtTargets() {
		
		//tower attack
		//if it's time to fire the tower's weapon, go ahead and fire it
		//at its current target
		if((tick % interval) == 0) {	

			for(int t = 0; t < maxTargets; t++) {
				
				if(targets[t] == null) {
					continue;
				}
	
				if(targets[t] != null) {
					
					//drop a target that is outside this unit's target group
					if(targetGroup != 0 && targetGroup != targets[t].moveType) {
						targetedKeys.remove(AppState.enemyKeys[targets[t].monsterId]);
						--targetCount;
						targets[t] = null;		
						// Returning skips the remaining slots and the tick update, so the next
						// update tries to fire again.
						return;						
					}					
					
					//has the enemy died?
					//is it invisible?
					//does it have an effect in slot 10?
					if(!targets[t].alive || !targets[t].isVisible() || 
					    targets[t].debuffs[10] != null) {
						//then set the target to null
						//so that a new target can be acquired in the future
			  			targetedKeys.remove(AppState.enemyKeys[targets[t].monsterId]);
			  			--targetCount;
						targets[t] = null;
						return;
					}
					
					//if it's an infinite range tower, then target persists even if the enemy
					//moves out of (infinite) range
					if(range != 0) {
						
						//otherwise the tower has finite range, so get rid of the target if the enemy
						//is out of range
						lastDistance = (int)Math.sqrt( ((getX() + getWidth() / 2) - targets[t].centerX) * ((getX() + getWidth() / 2) - targets[t].centerX) + 
					  				 ((getY() + getHeight() / 2) - targets[t].centerY) * ((getY() + getHeight() / 2) - targets[t].centerY) );
						if(lastDistance > range) {
							targetedKeys.remove(AppState.enemyKeys[targets[t].monsterId]);
							--targetCount;
							targets[t] = null;
							return;
						}
					}
					
					Sprite projectile;
					
					//if the unit is a target-tracking unit, then go ahead and fire the tracking projectile
					if(mode == 1) {
			
						if(element == 3) {
							projectile = new HitEffectSprite(targets[t], attack, elementDamage, element, effect, effectPower, effectTicks);
												
						}else if( element == 6 ) {
							
							projectile = 
							new ShotEffect(targets[t], getX() + 11, getY() + 3, 
							attack, elementDamage, element, effect, effectPower, effectTicks);
							
						}else {
							projectile = 
							new Chaser(targets[t], getX(), getY(), 
							attack, elementDamage, element, effect, effectPower, effectTicks);
						}
						
						AppState.effects.addElement(projectile);
					
					//otherwise fire a homing projectile at the target's current position
					}else if(mode == 0) {
						projectile = 
						new HomingSprite(targets[t].getX(), targets[t].getY(), 
						getX() + 11, getY(), attack, elementDamage, element, effect, effectPower, effectTicks, 30);
						
						AppState.effects.addElement(projectile);
					}
					
					//play the attack animation
					setFrame(kind * 3 + 1);
					attacking = true;
					
					//is the target enemy dead?
					if(!targets[t].alive) {
						targetedKeys.remove(AppState.enemyKeys[targets[t].monsterId]);
						--targetCount;
						targets[t] = null;
					}
				}
			}
			
			tick = 0;
		
		//no shots; is it time to release the attack animation?
		}else {
			if(attacking) {
				setFrame(kind * 3 + 2);
				attacking = false;
				
			//if it's not attacking, then change the animation back to the tower in its idle state
			}else if( getFrame() != kind * 3) {
				setFrame(kind * 3);
			}
		}
		
		++tick;		
	}
	
	public abstract void upgrade();
	
	public final void applyBuff(int type, int value, int time) {
		
		//the new buff is applied if there's no buff of this type yet
		//or if its value is greater than the current one's
		if(buffs[type] == null || 
		  (buffs[type] != null && value > buffs[type].power) ) {
			buffs[type] = new SkillBuff(type, value, time);
		}else {
			return;
		}		
		
		// Values are percentages of base, truncated: baseAttack 10 with value 50 gives 15 for type
		// 0 and 5 for type 2. Types 0/2 and 1/3 cancel each other.
		switch(type) {

			case 0:				
				buffs[2] = null;
				
				//then apply the buff
				attack = baseAttack + (baseAttack * value) / 100;
				elementDamage = baseElementDamage + (baseElementDamage * value) / 100;
			break;
			
			case 2:				
				buffs[0] = null;
				
				//then apply the buff
				attack = baseAttack - (baseAttack * value) / 100;
				elementDamage = baseElementDamage - (baseElementDamage * value) / 100;
			break;
			
			case 3:				
				buffs[1] = null;
				
				//then apply the buff
				range = baseRange - (baseRange * value) / 100;
			break;
			
			case 1:				
				buffs[3] = null;
				
				//then apply the buff
				range = baseRange + (baseRange * value) / 100;
			break;
			
			case 4:
				// A larger interval fires more slowly: baseInterval 20 with value 50 gives 30.
				interval = baseInterval + (baseInterval * value) / 100;
			break;
		}
	}
	
	public final void tickBuffs() {
		
		// Slot i holds the buff of type i, since applyBuff stores each buff at its type.
		for(int i = 0; i < buffs.length; i++) {
			
			//no buff in this slot
			if(buffs[i] == null) {
				continue;
			}
			
			//skill buff effects
			switch(buffs[i].type) {
				
				//the buff is over, so erase it
				case 0:
					if(buffs[i].remaining <= 0) {
						attack = baseAttack;
						elementDamage = baseElementDamage;
						buffs[i] = null;
					
					}else {					
						buffs[i].update();					
					}
				break;
		
				case 2:
					if(buffs[i].remaining <= 0) {
						attack = baseAttack;
						elementDamage = baseElementDamage;
						buffs[i] = null;
						GameScreen.recheckCursor = true;
					}else {
						buffs[i].update();
					}
				break;
			
				case 1:
					if(buffs[i].remaining <= 0) {
						range = baseRange;
						buffs[i] = null;
						GameScreen.recheckCursor = true;
					}else {					
						buffs[i].update();					
					}
				break;
		
				case 3:
					if(buffs[i].remaining <= 0) {
						range = baseRange;
						buffs[i] = null;
						GameScreen.recheckCursor = true;
					}else {
						buffs[i].update();
					}
				break;

				case 4:
					if(buffs[i].remaining <= 0) {
						interval = baseInterval;
						buffs[i] = null;
						GameScreen.recheckCursor = true;
					}else {	
						buffs[i].update();
					}
				break;
			}
			
		}
	}
}
