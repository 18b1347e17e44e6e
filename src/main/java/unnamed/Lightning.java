/*
 * Plays one lightning strike of the thunder skill as a 55x40 sprite. After its start delay it
 * takes seven frame steps from a random start frame and then hides. On the step that lands on
 * frame 4 it strikes whatever its bounds overlap: towers are removed, or live enemies take the
 * thunder row of skillData.
 */
package unnamed;

public final class Lightning extends GameSprite implements Ticker {

    /**
     * Selects the target set: true removes towers, false damages enemies.
     */
    private boolean targetsTower = false;
    /**
     * Counts the frame steps taken so far; the seventh step ends the strike.
     */
    private int frameCount = 0;

    public Lightning(int pStartDelay, int pX, int pY, boolean pTargetsTower) {
        super(AppState.multiThunderImage, 55, 40);
        // state doubles as the delay, so -3 waits three ticks before the first step, and 0 starts
        // at once.
        state = pStartDelay;
        targetsTower = pTargetsTower;
        this.setPosition(pX, pY);
        // The start frame is random but the hit frame is fixed at 4, so the step on which the hit
        // falls varies per strike.
        this.setFrame(AppState.random.nextInt(7));
    }

    public final void update() {
        if (isVisible()) {
            if (frameCount < 7) {
                // A negative state counts down the start delay
                if (state >= 0) {
                    nextFrame();
                    frameCount++;
                    if (getFrame() == 4) {
                        if (targetsTower) {
                            for (int i = 0; i < AppState.towers.size(); i++) {
                                if (collidesWith((Unit) AppState.towers.elementAt(i), false)) {
                                    // Stepping i back after the removal keeps the next tower from
                                    // being skipped.
                                    AppState.towers.removeElementAt(i);
                                    i--;
                                    // recheckCursor tells the game screen that the tower under its
                                    // cursor may be gone.
                                    GameScreen.recheckCursor = true;
                                }
                            }
                        } else {
                            for (int i = 0; i < AppState.enemies.size(); i++) {
                                Enemy enemy = (Enemy) AppState.enemies.elementAt(i);
                                if (enemy.alive) {
                                    // Collision here compares bounding rectangles, not pixels.
                                    if (enemy.collidesWith(this, false)) {
                                        // Passes 0 physical and 50 element damage of element 3,
                                        // with effect 3 at power 30 for 5 ticks.
                                        enemy.applyAttack(
                                                AppState.skillData[3][1],
                                                AppState.skillData[3][2],
                                                AppState.skillData[3][3],
                                                AppState.skillData[3][4],
                                                AppState.skillData[3][5],
                                                AppState.skillData[3][6],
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
