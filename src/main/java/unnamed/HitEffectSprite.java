package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class HitEffectSprite extends Sprite implements Ticker {
	private Enemy enemy = null;
	public int attackType = 5;
	public int startRow;
	public int startCol;
	public int endRow;
	public int endCol;
	public int power;
	private int phase = 0;
	
	public HitEffectSprite(Enemy enemy, int type, int startRow, int startCol, int endRow, int endCol, int power) {
		super(AppState.thunderExpImage, 16, 37);
		
		this.enemy = enemy;
		setPosition(this.enemy.centerX - getWidth() / 2, this.enemy.centerY - getHeight());
		
		attackType = type;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
		this.power = power;
	} // constructor()

	public final void update() {
		if (!isVisible()) {
			return;
		}
		if (phase == 0) {
			phase++;
			enemy.applyAttack(attackType, startRow, startCol, endRow, endCol, power, false);
			return;
		}
		nextFrame();
		if (getFrame() == 0) {
			setVisible(false);
			phase = 0;
		}
	}
}
