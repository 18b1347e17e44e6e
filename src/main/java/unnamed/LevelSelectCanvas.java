/*
 * Draws the level list for AppState.chapter from the progress bytes that Config returns, where 1
 * marks a cleared level. Up and down keys move a highlight through a window of seven rows,
 * scrolling it when needed. Confirming a playable level starts the game, or, if the tutorial is
 * not yet marked seen, switches to a yes/no tutorial prompt (state 1). Each key press either
 * leaves the screen through ScreenManager.changeScreen and sets exiting, or redraws the list or
 * the prompt. The hard chapter's last level stays hidden and unselectable until isAllCleared
 * passes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**The class is draw the level select screen!
 */

public final class LevelSelectCanvas extends GameCanvas {

    private ScreenManager owner = null;
    /**
     * Holds one byte per level, 1 for cleared; the constructor reloads it after isAllCleared has
     * used this field as scratch.
     */
    private byte[] levelStates = null;
    private boolean allCleared = false;

    //pictures
    private Graphics graphics = null;
    private boolean exiting = false;
    private Image backImage = null;
    private Image panelImage = null;
    private Image selectImage = null;
    private Image namesImage = null;
    private Image crossImage = null;
    /**
     * Reset at the start of each drawList so that only the first uncleared row shows its real
     * name.
     */
    private boolean firstUncleared = true;
    /**
     * Index of the level in the top visible row; rows sit 16 px apart.
     */
    private int scrollTop = 0;
    private int selected = 0;
    //teach panel
    private Image frameImage = null;
    private TiledLayer frameLayer = null;
    private int[][] frameCells = {
            {
            1, 2, 2, 2, 2, 2, 3
        }
            ,
            {
            7, 8, 8, 8, 8, 8, 9
        }
    };
    /**
     * 0 shows the level list, 1 the tutorial prompt.
     */
    private int state = 0;

    public LevelSelectCanvas(ScreenManager owner) {
        super(false);
        graphics = getGraphics();//output content
        setFullScreenMode(true);
        this.graphics = getGraphics();
        this.owner = owner;
        // isAllCleared overwrites levelStates with other chapters' progress, so it must run before
        // this chapter's progress is loaded below.
        allCleared = isAllCleared();
        levelStates = null;
        levelStates = Config.getInstance().loadProgress(AppState.chapter);//levelStates is byte[]

        //show
        drawList();
    }

    //press key
    public final void keyPressed(int key) {
        //if quitting, ignore further key pressing.
        if (exiting) {
            return;
        }

        //up or 2
        if (key == -1 || key == Canvas.KEY_NUM2) {
            // Navigation is ignored while the tutorial prompt is shown.
            if (state == 1) {
                return;
            }
            selected--;
            if (selected < 0) {
                selected = 0;
            }
            // Whenever the window is scrolled, moving up shifts it along with the selection, so
            // the highlight stays in the same row: for example, selected 5 with scrollTop 2
            // becomes 4 with 1.
            if (scrollTop > 0) {
                scrollTop--;
            }
        }
        //down or 8
        if (key == -2 || key == Canvas.KEY_NUM8) {
            if (state == 1) {
                return;
            }
            selected++;
            if (selected > levelStates.length - 1) {
                selected = levelStates.length - 1;
            }
            // Once the selection passes index 6, each down press scrolls by one, capped so that
            // the last level sits in the seventh row; with 10 levels, for example, scrollTop stops
            // at 3.
            if (selected > 6) {
                if (scrollTop < levelStates.length - 7) {
                    scrollTop++;
                }
            }
        }
        //fire, left softkey or 5
        if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
            Thread.yield();
            System.gc();
            if (state == 1) {
                owner.changeScreen(ScreenManager.TUTORIAL, null);
                exiting = true;
                return;
            }
            //if selected level can be played (cleared or following one playable one)
            if (levelStates[selected] == 1 || selected == 0
                    || (levelStates[selected] == 0 && selected > 0
                    && levelStates[selected - 1] == 1)) {
                // The hard chapter's last level also requires isAllCleared; otherwise the press
                // does nothing.
                if (AppState.chapter == AppState.hard
                        && selected == levelStates.length - 1 && !allCleared) {
                    return;
                }
                AppState.level = selected;//enter into game
                if (Config.getInstance().isTutorialSeen()) {
                    owner.changeScreen(ScreenManager.GAME, null);
                    exiting = true;
                    return;
                }
                // Without the tutorial flag, the choice stays in AppState.level and the prompt
                // opens; confirming there goes to TUTORIAL, while the right softkey marks the
                // tutorial seen and goes to STORY_SCREEN.
                state = 1;
            }
        }

        //right softkey
        if (key == -7) {
            if (state == 1) {
                Config.getInstance().setTutorialSeen((byte) 1);
                owner.changeScreen(ScreenManager.STORY_SCREEN, null);
                exiting = true;
                return;
            }
            // Parameter "2" makes MenuCanvas open on its difficulty page.
            owner.changeScreen(ScreenManager.MENU, new Object[]{"2"});
            exiting = true;
            return;
        }
        if (state == 0) {
            drawList();
        } else if (state == 1) {
            drawTeachPrompt();
        }
    }

    private void drawList() {
        int i = 0;
        firstUncleared = true;
        // Images load only on the first draw, with backImage acting as the loaded flag.
        if (backImage == null) {
            try {
                backImage = Image.createImage("/mainback.png");
                panelImage = Image.createImage("/listpanel.png");
                selectImage = Image.createImage("/selectlv.png");
                namesImage = Image.createImage("/lvnames.png");
                crossImage = Image.createImage("/cross.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //draw menu
        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(panelImage, 49, 55, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(selectImage, 96, 68, Graphics.TOP | Graphics.LEFT);
        //draw a select background from panel
        graphics.setColor(0x5f0000);
        // The highlight bar's y follows the visible row: for example, selected 8 with scrollTop 2
        // gives 100 + 6*16 = 196.
        graphics.fillRect(54, 100 + (selected - scrollTop) * 16, 133, 14);
        //clip to the list area
        graphics.setClip(0, 101, 240, 109);
        for (i = 0; i < levelStates.length; i++) {
            if (levelStates[i] == 1) {
                // Cleared rows take their name from strip i of namesImage (13 px per strip), plus
                // a mark from crossImage at x 153.
                graphics.drawRegion(namesImage, 0, i * 13, 49, 13,
                        Sprite.TRANS_NONE, 61,
                        101 + (i - scrollTop) * 16,
                        Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(crossImage, 18, 0, 18,
                        13, Sprite.TRANS_NONE,
                        153,
                        101 + (i - scrollTop) * 16,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                // Only the first uncleared level shows its name; later ones use the fixed strip at
                // y 117.
                if (firstUncleared) {
                    if (AppState.chapter == AppState.hard
                            && i == levelStates.length - 1 && !allCleared) {
                        // Skipping leaves firstUncleared true and draws nothing for the hidden
                        // final hard level.
                        continue;
                    } else {
                        graphics.drawRegion(namesImage, 0, i * 13, 49, 13,
                                Sprite.TRANS_NONE, 61,
                                101 + (i - scrollTop) * 16,
                                Graphics.TOP | Graphics.LEFT);
                        firstUncleared = false;
                    }
                } else {
                    graphics.drawRegion(namesImage, 0, 117,
                            49, 13, Sprite.TRANS_NONE, 61,
                            101 + (i - scrollTop) * 16,
                            Graphics.TOP | Graphics.LEFT);
                }

            }

        }//for
        graphics.setClip(0, 0, 240, 320);//zero the clip
        // The upper arrow appears when the highlight is not on the top visible row, and the lower
        // arrow while a later level exists.
        if (selected - scrollTop != 0) {
            graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 7, 116, 89,
                    Graphics.TOP | Graphics.LEFT);
        }
        if (selected < levelStates.length - 1) {
            graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 7, 116, 217,
                    Graphics.TOP | Graphics.LEFT);
        }
        //draw soft key tip
        graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0,
                0, 320, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0,
                240, 320, Graphics.RIGHT | Graphics.BOTTOM);

        flushGraphics();
    }

    private void drawTeachPrompt() {
        if (backImage == null) {
            try {
                backImage = Image.createImage("/mainback.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (frameLayer == null) {
            try {
                frameImage = Image.createImage("/frameTiled.png");
                // Seven by two tiles of 30 px make a 210x60 frame, filled from frameCells.
                frameLayer = new TiledLayer(7, 2, frameImage, 30, 30);
                for (int r = 0; r < 2; ++r) {
                    for (int c = 0; c < 7; ++c) {
                        frameLayer.setCell(c, r, frameCells[r][c]);
                    }
                }
                frameLayer.setPosition(10 + 5, 45 + 60 + 5);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (frameLayer != null) {
            frameLayer.paint(graphics);
        }
        graphics.setColor(0xffffff);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL));
        graphics.drawString("是否进入教学模式?", 50, 110 + 20, Graphics.TOP | Graphics.LEFT);

        //draw soft key tip
        graphics.drawRegion(AppState.softKeyImage, 125, 0, 13,
                13, 0, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 150, 0, 13,
                13, 0, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);

        flushGraphics();
    }

    /**
     * Should be called only once this canvas will no longer draw or receive keys, since those
     * paths read these fields without null checks.
     */
    public final void releaseImages() {
        levelStates = null;
        backImage = null;
        panelImage = null;
        selectImage = null;
        namesImage = null;
        crossImage = null;
        graphics = null;
        frameImage = null;
        frameLayer = null;
        frameCells = null;
    }

    /**
     * Checks easy, then normal, then the first eight hard levels, returning false at the first 0
     * byte; it leaves levelStates holding another chapter's data, so the caller must reload it.
     */
    private boolean isAllCleared() {
        levelStates = null;
        levelStates = Config.getInstance().loadProgress(AppState.easy);
        //easy group
        for (int i = 0; i < levelStates.length; ++i) {
            if (levelStates[i] == 0) {
                return false;
            }
        }
        //normal group
        levelStates = null;
        levelStates = Config.getInstance().loadProgress(AppState.normal);
        for (int i = 0; i < levelStates.length; ++i) {
            if (levelStates[i] == 0) {
                return false;
            }
        }
        //hard group, only its first 8 levels
        levelStates = null;
        levelStates = Config.getInstance().loadProgress(AppState.hard);
        // Assumes the hard chapter holds at least eight levels.
        for (int i = 0; i < 8; ++i) {
            if (levelStates[i] == 0) {
                return false;
            }
        }

        return true;
    }
}
