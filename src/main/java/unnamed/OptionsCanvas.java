/*
 * Lets the user toggle music and vibration and clear saved data, using three selectable rows; the
 * two toggles write straight to the shared flags in AppState. Rows 0 and 1 flip their flag on
 * either left or right, with a stop of the audio player when music goes off and one vibration when
 * vibration goes on. The select key on row 2 switches to a confirmation screen, where a second
 * select calls Config reset and the back key cancels. Everywhere else, select and back both return
 * to the main menu. Each key press ends by drawing either the options or the confirmation screen,
 * depending on the final state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class OptionsCanvas extends GameCanvas {

    private ScreenManager host;
    private Graphics graphics;
    /**
     * Ranges over 0 to 2: music, vibration, then clearing data. Up and down wrap around.
     */
    private int selectedRow = 0;
    private Image bigSelectorImage = null;
    private Image backImage = null;
    private Image checkboxImage = null;
    private Image gameWordImage = null;
    private Image soundImage = null;
    /**
     * While true, the navigation and toggle keys are ignored and the confirmation panel is drawn
     * in place of the options.
     */
    private boolean confirmingClear = false;
    /**
     * Loaded only the first time the confirmation screen is shown.
     */
    private Image cleanDbImage = null;

    public OptionsCanvas(final ScreenManager host) {
        super(false);
        this.host = null;
        this.graphics = getGraphics();
        this.selectedRow = 0;
        this.confirmingClear = false;
        this.setFullScreenMode(true);
        this.graphics = getGraphics();
        this.host = host;
        try {
            this.backImage = Image.createImage("/mainback.png");
            this.bigSelectorImage = Image.createImage("/bigselector.png");
            this.checkboxImage = Image.createImage("/openc.png");
            this.soundImage = Image.createImage("/soundv.png");
            this.gameWordImage = Image.createImage("/gameword.png");
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        this.drawOptions();
    }

    private void drawOptions() {
        this.graphics.drawImage(this.backImage, 0, 0, 20);
        // The selector bar moves 43 pixels per row: y 90 for row 0, 133 for row 1 and 176 for row
        // 2.
        this.graphics.drawImage(this.bigSelectorImage, 64, 90 + 43 * this.selectedRow, 20);
        this.graphics.drawRegion(this.soundImage, 0, 0, 25, 17, 0, 82, 99, 20);
        this.graphics.drawRegion(this.soundImage, 0, 17, 25, 17, 0, 82, 137, 20);
        // Left and right arrows are shown only on the two toggle rows, since left or right does
        // nothing on row 2.
        if (this.selectedRow < 2) {
            this.graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 0, 131, 101 + 43 * this.selectedRow, 20);
            this.graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, 156, 101 + 43 * this.selectedRow, 20);
        }
        // The checkbox sheet has 13-pixel columns: column 0 is drawn when the flag is on, and
        // column 1 when it is off.
        this.graphics.drawRegion(this.checkboxImage, (AppState.musicOn ? 0 : 1) * 13, 0, 13, 13, 0, 139, 99, 20);
        this.graphics.drawRegion(this.checkboxImage, (AppState.vibrationOn ? 0 : 1) * 13, 0, 13, 13, 0, 139, 141, 20);
        this.graphics.drawRegion(this.gameWordImage, 0, 26, 49, 13, 0, 96, 185, 20);
        // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the two soft-key labels sit
        // in the bottom corners.
        this.graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0, 320, 36);
        this.graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320, 40);
        this.flushGraphics();
    }

    @Override
	public final void keyPressed(final int key) {
        if (!this.confirmingClear) {
            if (key == -1 || key == Canvas.KEY_NUM2) {
                this.selectedRow--;
                if (this.selectedRow < 0) {
                    this.selectedRow = 2;
                }
            }
            if (key == -2 || key == Canvas.KEY_NUM8) {
                this.selectedRow++;
                if (this.selectedRow > 2) {
                    this.selectedRow = 0;
                }
            }
            if (key == Canvas.KEY_NUM6 || key == -4) {
                if (this.selectedRow == 0) {
                    // Music is stopped only when it is being switched off. Switching it on starts
                    // nothing from this screen.
                    if (AppState.musicOn) {
                        AudioPlayer.getInstance().stop();
                    }
                    AppState.musicOn = !AppState.musicOn;
                } else if (this.selectedRow == 1) {
                    // The device vibrates only when vibration is being switched on.
                    if (!AppState.vibrationOn) {
                        ScreenManager.vibrate();
                    }
                    AppState.vibrationOn = !AppState.vibrationOn;
                }
            }
            // Left behaves exactly like right: both keys flip the same flag, because each setting
            // has only two values.
            if (key == Canvas.KEY_NUM4 || key == -3) {
                if (this.selectedRow == 0) {
                    if (AppState.musicOn) {
                        AudioPlayer.getInstance().stop();
                    }
                    AppState.musicOn = !AppState.musicOn;
                } else if (this.selectedRow == 1) {
                    if (!AppState.vibrationOn) {
                        ScreenManager.vibrate();
                    }
                    AppState.vibrationOn = !AppState.vibrationOn;
                }
            }
        }
        // On rows 0 and 1, select leaves at once. On row 2 it enters confirmation, and a second
        // select resets the data and returns to the options list.
        if (key == Canvas.KEY_NUM5 || key == -5 || key == -6) {
            if (!this.confirmingClear) {
                if (this.selectedRow != 2) {
                    this.host.changeScreen(ScreenManager.MAIN_MENU, null);
                    return;
                }
                this.confirmingClear = true;
            } else if (this.confirmingClear) {
                this.confirmingClear = false;
                Config.getInstance().reset();
            }
        }
        // While confirming, the back key only cancels the confirmation. Otherwise it returns to
        // the main menu.
        if (key == -7) {
            if (!this.confirmingClear) {
                this.host.changeScreen(ScreenManager.MAIN_MENU, null);
                return;
            }
            this.confirmingClear = false;
        }
        if (this.confirmingClear) {
            // If the confirmation image fails to load, the error is printed and nothing new is
            // drawn, so the previous frame stays on screen.
            try {
                this.drawConfirmClear();
                return;
            } catch (final IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        this.drawOptions();
    }

    private void drawConfirmClear() throws IOException {
        // If loading fails, the field stays null and the next confirmation tries again.
        if (this.cleanDbImage == null) {
            this.cleanDbImage = Image.createImage("/cleandb.png");
        }
        this.graphics.drawImage(this.backImage, 0, 0, 20);
        this.graphics.drawImage(this.cleanDbImage, 40, 117, 20);
        this.graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0, 320, 36);
        this.graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320, 40);
        this.flushGraphics();
    }

    /**
     * Drawing after this call would dereference null images.
     */
    public final void releaseResources() {
        this.backImage = null;
        this.bigSelectorImage = null;
        this.checkboxImage = null;
        this.soundImage = null;
        this.gameWordImage = null;
        this.cleanDbImage = null;
        this.graphics = null;
    }
}
