package unnamed;

public final class Explosion2 extends GameSprite implements Ticker {

    private boolean hitsBullets = false;
    private int frameCount = 0;

    public Explosion2(int pStartDelay, int pX, int pY, boolean pHitsBullets) {
        super(GameData.explosionImage, 55, 40);
        state = pStartDelay;
        hitsBullets = pHitsBullets;
        this.setPosition(pX, pY);
        this.setFrame(GameData.random.nextInt(7));
    }

    public final void animate() {
        if (isVisible()) {
            if (frameCount < 7) {
                // A negative state counts down the start delay
                if (state >= 0) {
                    nextFrame();
                    frameCount++;
                    if (getFrame() == 4) {
                        if (hitsBullets) {
                            for (int i = 0; i < GameData.units.size(); i++) {
                                if (collidesWith((Unit) GameData.units.elementAt(i), false)) {
                                    GameData.units.removeElementAt(i);
                                    i--;
                                    GameScreen.cursorActive = true;
                                }
                            }
                        } else {
                            for (int i = 0; i < GameData.enemies.size(); i++) {
                                Enemy _enemy = (Enemy) GameData.enemies.elementAt(i);
                                if (_enemy.active) {
                                    if (_enemy.collidesWith(this, false)) {
                                        _enemy.applyAttack(
                                                GameData.attackTable[3][1],
                                                GameData.attackTable[3][2],
                                                GameData.attackTable[3][3],
                                                GameData.attackTable[3][4],
                                                GameData.attackTable[3][5],
                                                GameData.attackTable[3][6],
                                                false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    state++;
                }
            } else {
                this.setVisible(false);
            }
        }
    }
}
