/*
 * A timed skill sprite that, on each tick while visible, first counts a negative state up to zero
 * as a delay. It then advances one animation frame per tick and hides itself once it has reached
 * frame 3. On each tick that advances a frame, it either hits every live enemy overlapping its
 * collision rectangle with row 4 of AppState.skillData, or, when targetsTower is set, removes each
 * overlapping tower from AppState.towers and sets GameScreen.recheckCursor.
 */
package unnamed;

/** explosion
 */

public final class Explosion extends GameSprite implements Ticker {

    private boolean targetsTower = false;

    public Explosion(int state, int x, int y, boolean targetsTower) {
        super(AppState.skillWaterImage, 47, 80);
        this.state = state;
        this.targetsTower = targetsTower;
        setPosition(x, y);
        // The collision box starts 5 px left of the sprite and is 57x57, so it reaches past the
        // 47-pixel frame width.
        defineCollisionRectangle(-5, 28,
                57, 57);
    }

    //update time action
    public final void update() {
        if (isVisible()) {
            if (this.getFrame() == 3) {
                setVisible(false);
            } else {
                // A negative state is a start delay: for example, state -2 spends two ticks
                // counting up before the first frame advance.
                if (state >= 0) {
                    nextFrame();
                    if (!targetsTower) {
                        for (int i = 0; i < AppState.enemies.size(); i++) {
                            Enemy enemy = (Enemy) AppState.enemies.elementAt(i);
                            if (enemy.alive
                                    && this.collidesWith(enemy, false)) {
                                enemy.applyAttack(
                                        AppState.skillData[4][1],
                                        AppState.skillData[4][2],
                                        AppState.skillData[4][3],
                                        AppState.skillData[4][4],
                                        AppState.skillData[4][5],
                                        AppState.skillData[4][6],
                                        false);
                            }
                        }
                    } else {
                        for (int i = 0; i < AppState.towers.size(); i++) {
                            if (this.collidesWith(
                                    (Unit) AppState.towers.elementAt(i), false)) {
                                AppState.towers.removeElementAt(i);
                                // After a removal the next tower shifts into slot i, so stepping i
                                // back keeps the loop from skipping it.
                                i--;
                                GameScreen.recheckCursor = true;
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
