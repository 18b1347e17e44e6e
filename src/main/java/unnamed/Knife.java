/*
 * A flying pickup sprite driven by a per-tick phase counter: phases 0 to 3 rise in shrinking steps
 * of 15, 5, 2 and 1 px, then its behaviour splits on slot. With slot -1 it shows the gold
 * animation, drops back by 5 and then 15 px, and at phase 7 adds value to AppState.resources[0].
 * Otherwise it shows frame slot of the ball image and flies toward its tray position, adding value
 * to resources[slot + 1] once it reaches the target's y. Either way it then hides itself and sets
 * Hud.initPending.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/** the knife flies!
 */

public final class Knife extends Sprite implements Ticker {

    /**
     * The constructor indexes this array by slot, so any slot other than -1 must lie in 0..6.
     */
    private static final int[] targetXs = {
        35, 64, 90, 120, 148, 175, 202
    }; //果盘里面水果的位置
    private int[] targetPos = {
            120, 300
        }; //刀子的动画达到水果盘的坐标
    private int speedX = 1;
    private int speedY = 0; //X\Y方向的速度
    private int direction = 1; //方向
    private int phase = 0; //0-7

    private int slot;
    private int value;

    public Knife(int x, int y, int value, int slot) {
        super(AppState.goldImage, 15, 14);
        if (slot != -1) {
            setImage(AppState.ballImage, 8, 8);
            setFrame(slot);
        }
        setPosition(x, y);
        this.value = value; //钱数
        this.slot = slot; //位置
        if (this.slot != -1) {
            targetPos[0] = targetXs[this.slot];
            targetPos[1] = 310;
        }
    }

    //update time action
    public final void update() {
        if (!isVisible()) {
            return;
        }
        if (this.slot == -1) {
            this.nextFrame();
        }
        if (this.phase == 0) {
            this.move(0, -15);
            this.phase = 1;
        } else if (phase == 1) { // 上
            this.move(0, -5);
            this.phase = 2;
        } else if (phase == 2) { // 上
            this.move(0, -2);
            this.phase = 3;
        } else if (phase == 3) { // 上
            this.move(0, -1);
            this.phase = 4;
            // Move backwards if the target lies left of or above us along the main axis.
            if (Math.abs(targetPos[0] - this.screenX()) //x
                    > Math.abs(targetPos[1] - this.screenY())) {//y
                if (this.targetPos[0] < this.screenX()) {
                    direction = -1;
                }
            } else {
                if (this.targetPos[1] < this.screenY()) {
                    direction = -1;
                }
            }
        } else if (phase == 4) { // 上
            if (slot == -1) {
                phase = 5;
                return;
            }
            // Step along the line to the target, accelerating on the main axis.
            if (Math.abs(targetPos[0] - screenX())
                    > Math.abs(targetPos[1] - screenY())) {
                // The minor-axis step comes from the slope toward the target: for example, with an
                // x offset of -100, a y offset of -50 and speedX 9, speedY = 9*-50/-100 = 4 in
                // integer division, and direction 1 moves the sprite by (+9, +4).
                speedY = speedX * (screenY() - targetPos[1])
                        / (screenX() - targetPos[0]);
                this.move(direction * speedX, direction * speedY);
                speedX += 8;
            } else {
                // In this y-major branch speedY starts at 0, so the first step here moves nothing,
                // and speedY grows by 8 on each later tick.
                speedX = speedY * (screenX() - targetPos[0])
                        / (screenY() - targetPos[1]);
                this.move(direction * speedX, direction * speedY);
                speedY += 8;
            }
            // Arrival is judged only by y reaching or passing the target's y (310 for slot
            // pickups), not by x.
            if (this.screenY() >= targetPos[1]) {
                this.setVisible(false);
                AppState.resources[slot + 1] += value;
                Hud.initPending = true;
            }
        } else {
            if (phase == 5) {
                this.move(0, 5);
                phase = 6;
            } else if (phase == 6) {
                this.move(0, 15);
                phase = 7;
            } else if (phase == 7) {
                if (slot == -1) {
                    AppState.resources[0] += value;
                    Hud.initPending = true;
                }
                this.setVisible(false);
            }
        }
    }

    /**
     * Adds the global AppState offsets so that positions compare against targetPos in the same
     * coordinate space.
     */
    private int screenX() {
        return this.getX() + AppState.offsetX;
    }

    private int screenY() {
        return getY() + AppState.offsetY;
    }
}
