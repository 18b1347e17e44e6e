package unnamed;

public final class Explosion3 extends Animation implements Updatable {
    public Explosion3(int delay, int x, int y, boolean flag) {
        super(AppState.explosionImage, 39, 35);
        super.delay = delay;
        super.setPosition(x, y);
    }

    public final void advanceFrame() {
        if (super.isVisible()) {
            if (super.getFrame() == 6) {
                super.setVisible(false);
            } else if (super.delay >= 0) {
                super.nextFrame();
            } else {
                ++super.delay;
            }

        }
    }
}
