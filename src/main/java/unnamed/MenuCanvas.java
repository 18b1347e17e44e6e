/*
 * Drives a four-page menu on one canvas through menuState: 0 chooses single or two players, 1
 * chooses hosting or joining a two-player game, 2 chooses a difficulty, and 3 overlays a locked
 * notice on the difficulty page. keyPressed updates cursor, difficulty and menuState, and sets
 * AppState fields such as online, isHost and chapter. It hands off to ScreenManager.changeScreen
 * for SETUP, SAVE_LIST, SELECT_LEVEL or MAIN_MENU, and otherwise redraws the current page. The
 * constructor's parameters choose which page opens first.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**single or two players, then the chapter
 */

public final class MenuCanvas extends GameCanvas {

    // controller
    private ScreenManager owner;

    // cursor
    private Graphics graphics = null;
    private int menuState = 0;
    /**
     * Row 0 or 1 on pages 0 and 1, flipped with XOR so it wraps between the two rows.
     */
    private int cursor = 0;
    private Image backImage = null;
    private Image selectorImage = null;
    private Image wordImage = null;
    private Image knifeImage = null;

    // set once a key has opened another screen
    private boolean exiting = false;

    // difficulty
    private boolean hardUnlocked = false;
    private Image difficultyImage = null;
    /**
     * 0 is easy, 1 normal and 2 hard, wrapping at both ends.
     */
    private int difficulty = 0;

    // lock frame
    private int frameCells[][] = {
            { 1, 2, 2, 2, 2, 2, 3 },
            { 7, 8, 8, 8, 8, 8, 9 } };
    private TiledLayer frameLayer = null;
    private Image frameImage = null;
    private Image lockImage = null;

    public MenuCanvas(final ScreenManager owner, final Object[] parameters) {
        super(false);
        this.graphics = getGraphics();
        setFullScreenMode(true);
        this.graphics = getGraphics();
        if (parameters != null) {
            // A non-null parameter array must hold a String first; "1" opens the two-player page,
            // and any other value opens the difficulty page.
            menuState = ((String) parameters[0]).equals("1") ? 1 : 2;
        }

        this.owner = owner;
        try {
            backImage = Image.createImage("/mainback.png");
            selectorImage = Image.createImage("/bigselector.png");
            wordImage = Image.createImage("/gameword.png");
            this.knifeImage = Image.createImage("/knife.png");
        } catch (final IOException e) {
            e.printStackTrace();
        }

        exiting = false;
        if (menuState == 0) { // single or two players
            drawMain();
        } else if (menuState == 1) { // two players
            drawTwoPlayer();
        } else if (menuState == 2) { // difficulty
            // hardUnlocked must be computed before drawDifficulty, which picks the hard icon from
            // it.
            hardUnlocked = isHardUnlocked();
            drawDifficulty();
        } else if (menuState == 3) {
            try { // locked
                drawLocked();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void drawMain() {
        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Rows are 43 px apart, and the knife icon frame is chosen by cursor at 16 px per frame in
        // knifeImage.
        graphics.drawImage(selectorImage, 64, 101 + cursor * 43, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(this.knifeImage, 0 + 16 * cursor, 0, 16, 16, 0, 75, 108 + cursor * 43,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(wordImage, 0, 65, 49, 13, Sprite.TRANS_NONE, 95,
                111,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(wordImage, 0, 78, 49, 13, Sprite.TRANS_NONE, 95,
                154, Graphics.TOP | Graphics.LEFT);
        // softkey tips
        graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0,
                320, Graphics.LEFT
                        | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240,
                320, Graphics.RIGHT
                        | Graphics.BOTTOM);
        flushGraphics();
    }

    // press
    public final void keyPressed(final int key) {
        // up, 2, down or 8
        if (key == -1 || key == Canvas.KEY_NUM2 || key == -2
                || key == Canvas.KEY_NUM8) {
            // Navigation runs before the exiting check, so once exiting is set these keys still
            // change cursor or difficulty but return before any redraw.
            if (menuState == 2) { // difficulty
                if (key == -1 || key == Canvas.KEY_NUM2) {
                    difficulty--;
                    if (difficulty < 0) {
                        difficulty = 2;
                    }
                } else if (key == -2 || key == Canvas.KEY_NUM8) {
                    difficulty++;
                    if (difficulty > 2) {
                        difficulty = 0;
                    }
                }
            } else if (menuState == 0 || menuState == 1) {
                cursor ^= 1;
            }
        }

        if (exiting) {
            return;
        }

        // 5, fire or left softkey
        if (key == Canvas.KEY_NUM5 || key == -5
                || key == -6) {
            if (menuState == 0) {
                // On page 0, row 0 is single player: it clears AppState.online, refreshes
                // hardUnlocked and resets difficulty to easy. Row 1 sets online and moves to the
                // two-player page.
                if (cursor != 0) {
                    if (cursor == 1) {
                        AppState.online = true;
                        menuState = 1;
                        cursor = 0;
                    }
                } else {
                    AppState.online = false;
                    hardUnlocked = isHardUnlocked();
                    difficulty = 0;
                    menuState = 2;
                }
            } else if (menuState == 1) {
                // Row 0 hosts (SETUP with isHost true); row 1 joins (SAVE_LIST with isHost false).
                if (cursor == 0) {
                    owner.changeScreen(ScreenManager.SETUP, null);
                    exiting = true;
                    AppState.isHost = true;
                    return;
                } else if (cursor == 1) {
                    owner.changeScreen(ScreenManager.SAVE_LIST, null);
                    exiting = true;
                    AppState.isHost = false;
                    return;
                }
            } else if (menuState == 2) {
                if (difficulty == 0) {
                    AppState.chapter = AppState.easy;
                    owner.changeScreen(ScreenManager.SELECT_LEVEL, null);
                    exiting = true;
                    return;
                } else if (difficulty == 1) {
                    AppState.chapter = AppState.normal;
                    owner.changeScreen(ScreenManager.SELECT_LEVEL, null);
                    exiting = true;
                    return;
                } else if (difficulty == 2) {
                    // Choosing hard while it is locked opens page 3 instead of leaving; a confirm
                    // or the right softkey on page 3 returns to page 2.
                    if (hardUnlocked) {
                        AppState.chapter = AppState.hard;
                        owner.changeScreen(ScreenManager.SELECT_LEVEL, null);
                        exiting = true;
                        return;
                    } else {
                        menuState = 3;
                    }
                }
            } else if (menuState == 3) {
                menuState = 2;
            }
        }

        // right softkey
        if (key == -7) {
            // The right softkey backs out one page: page 0 leaves for MAIN_MENU, pages 1 and 2
            // return to page 0 with the cursor reset, and page 3 returns to page 2.
            if (menuState == 0) {
                owner.changeScreen(ScreenManager.MAIN_MENU, null);
                exiting = true;
                return;
            } else if (menuState == 1) {
                menuState = 0;
                cursor = 0;
            } else if (menuState == 2) {
                menuState = 0;
                cursor = 0;
            } else if (menuState == 3) {
                menuState = 2;
            }
        }

        // Each key that does not leave the canvas ends by redrawing the current page.
        if (menuState == 0) {
            drawMain();
        } else if (menuState == 1) {
            drawTwoPlayer();
        } else if (menuState == 2) { // difficulty
            drawDifficulty();
        } else if (menuState == 3) {
            try { // locked
                drawLocked();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the two-player menu: create a game or join one.
     */
    private void drawTwoPlayer() {
        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(selectorImage, 64, 101 + cursor * 43, Graphics.TOP | Graphics.LEFT);

        graphics.drawRegion(wordImage, 0, 130, 49, 13, Sprite.TRANS_NONE, 95,
                111,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(wordImage, 0, 143, 49, 13, Sprite.TRANS_NONE, 95,
                154, Graphics.TOP | Graphics.LEFT);
        // softkey tips
        graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0,
                320, Graphics.LEFT
                        | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240,
                320, Graphics.RIGHT
                        | Graphics.BOTTOM);
        flushGraphics();
    }

    /**
     * Determines whether the third difficulty is unlocked.
     * @return boolean Return true if all easy levels or all normal levels
     *         have been cleared.
     */
    private static boolean isHardUnlocked() {
        // check easy levels
        boolean cleared = true;
        // Hard unlocks when either the easy or the normal chapter has no 0 byte; an empty progress
        // array counts as all cleared, since the loop never clears the flag.
        byte[] records = Config.getInstance().loadProgress(AppState.easy);
        for (int i = 0; i < records.length; i++) {
            if (records[i] == 0) {
                cleared = false;
                break;
            }
        }

        if (cleared) {
            return true; // all easy levels cleared
        } else { // check normal levels
            cleared = true;
            records = Config.getInstance().loadProgress(AppState.normal);
            for (int i = 0; i < records.length; i++) {
                if (records[i] == 0) {
                    cleared = false;
                    break;
                }
            }

            return cleared; // all normal levels cleared?
        }
    }

    /**
     * Shows the difficulty menu.
     */
    private void drawDifficulty() {
        if (difficultyImage == null) {
            try {
                difficultyImage = Image.createImage("/difpic.png");
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Difficulty rows are 39 px apart: for example, difficulty 2 puts the selector at y 167
        // and the icon at y 176.
        graphics.drawImage(selectorImage, 62, 89 + difficulty * 39, Graphics.TOP
                | Graphics.LEFT);
        // Draw difficulty
        if (difficulty != 2 || hardUnlocked) {
            graphics.drawRegion(difficultyImage, 0 + 12 * difficulty, 0, 12, 16, 0, 85, 98
                    + difficulty * 39,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawRegion(difficultyImage, 0 + 12 * (difficulty + 1), 0, 12, 16, 0,
                    85, 98 + difficulty * 39,
                    Graphics.TOP | Graphics.LEFT);
        }
        // Draw words
        graphics.drawRegion(wordImage, 0, 91, 49, 13, Sprite.TRANS_NONE, 107, 99,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(wordImage, 0, 104, 49, 13, Sprite.TRANS_NONE, 107, 138,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(wordImage, 0, 117, 49, 13, Sprite.TRANS_NONE, 107, 177,
                Graphics.TOP | Graphics.LEFT);
        // softkey tips
        graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0, 0, 320,
                Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0, 240, 320,
                Graphics.RIGHT | Graphics.BOTTOM);
        flushGraphics();
    }

    /**
     * Displays a message explaining that the new difficulty is locked.
     * @throws IOException
     */
    private void drawLocked() throws IOException {
        // The frame and lock images load on first use only; IOException propagates, so both
        // callers catch it.
        if (frameLayer == null) {
            frameImage = Image.createImage("/frameTiled.png");
            lockImage = Image.createImage("/lock.png");
            frameLayer = new TiledLayer(7, 2, frameImage, 30, 30);
            for (int r = 0; r < 2; ++r) {
                for (int c = 0; c < 7; ++c) {
                    frameLayer.setCell(c, r, frameCells[r][c]);
                }
            }
            frameLayer.setPosition(17, 95);
        }
        // The background is not cleared: the frame paints over the difficulty page already drawn,
        // and only the 210x60 frame area at (17, 95) is flushed.
        frameLayer.paint(graphics);
        graphics.drawImage(lockImage, 40, 70 + 49, Graphics.TOP | Graphics.LEFT);
        flushGraphics(17, 95, 210, 60);
    }

    // release images
    public final void releaseImages() {
        // Afterwards no draw method or keyPressed may run, since they use these fields without
        // null checks; drawLocked would also need frameCells again.
        backImage = null;
        selectorImage = null;
        wordImage = null;
        this.knifeImage = null;
        graphics = null;
        // Difficulty
        difficultyImage = null;
        // Locked
        frameLayer = null;
        frameImage = null;
        lockImage = null;
        frameCells = null;
    }
}
