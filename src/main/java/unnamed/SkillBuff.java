package unnamed;

/**
 * A timed buff or debuff on a tower or an enemy: its kind, its strength and the
 * ticks it has left.
 */
public final class SkillBuff {
	public int type;
	public int power;
	public int duration;
	public int remaining;

	public SkillBuff(int type, int power, int duration) {
		this.type = type;
		this.power = power;
		this.duration = duration;
		this.remaining = duration;
	}

	/** Counts one tick off the buff. */
	public final void update() {
		remaining--;
	}
}
