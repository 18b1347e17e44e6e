/*
 * One-shot effect sprite: a negative state counts up one step per update as a start delay, then
 * frames advance each update until frame 6 hides it.
 */
package unnamed;

public final class Explosion3 extends GameSprite implements Ticker {
    public Explosion3(int delay, int x, int y, boolean targetsTower) {
        super(AppState.skillIceImage, 39, 35);
        super.state = delay;
        super.setPosition(x, y);
    }

    public final void update() {
        if (super.isVisible()) {
            if (super.getFrame() == 6) {
                super.setVisible(false);
            } else if (super.state >= 0) {
                super.nextFrame();
            } else {
                ++super.state;
            }

        }
    }
}
