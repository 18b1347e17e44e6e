/*
 * Abstract sprite base for enemies that walk a waypoint path and take typed damage. The game calls
 * update() on each visible enemy. It refreshes the center point and, every third call, runs the
 * countdowns in buffs and debuffs and the subclass tick(). Then updateState() advances the
 * waypoint or plays the death sequence, and walk() moves the sprite toward the current waypoint.
 * Hits enter through receiveDamage, which subtracts the live resistances, may start an entry in
 * buffs and may call triggerEffect to spread damage to colliding enemies in AppState.enemies
 * through applyAttack. applyBuff fills debuffs and changes speed, moveType and the live
 * resistances, which the update passes restore when an entry expires.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public abstract class Enemy extends Sprite implements Ticker
{
	public int monsterId = 0;
	/**
	 * Starting stats. initStats scales maxHealth by chapter and copies it into health.
	 */
	public int maxHealth = 50;
	public int baseSpeed = 2;
	/**
	 * Amount given to the Knife added on death. initStats multiplies it by 3/2 on the normal and
	 * hard chapters, so 10 becomes 15.
	 */
	public int reward = 10;
	
	/**
	 * Per-type amounts passed to the Knife that updateState may add on death, picked by
	 * currentTick % 7 (0 fire through 6 holy).
	 */
	public int fireDrop = 1;
	public int waterDrop = 1;
	public int windDrop = 1;
	public int thunderDrop = 1;
	public int poisonDrop = 1;
	public int iceDrop = 1;	
	public int holyDrop = 1;
	
	/**
	 * Copied into moveType by initStats and restored when debuff type 2 expires.
	 */
	public int baseMoveType = 2;
	
	/**
	 * Base resistances by damage type. resistance6 is subtracted from the first damage argument of
	 * receiveDamage, and resistance0 to resistance5 from secondaryDamage of the matching type.
	 */
	public int resistance6 = 0;
	public int unusedCount = 0;//not used
	public int resistance2 = 0;
	public int resistance0 = 0;
	public int resistance1 = 0;
	public int resistance3 = 0;
	public int resistance5 = 0;
	public int resistance4 = 0;
	
	public int health = 50;
	/**
	 * Whole pixels to move this frame, taken from speed plus the carried remainder. It also sets
	 * the waypoint tolerance of 2 * step.
	 */
	public int step = 2;
	/**
	 * Field initializers run before any subclass constructor body, so this takes the value 2.
	 * initStats copies baseMoveType again later.
	 */
	public int moveType = baseMoveType;
	/**
	 * Live resistances that effects raise or lower. Each is reset to its base counterpart when the
	 * effect that changed it expires.
	 */
	public int currentResistance6 = 0;
	public int currentResistance0 = 0;
	public int currentResistance2 = 0;
	public int currentResistance1 = 0;
	public int currentResistance3 = 0;
	public int currentResistance5 = 0;
	public int currentResistance4 = 0;
	
	/**
	 * Set only by the hit that brings health to zero. It picks the death image and the higher drop
	 * chance. -1 means the killing hit had no type.
	 */
	private int lastHitType = -1;
	public int bottomOffset = 0;
	
	public boolean alive = true;
	/**
	 * Indexed as [pathId][waypoint][0 = x, 1 = y].
	 */
	public int[][][] paths = null;
	/**
	 * Counts updateState calls after death. Drops are rolled at 0 and the sprite is hidden once
	 * the count passes 5.
	 */
	private int deathTimer = 0;
	
	/**
	 * Effects started by incoming hits, indexed by buff type. updateBuffs scans slots 0 to 9.
	 */
	public SkillBuff[] buffs = new SkillBuff[10];
	/**
	 * Effects installed by applyBuff, indexed by type 0 to 11.
	 */
	public SkillBuff[] debuffs = new SkillBuff[12];
	
	public boolean canShoot = true;
	public boolean stunned = false;
	/**
	 * triggerEffect sets an entry to 0 when a combo fires. Its indexes do not match hit types; for
	 * example, a thunder combo on slot 1 writes effectFrames[2].
	 */
	public int[] effectFrames = { -1, -1, -1, -1, -1, -1 };
	
	/**
	 * Copy of the base resistances used for immunity checks. A value of -1 makes receiveDamage
	 * ignore that type. initStats never writes index 7.
	 */
	public int[] resistances = new int[8];
	
	/**
	 * Random offset from AppState.randomOffset. It is added to the spawn position and to every
	 * waypoint target.
	 */
	public int jitterX;
	public int jitterY;
	/**
	 * Starting at 1 makes the first effect pass fall on the third update call. The pass then
	 * resets the counter to 0 and the increment makes it 1 again, so passes run on every third
	 * call.
	 */
	private int frameCounter = 1;
	
	/**
	 * The bottom-center point, recomputed at the start of each update. The spawn position puts it
	 * on waypoint 0 plus jitter.
	 */
	public int centerX;
	public int centerY;
	
	/**
	 * 1 up, 2 down, 3 left, 4 right. It keeps its previous value when the horizontal and vertical
	 * distances are equal, and stays 0 until the first move.
	 */
	private int direction = 0;
	private int currentTick = 0;
	
	/**
	 * Running total of damage dealt by buff types 0 and 4 in updateBuffs. Nothing here resets it.
	 */
	public int dotDamage = 0;
	/**
	 * Pixels per frame as a float. Buffs and debuffs overwrite it, and expiry usually restores
	 * baseSpeed.
	 */
	private float speed = 0.0f;
	private float speedRemainder = 0.0f;
	private int splashDamage = 0;
	/**
	 * Index of the waypoint being targeted. It is 0 at spawn and is never advanced past the last
	 * index.
	 */
	public int pathStep = 0;
	
	public int pathId;
	
	
	/**
	 * Places the sprite so that its center x and bottom point sit on the first waypoint plus
	 * jitter. For example, with x = wp.x - w/2 + jitterX and y = wp.y + bottomOffset/2 -
	 * frameHeight + jitterY, update later computes centerY = y + h - bottomOffset/2 = wp.y +
	 * jitterY.
	 */
	public Enemy( Image sprite, int frameWidth, int frameHeight, int frames, int bottomOffset, int pathId, int[][][] paths )
	{		
		super( sprite, frameWidth, frameHeight );
		this.bottomOffset = bottomOffset;
		this.pathId = pathId;
		this.jitterX = AppState.randomOffset( );
		this.jitterY = AppState.randomOffset( );
		
		this.paths = paths;
		
		defineReferencePixel( frameWidth / 2, frameHeight / 2  );
		setPosition( paths[ pathId ][ 0 ][ 0 ] - this.getWidth() / 2 + jitterX, paths[ pathId ][ 0 ][ 1 ] + bottomOffset / 2 - frameHeight + jitterY );
		
	}
	/**
	 * Call this once, after a subclass has set its base fields: each call rescales maxHealth and
	 * reward from their current values. For example, maxHealth 50 becomes 6*50/5 = 60 on hard and
	 * 4*50/5 = 40 on easy.
	 */
	public final void initStats( )
	{
		if ( AppState.chapter == AppState.hard )
			maxHealth = 6 * maxHealth / 5;
		else if ( AppState.chapter == AppState.easy )
			maxHealth = 4 * maxHealth / 5;
		
		step = baseSpeed;
		health = maxHealth;
		moveType = baseMoveType;
		currentResistance6 = resistance6; currentResistance2 = resistance2; currentResistance0 = resistance0;
		currentResistance1 = resistance1; currentResistance3 = resistance3; currentResistance4 = resistance4; currentResistance5 = resistance5;
		resistances[ 0 ] = resistance0; resistances[ 1 ] = resistance1; resistances[ 2 ] = resistance2;
		resistances[ 3 ] = resistance3; resistances[ 4 ] = resistance4; resistances[ 5 ] = resistance5;
		resistances[ 6 ] = resistance6;		
		// speedRemainder keeps its current value here.
		speed = baseSpeed;
		if ( AppState.chapter == AppState.normal || AppState.chapter == AppState.hard )
			reward = 3 * reward / 2;
	}	
	
	/**
	 * Runs only while the sprite is visible. Hiding, at the path end or after death, stops all
	 * further processing.
	 */
	public final void update( )
	{
		if ( isVisible( ) )
		{
			centerX = getX( ) + getWidth( ) / 2;
			centerY = getY( ) + getHeight( ) - bottomOffset / 2;
			// Being stunned forces speed to 0 before effects run, so no expiry can restart
			// movement until updateBuffs clears stunned.
			if ( stunned )
				speed = 0;
			
			// effects are processed every third frame
			if ( frameCounter % 3 == 0 )
			{
				updateBuffs( );
				updateDebuffs( );
				tick( );
				frameCounter = 0;
			}
			frameCounter++;
			
			
			// Setting alive here lets updateState start the death sequence in the same frame.
			if ( health <= 0 )
				alive = false;
			updateState( );
			// carry the fractional part of the speed over to the next frame
			step = (int)( speed + speedRemainder );
			speedRemainder = speed + speedRemainder - step;
				
			walk( );
		}
	}
	
	public abstract void tick( );
	
	/**
	 * Moves along the axis with the larger distance to the current waypoint. For example, center
	 * (100,50) and target (80,55) with zero jitter give dx = 20 and dy = -5. Since |20| > |5| and
	 * 20 > 0, direction becomes 3 and the sprite moves -step in x.
	 */
	public final void walk( )
	{
		if ( !alive )
			return;
		
		// With no movement, the animation advances only while debuff 10 is active.
		if ( step == 0 )
		{
			if ( debuffs[ 10 ] != null )
				nextFrame( );
			return;
		}
		if ( Math.abs( ( centerX - paths[ pathId ][ pathStep ][ 0 ] - jitterX ) ) 
				> Math.abs( ( centerY - paths[ pathId ][ pathStep ][ 1 ] - jitterY ) ) )
		{
			if ( ( centerX - paths[ pathId ][ pathStep ][ 0 ] - jitterX ) > 0 )
				direction = 3;
			else if ( ( centerX - paths[ pathId ][ pathStep ][ 0 ] - jitterX ) < 0  )
				direction = 4;
		}
		else if ( Math.abs( ( centerX - paths[ pathId ][ pathStep ][ 0 ] - jitterX ) ) 
				< Math.abs( ( centerY - paths[ pathId ][ pathStep ][ 1 ] - jitterY ) ) )
		{
			if ( ( centerY - paths[ pathId ][ pathStep ][ 1 ] - jitterY ) > 0 )
				direction = 1;
			else if ( ( centerY - paths[ pathId ][ pathStep ][ 1 ] - jitterY ) < 0  )
				direction = 2;
		}
				
		// Direction 0, which is possible before the first axis is chosen, matches no case, so
		// nothing moves.
		switch ( direction )
		{
			case 1:
				move( 0, -step );
				playAnimation( 1 );
				break;
			case 2:
				move( 0, step );
				playAnimation( 2 );
				break;
			case 3:
				move( -step, 0 );
				playAnimation( 3 );
				break;
			case 4:
				move( step, 0 );
				playAnimation( 4 );
				break;
		}		
		
		// reached the end of the path
		if ( centerX > paths[ pathId ][ paths[ pathId ].length - 1 ][ 0 ] + jitterX - 15 
				&& centerX < paths[ pathId ][ paths[ pathId ].length - 1 ][ 0 ] + jitterX + 15 
				&& centerY > paths[ pathId ][ paths[ pathId ].length - 1 ][ 1 ] + jitterY - 15 
				&& centerY < paths[ pathId ][ paths[ pathId ].length - 1 ][ 1 ] + jitterY + 15 )
		{
			// The test above hides the sprite once its center is strictly within 15 px of the last
			// waypoint plus jitter on both axes.
			setVisible( false );
		}
		
	}

	public abstract void playAnimation( int sequence );
	
	/**
	 * Once dead, the first call picks the death look from lastHitType, adds the reward Knife and
	 * rolls one drop. Later calls only count toward hiding.
	 */
	public final void updateState( )
	{
		currentTick = GameScreen.tickCount;
		if ( !alive )
		{
			if ( deathTimer == 0 )
			{
				if ( lastHitType == 0 )
				{
					setImage( AppState.deadByFireImage, 23, 27 );
				}
				else if ( lastHitType == 3 )
				{				
					setImage( AppState.deadByThunderImage, 23, 27 );
				}
				else
				{
					playAnimation( 0 );
				}
				
				// This Knife carries the reward with kind -1. The drop Knifes below carry their
				// drop type 0 to 6 and are offset 15 px to the right.
				AppState.effects.addElement( new Knife( getX( ), getY( ), reward, -1 ) );
				
				// chance to drop an item, higher when killed by the matching damage type
				switch ( currentTick % 7 )
				{
					case 0:
						if ( lastHitType == 0 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), fireDrop, 0 ) );
						}
						else if ( AppState.chance( 10 ) )
		  				AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), fireDrop, 0 ) );
						break;
					case 1:				
						if ( lastHitType == 1 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), waterDrop, 1 ) );
						}
						else if ( AppState.chance( 10 ) )
	  					AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), waterDrop, 1 ) );
				break;
					case 2:				
						if ( lastHitType == 2 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), windDrop, 2 ) );
						}
						else if ( AppState.chance( 10 ) )
							AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), windDrop, 2 ) );
													
						break;
					case 3:				
						if ( lastHitType == 3 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), thunderDrop, 3 ) );
						}
						else if ( AppState.chance( 10 ) )
							AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), thunderDrop, 3 ) );
													
						break;
					case 4:				
						if ( lastHitType == 4 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), poisonDrop, 4 ) );
						}
						else if ( AppState.chance( 10 ) )
							AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), poisonDrop, 4 ) );
													
						break;
					case 5:
						if ( lastHitType == 5 )
						{
							if ( AppState.chance( 15 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), iceDrop, 5 ) );
						}
						else if ( AppState.chance( 10 ) )
							AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), iceDrop, 5 ) );
			
						break;
					// Holy uses lower odds than the other types: chance(10) on a matching kill and
					// chance(5) otherwise.
					case 6:				
						if ( lastHitType == 6 )
						{
							if ( AppState.chance( 10 ) )
								AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), holyDrop, 6 ) );
						}
						else if ( AppState.chance( 5 ) )
							AppState.effects.addElement( new Knife( getX( ) + 15, getY( ), holyDrop, 6 ) );
													
						break;
					default:
						break;
				}
			}
			// The first dead call moves the timer from 0 to 1, and the sixth call makes it 6 > 5
			// and hides the sprite.
			deathTimer++;
			
			
			if ( deathTimer > 5 )
			{
				setVisible( false );
			}
			return;
		}
		
		
		// Waypoint 0 is the spawn point, so the first living call moves on to waypoint 1 without a
		// distance check.
		if ( pathStep == 0 )
		{
			pathStep++;
			return;
		}
		if ( reachedWaypoint( ) )
		{
			pathStep ++;
			// Clamped so that the enemy keeps targeting the final waypoint until walk hides it.
			if ( pathStep > paths[ pathId ].length - 1 )
				pathStep--;
		}
		
	}
	
	/**
	 * True when the center, adjusted by jitter, is within 2 * step of the waypoint on both axes.
	 * For example, step 2 accepts distances up to 3 px. With step 0 the test never passes.
	 */
	public final boolean reachedWaypoint( )
	{
		// pathStep is public; if it is past the end, the sprite is hidden and pathStep is pulled
		// back before it is used as an index.
		if ( pathStep > paths[ pathId ].length - 1 )
		{
			this.setVisible( false );
			pathStep --;
		}
		
		if ( ( Math.abs( ( centerX - paths[ pathId ][ pathStep ][ 0 ] - jitterX ) ) < ( 2 * step ) && Math.abs( ( centerY - paths[ pathId ][ pathStep ][ 1 ] - jitterY ) ) < ( 2 * step ) ) )
			return true;
		
		return false;
	}
	
	/**
	 * Subclass hook. triggerEffect calls it on this and colliding enemies with fromSplash true.
	 */
	public abstract void applyAttack( int damage, int secondaryDamage, int type, int buffType, int power, int duration, boolean fromSplash );
	
	/**
	 * Steps in order: no effect while debuff 10 is active, then primary damage, typed secondary
	 * damage, a possible new buff and finally combos. Gold is increased by the raw amounts before
	 * resistance. Resistance subtraction floors a negative result to 1, while an exact zero stays
	 * zero: damage 10 against resistance 3 gives 7, and 2 against 3 gives 1.
	 */
	public final void receiveDamage( int damage, int secondaryDamage, int type, int buffType, int power, int duration, boolean preventExtra )
	{
		if ( debuffs[ 10 ] != null )
			return;
		
		// Type 6 skips every resistance, immunity and buff check, and counts both amounts as gold.
		if ( type == 6 )
		{
			reduceHealth( damage, type );
			reduceHealth( secondaryDamage, type );
			AppState.totalGold += damage;
			AppState.totalGold += secondaryDamage;
			return;
		}
		
		if ( debuffs[ 4 ] == null && resistances[ 6 ] != -1 )
		{
			AppState.totalGold += damage;
			reduceHealth( damage - currentResistance6 < 0 ? 1 : damage - currentResistance6, -1 );
		}
		
		// Typed damage needs no debuff 5 and no debuff 6, unless debuff 6's power equals this
		// type, and no immunity to the type.
		if ( type != -1 && debuffs[ 5 ] == null && ( debuffs[ 6 ] == null || debuffs[ 6 ].power == type ) && resistances[ type ] != -1 )
		{
			AppState.totalGold += secondaryDamage;
			switch ( type )
			{
				case 0:
					secondaryDamage = secondaryDamage - currentResistance0 < 0 ? 1 : secondaryDamage - currentResistance0;
					break;
				case 1:
					secondaryDamage = secondaryDamage - currentResistance1 < 0 ? 1 : secondaryDamage - currentResistance1;
					break;
				case 2:
					secondaryDamage = secondaryDamage - currentResistance2 < 0 ? 1 : secondaryDamage - currentResistance2;
					break;
				case 3:
					secondaryDamage = secondaryDamage - currentResistance3 < 0 ? 1 : secondaryDamage - currentResistance3;
					break;
				case 4:
					secondaryDamage = secondaryDamage - currentResistance4 < 0 ? 1 : secondaryDamage - currentResistance4;
					break;
				case 5:
					secondaryDamage = secondaryDamage - currentResistance5 < 0 ? 1 : secondaryDamage - currentResistance5;
					break;
			}
			reduceHealth( secondaryDamage, type );
		}
		
		// The short-circuit on type == -1 keeps resistances[type] from being read with index -1.
		if ( type == -1 || debuffs[ 7 ] != null || debuffs[ 5 ] != null || ( debuffs[ 6 ] != null && debuffs[ 6 ].power != buffType ) || resistances[ type ] == -1 )
			buffType = -1;
		
		if ( buffType == -1 )
			return;

		// A buff starts only when the enemy is not stunned, is not immune to buffType, and the
		// slot is empty or the new power is higher.
		if ( !stunned && resistances[ buffType ] != -1 && ( buffs[ buffType ] == null || ( buffs[ buffType ] != null && power > buffs[ buffType ].power ) ))
		{
			switch ( buffType )
			{
				case 0:
					buffs[ buffType ] = null;
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					AppState.totalGold += power * duration;
					break;
				case 1:
					if ( buffs[ buffType ] != null )
					{
						currentResistance6 = resistance6;
						buffs[ buffType ] = null;
					}
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					// Always computed from the base value and floored at 0. For example,
					// resistance6 5 with power 8 gives 0.
					currentResistance6 = resistance6 - buffs[ buffType ].power < 0 ? 0 : resistance6 - buffs[ buffType ].power;
					break;
				case 2:
					// An existing entry is kept. Otherwise chance(power) decides: on success the
					// enemy stops until expiry restores baseSpeed, and on failure the slot is
					// cleared again.
					if ( buffs[ buffType ] != null )
						break;
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					if ( AppState.chance( buffs[ buffType ].power ) )
						speed = 0;
					else
						buffs[ buffType ] = null;
					break;
				case 3:
					if ( buffs[ buffType ] != null )
						break;
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					if ( AppState.chance( buffs[ buffType ].power ) )
					{
						if ( !AppState.statsOff )
							AppState.stats[ 8 ]++;
						speed = 0;
					}
					else
						buffs[ buffType ] = null;
					break;
				case 4:
					buffs[ buffType ] = null;
					// Stores power as a percent of maxHealth. For example, maxHealth 60 and power
					// 5 store 3, dealt on each effect pass.
					buffs[ buffType ] = new SkillBuff( buffType, ( maxHealth * power ) / 100, duration );
					AppState.totalGold += maxHealth * power;
					break;
				case 5:
					// An enemy that is already frozen keeps its entry. Otherwise any old slow is
					// undone before the new roll.
					if ( buffs[ buffType ] != null && speed == 0.0f )
						break;
					if ( buffs[ buffType ] != null )
					{
						buffs[ buffType ] = null;
						speed = baseSpeed;
						speedRemainder = 0f;
					}
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					// On success the enemy is stunned, every other buff is marked to expire on the
					// next pass, and debuff 8 gets the same power and duration.
					if ( AppState.chance( power / 2 ) )
					{
						speed = 0;
						stunned = true;
						for ( int index = 0; index < buffs.length; index++ )
						{
							if ( index != 5 )
							{
								if ( buffs[ index ] != null )
								{
									buffs[ index ].remaining = -1;
								}
							}
						}
						applyBuff( 8, buffs[ buffType ].power, buffs[ buffType ].duration );
					}
					else
						speed = (float) buffs[ buffType ].power * baseSpeed / 100.0f + speedRemainder;
					break;
				case 7:
					buffs[ buffType ] = null;
					buffs[ buffType ] = new SkillBuff( buffType, power, duration );
					canShoot = false;
					break;
			}
		}
		
		// Combos run only when preventExtra is false.
		if ( !preventExtra )
			triggerEffect( type, secondaryDamage );
	}
	
	/**
	 * remaining <= 0 ends an entry and restores what it changed. Code elsewhere sets remaining to
	 * -1 to force expiry on the next pass. Running entries call update() after any damage for the
	 * pass.
	 */
	public final void updateBuffs( )
	{
		for ( int index = 0; index < 10; index++ )
		{
			if ( buffs[ index ] != null )
			{
				switch ( buffs[ index ].type )
				{
					case 0:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							continue;
						}
						dotDamage += buffs[ index ].power;
						reduceHealth( buffs[ index ].power, buffs[ index ].type );
						break;
					case 1:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							currentResistance6 = resistance6;
							continue;
						}
						break;
					case 2:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							speed = baseSpeed;
							speedRemainder = 0f;
							continue;
						}
						break;
					case 3:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							speed = baseSpeed;
							speedRemainder = 0f;
							continue;
						}
						break;
					case 4:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							continue;
						}
						dotDamage += buffs[ index ].power;
						reduceHealth( buffs[ index ].power, buffs[ index ].type );
						break;
					case 5:
						if ( buffs[ index ].remaining <= 0 )
						{
							// Expiry of the freeze also ends debuff 8 while the enemy is still
							// stopped, and clears stunned so update stops forcing speed to 0.
							if ( speed == 0 && debuffs[ 8 ] != null )
								debuffs[ 8 ].remaining = -1;
							buffs[ index ] = null;
							speed = baseSpeed;
							if ( stunned && debuffs[ 3 ] != null )
								speed += 1;
							if ( debuffs[ 10 ] != null )
								speed = 0;
							speedRemainder = 0f;
							stunned = false;
							continue;
						}
						break;
					case 7:
						if ( buffs[ index ].remaining <= 0 )
						{
							buffs[ index ] = null;
							canShoot = true;
							continue;
						}
						break;
					default:
						continue;
				}
				buffs[ index ].update( );
			}
		}
	}
	
	/**
	 * Replaces an existing debuff only with a stronger one. Types 6 and 9 match no action and
	 * leave the slot empty.
	 */
	public final void applyBuff( int buffType, int power, int duration )
	{
		if ( debuffs[ buffType ] == null || ( debuffs[ buffType ] != null && power > debuffs[ buffType ].power ) )
		{
			switch ( buffType )
			{
				case 0:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					speed = baseSpeed / 2.0f + speedRemainder;
					// Current resistance6 grows on top of its current value, while the typed ones
					// are rebuilt from base at power/200. For example, resistance0 10 with power
					// 50 gives 10 + 2 = 12.
					currentResistance6 += debuffs[ buffType].power * resistance6 / 100;
					currentResistance0 = resistance0 + debuffs[ buffType].power * resistance0 / 200;
					currentResistance1 = resistance1 + debuffs[ buffType].power * resistance1 / 200;
					currentResistance2 = resistance2 + debuffs[ buffType].power * resistance2 / 200;
					currentResistance3 = resistance3 + debuffs[ buffType].power * resistance3 / 200;
					currentResistance4 = resistance4 + debuffs[ buffType].power * resistance4 / 200;
					currentResistance5 = resistance5 + debuffs[ buffType].power * resistance5 / 200;
					break;
				case 1:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					speed = baseSpeed + 3.0f;
					// Halves the current value with rounding toward the larger remainder; for
					// example, 7 becomes 7 - 3 = 4.
					currentResistance6 -= currentResistance6 / 2;
					break;
				case 2:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					moveType = 1;
					break;
				case 3:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					// temporarily widen the collision area to reach nearby enemies
					defineCollisionRectangle( -30, -30, 60, 60 );
					// A neighbour that already has debuff 8 gets it reapplied with this power. If
					// that neighbour is not stunned, this enemy speeds up to baseSpeed + 1.
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
							{
								if ( enemy.debuffs[ 8 ] != null )
								{
									enemy.applyBuff( 8, power, duration );
									if ( !enemy.stunned )
										speed = baseSpeed + 1.0f;
								}
							}
						}
					}
					// The rectangle is then set to the sprite bounds plus 10 px on each side, and
					// that size stays in use for later collision checks.
					defineCollisionRectangle( -10, -10, this.getWidth( ) + 20, this.getHeight( ) + 20 );
					break;
				case 4:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					break;
				case 5:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType  ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					for ( int index = 0; index < buffs.length; index++ )
					{
						if ( buffs[ index ] != null )
						{
							buffs[ index ].remaining = -1;
						}
					}
					break;
				case 6:
					break;
				case 7:
					for ( int index = 0; index < buffs.length; index++ )
					{
						if ( buffs[ index ] != null )
						{
							buffs[ index ].remaining = -1;
						}
					}
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					break;
				case 8:
					if ( debuffs[ buffType ] != null )
					{
						// The old power is removed before the new one is added, so it is not
						// counted twice. For example, current 5 with old power 3 becomes 2, and
						// then 8 with new power 6.
						currentResistance6 -= debuffs[ buffType ].power;
						debuffs[ buffType ] = null;
					}
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					currentResistance6 += debuffs[ buffType ].power;
					break;
				case 9:
					break;
				case 10:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					// Clears the movement buffs directly but only marks buff 4 to expire. With
					// speed 0, receiveDamage ignores hits while this is active.
					buffs[ 2 ] = null;
					buffs[ 3 ] = null;
					if ( buffs[ 4 ] != null )
					{
						buffs[ 4 ].remaining = -1;
					}
					buffs[ 5 ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					speed = 0;
					break;
				case 11:
					if ( debuffs[ buffType ] != null )
						debuffs[ buffType ] = null;
					debuffs[ buffType ] = new SkillBuff( buffType, power, duration );
					speed = baseSpeed / 2.0f + speedRemainder;
					currentResistance6 += debuffs[ buffType].power * resistance6 / 100;
					currentResistance0 = resistance0 + debuffs[ buffType].power * resistance0 / 100;
					currentResistance1 = resistance1 + debuffs[ buffType].power * resistance1 / 100;
					currentResistance2 = resistance2 + debuffs[ buffType].power * resistance2 / 100;
					currentResistance3 = resistance3 + debuffs[ buffType].power * resistance3 / 100;
					currentResistance4 = resistance4 + debuffs[ buffType].power * resistance4 / 100;
					currentResistance5 = resistance5 + debuffs[ buffType].power * resistance5 / 100;
					break;
			}
		}
	}
	
	/**
	 * Ends expired debuffs and restores the base value each one changed. Entries that are still
	 * running call update().
	 */
	private void updateDebuffs( )
	{
		for ( int index = 0; index < debuffs.length; index++ )
		{
			if ( debuffs[ index ] != null )
			{
				switch ( debuffs[ index ].type )
				{
					case 0:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							speed = baseSpeed;
							currentResistance6 = resistance6;
							currentResistance0 = resistance0;
							currentResistance1 = resistance1;
							currentResistance2 = resistance2;
							currentResistance3 = resistance3;
							currentResistance4 = resistance4;
							currentResistance5 = resistance5;
							continue;
						}
						break;
					case 1:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							speed = baseSpeed;
							currentResistance6 = resistance6;
							continue;
						}
						break;
						
					case 2:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							moveType = baseMoveType;
							continue;
						}
						break;					
					case 3:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							continue;
						}
						break;
					case 4:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							continue;
						}
						break;
					case 5:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							continue;
						}
						break;
					case 8:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							currentResistance6 = resistance6;
							continue;
						}
						break;
					case 10:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							stunned = false;
							speed = baseSpeed;
							continue;
						}
						else
							health += maxHealth / 300;
						break;
					case 11:
						if ( debuffs[ index ].remaining <= 0 )
						{
							debuffs[ index ] = null;
							speed = baseSpeed;
							currentResistance6 = resistance6;
							currentResistance0 = resistance0;
							currentResistance1 = resistance1;
							currentResistance2 = resistance2;
							currentResistance3 = resistance3;
							currentResistance4 = resistance4;
							currentResistance5 = resistance5;
							continue;
						}
						break;
					default:
						continue;
				}
				debuffs[ index ].update( );
			}
		}
	}
	
	/**
	 * Combos that depend on buffs already present. Splash reaches enemies whose current collision
	 * rectangle overlaps this one, tested with pixel-level checks off.
	 */
	private void triggerEffect( int hitType, int damage )
	{
		switch ( hitType )
		{
			default:
				return;
			case 0:
				if ( buffs[ 1 ] != null )
				{
					buffs[ 1 ].remaining = -1;
					return;
				}
				break;
			case 1:
				if ( buffs[ 0 ] != null )
				{
					buffs[ 0 ].remaining = -1;
					return;
				}
				break;
			case 2:
				if ( buffs[ 0 ] != null )
				{
					if ( !AppState.statsOff )
						AppState.stats[ 1 ]++;
					// For example, power 20 and damage 50 give 20*50*80/500 = 160, dealt to each
					// neighbour and to this enemy.
					splashDamage = buffs[ 0 ].power * damage * ( 100 - buffs[ 0 ].power ) / 500;
					effectFrames[ 0 ] = 0;
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
								enemy.applyAttack( 0, splashDamage, 0, 0, buffs[ 0 ].power, buffs[ 0 ].duration, true );
						}
					}
					applyAttack( 0, splashDamage, 0, 0, buffs[ 0 ].power, buffs[ 0 ].duration, true );
				}
				if ( buffs[ 1 ] != null )
				{
					buffs[ 1 ].remaining = -1;
				}
				if ( buffs[ 5 ] != null )
				{
					if ( !AppState.statsOff )
						AppState.stats[ 3 ]++;
					
					effectFrames[ 5 ] = 0;
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
								enemy.applyAttack( 0, 0, 0, 5, buffs[ 5 ].power, buffs[ 5 ].duration, true );
						}
					}					
				}
				return;
			case 3:
				if ( buffs[ 0 ] != null )
				{
					if ( !AppState.statsOff )
						AppState.stats[ 2 ]++;
					
					effectFrames[ 1 ] = 0;
					// damage is overwritten here and feeds the later combos in this case. For
					// example, power 10 and damage 30 give 60, minus currentResistance3 and
					// floored at 0.
					damage = buffs[ 0 ].power * damage / 5;
					damage = damage - currentResistance3 < 0 ? 0 : damage - currentResistance3;
					applyAttack( 0, damage, 3, 3, buffs[ 0 ].power, buffs[ 0 ].duration, true );
				}
				if ( buffs[ 1 ] != null && buffs[ 1 ].remaining > 0 )
				{
					if ( !AppState.statsOff )
						AppState.stats[ 6 ]++;
					
					// For example, power 30 and damage 60 give 30*60*70/600 = 210.
					splashDamage = buffs[ 1 ].power * damage * ( 100 - buffs[ 1 ].power ) / 600;
					effectFrames[ 2 ] = 0;
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
								enemy.applyAttack( 0, splashDamage, 3, 3, buffs[ 1 ].power, buffs[ 1 ].duration, true );
						}
					}
					applyAttack( 0, splashDamage, 3, 3, buffs[ 1 ].power, buffs[ 1 ].duration, true );
				}
				if ( buffs[ 5 ] != null && stunned )
				{
					if ( !AppState.statsOff )
						AppState.stats[ 5 ]++;
					
					effectFrames[ 4 ] = 0;
					// Ends the freeze and deals the same splash to this enemy directly, without
					// going through applyAttack.
					splashDamage = ( 100 - buffs[ 5 ].power ) * damage / 10;
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
								enemy.applyAttack( 0, splashDamage, 5, 5, buffs[ 5 ].power, buffs[ 5 ].duration, true );
						}
					}
					buffs[ 5 ].remaining = -1;
					reduceHealth( splashDamage, hitType );
					return;
				}
				break;
			case 4:
				// Spreads buff type 4 to colliding neighbours with zero direct damage.
				if ( buffs[ 1 ] != null && buffs[ 1 ].remaining > 0 )
				{
					if ( !AppState.statsOff )
					AppState.stats[ 4 ]++;
					
					effectFrames[ 3 ] = 0;
					for ( int index = 0; index < AppState.enemies.size( ); index++ )
					{
						Enemy enemy = ( Enemy ) AppState.enemies.elementAt( index );
						if ( enemy != null && enemy != this && enemy.alive )
						{
							if ( enemy.collidesWith( this, false ) )
								enemy.applyAttack( 0, 0, 4, 4, buffs[ 1 ].power, buffs[ 1 ].duration, true );
						}
					}
				}
				break;
		}		
		
	}
	
	/**
	 * A hit on an enemy already at zero is ignored, so lastHitType keeps the type of the hit that
	 * first emptied health. Health is clamped to 0.
	 */
	private void reduceHealth( int damage, int type )
	{
		if ( health <= 0 )
			return;
		health -= damage;
		if ( health <= 0 )
		{
			health = 0;
			lastHitType = type;
			return;
		}
	}

}
