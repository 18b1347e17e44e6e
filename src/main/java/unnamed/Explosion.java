package unnamed;

/** explosion
 */

public final class Explosion extends GameSprite implements Ticker {

    private boolean targetsTower = false;

    public Explosion(int state, int x, int y, boolean targetsTower) {
        super(GameData.explosionImage, 47, 80);
        this.state = state;
        this.targetsTower = targetsTower;
        setPosition(x, y);
        defineCollisionRectangle(-5, 28,
                57, 57);
    }

    //update time action
    public final void update() {
        if (isVisible()) {
            if (this.getFrame() == 3) {
                setVisible(false);
            } else {
                if (state >= 0) {
                    nextFrame();
                    if (!targetsTower) {
                        for (int i = 0; i < GameData.enemies.size(); i++) {
                            Enemy enemy = (Enemy) GameData.enemies.elementAt(i);
                            if (enemy.active
                                    && this.collidesWith(enemy, false)) {
                                enemy.applyAttack(
                                        GameData.weaponStats[4][1],
                                        GameData.weaponStats[4][2],
                                        GameData.weaponStats[4][3],
                                        GameData.weaponStats[4][4],
                                        GameData.weaponStats[4][5],
                                        GameData.weaponStats[4][6],
                                        false);
                            }
                        }
                    } else {
                        for (int i = 0; i < GameData.units.size(); i++) {
                            if (this.collidesWith(
                                    (Unit) GameData.units.elementAt(i), false)) {
                                GameData.units.removeElementAt(i);
                                i--;
                                GameScreen.cursorActive = true;
                            }
                        }
                    }
                } else {
                    state++;
                }
            }
        }
    }
}
