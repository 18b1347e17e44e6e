package unnamed;

/** shot
 */

public final class Shot extends GameSprite implements Ticker {

    private boolean targetsTower = false;

    public Shot(int state, int x, int y, boolean targetsTower) {
        super(GameData.shotImage, 22, 62);
        this.state = state;
        this.targetsTower = targetsTower;
        setPosition(x, y);
    }

    //update time
    public final void update() {
        if (isVisible()) {
            if (this.getFrame() == 5) {
                setVisible(false);
            } else {
                if (state >= 0) {
                    this.nextFrame();
                    if (this.getFrame() == 3) {
                        if (!targetsTower) {
                            for (int i = 0; i < GameData.enemies.size(); i++) {
                                Enemy enemy = (Enemy) GameData.enemies.elementAt(i);
                                if (enemy.active
                                        && this.collidesWith(enemy, false)) {
                                    enemy.applyAttack(
                                            GameData.weaponStats[1][1],
                                            GameData.weaponStats[1][2],
                                            GameData.weaponStats[1][3],
                                            GameData.weaponStats[1][4],
                                            GameData.weaponStats[1][5],
                                            GameData.weaponStats[1][6],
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
                    }
                } else {
                    state++;
                }
            }
        }
    }
}
