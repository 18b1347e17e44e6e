/*
 * A fire skill sprite that waits while its state is negative, counting it up by one per tick, then
 * advances one frame per tick and hides once it has reached frame 5. It strikes only on the tick
 * it reaches frame 3. It then applies row 1 of AppState.skillData to each live enemy it overlaps,
 * or, when targetsTower is set, removes each overlapping tower from AppState.towers and sets
 * GameScreen.recheckCursor.
 */
package unnamed;

/** shot
 */

public final class Shot extends GameSprite implements Ticker {

    private boolean targetsTower = false;

    public Shot(int state, int x, int y, boolean targetsTower) {
        super(AppState.skillFireImage, 22, 62);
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
                    // Hits happen only on the tick that lands on frame 3, not on every frame
                    // advance.
                    if (this.getFrame() == 3) {
                        if (!targetsTower) {
                            for (int i = 0; i < AppState.enemies.size(); i++) {
                                Enemy enemy = (Enemy) AppState.enemies.elementAt(i);
                                if (enemy.alive
                                        && this.collidesWith(enemy, false)) {
                                    enemy.applyAttack(
                                            AppState.skillData[1][1],
                                            AppState.skillData[1][2],
                                            AppState.skillData[1][3],
                                            AppState.skillData[1][4],
                                            AppState.skillData[1][5],
                                            AppState.skillData[1][6],
                                            false);
                                }
                            }
                        } else {
                            for (int i = 0; i < AppState.towers.size(); i++) {
                                if (this.collidesWith(
                                        (Unit) AppState.towers.elementAt(i), false)) {
                                    AppState.towers.removeElementAt(i);
                                    // After a removal, later towers shift down by one, so i steps
                                    // back to re-check the same index.
                                    i--;
                                    GameScreen.recheckCursor = true;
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
