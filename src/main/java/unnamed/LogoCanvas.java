/*
 * Runs the start-up splash on its own thread: a sound on/off prompt, a logo built from sliding
 * parts with an animated eye, a short black pause, then a fire-lit scene where three monsters walk
 * back and forth raising dust. Each pass of run draws one frame chosen by phase and its counters,
 * flushes, sleeps 50 ms and counts the frame. keyPressed, called by the platform's event thread,
 * moves phase forward, shortens the logo or leaves for the main menu, and shares these fields with
 * run without locking. Phase 3 loads fire and monster sheets into AppState, and release clears
 * them along with the canvas's own images.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class LogoCanvas extends GameCanvas implements Runnable {
    /**
     * Screen switcher asked to show the main menu when the player leaves phase 3.
     */
    private ScreenManager owner = null;
    private Graphics graphics = super.getGraphics();
    private Image bgImage = null;
    private Image soundIcon = null;
    private Image openImage = null;
    private Image dustImage = null;
    private Image eyeLogo = null;
    private Image logoImage = null;
    private Image urlImage = null;
    /**
     * Splash step: 0 sound prompt, 1 logo animation, 2 black pause, 3 fire scene; keyPressed moves
     * it from 0 to 1, run moves it from 1 to 2 and from 2 to 3.
     */
    private int phase = 0;
    /**
     * Set once a frame of the matching phase has been drawn; keyPressed only leaves phase 3 after
     * drawn[3] is true.
     */
    private boolean[] drawn = new boolean[4];
    private boolean running = true;
    private Thread thread = null;
    private int frameCounter = 0;
    private int fireFrame = 0;
    /**
     * Frames spent in phase 1; a value over 130 ends the logo, and the skip key jumps it to 200.
     */
    private int timer = 0;
    /**
     * ARGB overlay with one int per screen pixel, drawn over the phase 3 scene while fadeAlpha
     * falls; null before phase 1 ends and after the fade finishes.
     */
    private int[] pixels = null;
    /**
     * Logo step in phase 1: 0 builds the eye sprite and jumps to 2, 2 and 3 slide the letter
     * parts, 4 and 5 slide in the two parts of the second image, and 6 holds the finished logo
     * while the eye animates.
     */
    private int subState = 0;
    private Sprite eyeSprite = null;
    private Image[] logoParts = new Image[4];
    private Image[] urlParts = new Image[2];
    private boolean soundStarted = false;
    /**
     * Becomes true after the first frame is flushed; keyPressed ignores every key before that.
     */
    private boolean started = false;
    /**
     * Frames of black in phase 2, then reused in phase 3 as the step that offsets the fire cells.
     */
    private int tick = 0;
    /**
     * Overlay opacity for the phase 3 fade-in, lowered by 20 per frame from 255 and clamped to 0;
     * the background is drawn only once it is below 255.
     */
    private int fadeAlpha = 255;
    /**
     * X of the leading monster: falls from 240 past -240 while walking left, then rises from 0
     * past 480 while walking right.
     */
    private int scrollX = 240;
    private int scrollDir = 0;
    /**
     * Set when the player leaves phase 3 so later key presses do nothing.
     */
    private boolean stopped = false;
    /**
     * Starts at -10 so drawLogoPartOne draws nothing for ten steps, about 20 frames, since steps
     * advance only on even frames.
     */
    private int animStep = -10;
    private int firstUrlX = 230;
    private int secondUrlX = -130;
    /**
     * Live dust puffs; each is removed once it reaches frame 4.
     */
    private Vector dustSprites = new Vector();

    /**
     * Starts the drawing thread at once, so run may already be executing before the caller gets
     * the canvas back.
     */
    public LogoCanvas(ScreenManager host) {
        super(false);
        super.setFullScreenMode(true);
        // Fetched again after switching to full screen so drawing uses the Graphics obtained after
        // the mode change.
        this.graphics = getGraphics();
        this.owner = host;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Each pass draws the current phase into the off-screen buffer, then flushes, sleeps 50 ms and
     * counts a frame, about 20 frames per second. Any exception, including the
     * InterruptedException raised in the sleep after stop or keyPressed interrupts the thread,
     * returns and ends the loop.
     */
    public final void run() {
        while (this.running) {
            try {
                if (this.phase == 0) {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    // Loaded once; an IOException is only printed, leaving the images null so the
                    // draws below throw and end the loop.
                    if (this.soundIcon == null) {
                        try {
                            this.soundIcon = Image.createImage("/sound.png");
                            this.openImage = Image.createImage("/openc.png");
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }

                    this.graphics.drawImage(this.soundIcon, 120, 160, 3);
                    // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) put the two 13 by 13 cells of
                    // openc.png in the lower left and lower right corners.
                    this.graphics.drawRegion(this.openImage, 0, 0, 13, 13, 0, 0, 320, 36);
                    this.graphics.drawRegion(this.openImage, 13, 0, 13, 13, 0, 240, 320, 40);
                    this.drawn[0] = true;
                } else if (this.phase == 1) {
                    // 131 frames, about 6.5 seconds at 50 ms each, pass before the logo ends
                    // unless the skip key sets timer to 200.
                    ++this.timer;
                    if (this.timer > 130) {
                        // translucent black overlay used for the fade-in of the next phase
                        Image image = Image.createImage(240, 320);
                        // 76800 is 240 times 320, one int per pixel of the screen area the overlay
                        // covers.
                        this.pixels = new int[76800];
                        image.getRGB(this.pixels, 0, 240, 0, 0, 240, 320);
                        int length = this.pixels.length;

                        for (int i = 0; i < length; ++i) {
                            this.pixels[i] = 1845493760;
                        }

                        // The logo images are dropped here because later phases never draw them.
                        this.phase = 2;
                        this.eyeLogo = null;
                        this.logoParts[0] = null;
                        this.logoParts[1] = null;
                        this.logoParts[2] = null;
                        this.logoParts[3] = null;
                        this.urlParts[0] = null;
                        this.urlParts[1] = null;
                        this.urlImage = null;
                        this.logoImage = null;
                        this.eyeSprite = null;
                        // continue skips the flush and sleep, so phase 2 starts on the very next
                        // pass.
                        continue;
                    }

                    // The phase 0 prompt images are released on each phase 1 frame.
                    this.soundIcon = null;
                    this.openImage = null;
                    // Loaded once; an IOException here is not caught locally, so it reaches the
                    // outer catch and ends the thread.
                    if (this.eyeLogo == null) {
                        this.eyeLogo = Image.createImage("/logoeye.png");
                        this.logoImage = Image.createImage("/moby.png");
                        this.urlImage = Image.createImage("/mobyurl.png");
                        // The logo sheet is cut by column into four letter parts and the second
                        // sheet into two parts so each can be animated separately.
                        this.logoParts[0] = Image.createImage(this.logoImage, 0, 0, 38, 40, 0);
                        this.logoParts[1] = Image.createImage(this.logoImage, 40, 0, 32, 40, 0);
                        this.logoParts[2] = Image.createImage(this.logoImage, 74, 0, 28, 40, 0);
                        this.logoParts[3] = Image.createImage(this.logoImage, 103, 0, 29, 40, 0);
                        this.urlParts[0] = Image.createImage(this.urlImage, 0, 0, 58, 6, 0);
                        this.urlParts[1] = Image.createImage(this.urlImage, 58, 0, 129, 6, 0);
                    }

                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    if (this.subState == 0) {
                        this.subState = 2;
                        // Eye sheet cells are 70 by 46; subState 1 is never entered.
                        this.eyeSprite = new Sprite(this.eyeLogo, 70, 46);
                        this.eyeSprite.setPosition(50, 80);
                    } else if (this.subState == 2) {
                        // drawLogoPartOne leaves animStep at 6 after its last pose, which ends
                        // this step.
                        this.drawLogoPartOne();
                        if (this.animStep > 5) {
                            this.animStep = 0;
                            this.subState = 3;
                        }
                    } else if (this.subState == 3) {
                        // animStep restarts at 0 here, so drawLogoPartTwo holds the first two
                        // parts for two steps before parts 0 and 3 enter at step 2.
                        this.drawLogoPartTwo();
                        if (this.animStep > 6) {
                            this.animStep = 0;
                            this.subState = 4;
                        }
                    } else if (this.subState == 4) {
                        // From here the full logo image replaces the separate parts.
                        this.graphics.drawImage(this.logoImage, 48, 120, 20);
                        this.slideInFirstUrl();
                    } else if (this.subState == 5) {
                        this.graphics.drawImage(this.logoImage, 48, 120, 20);
                        this.graphics.drawImage(this.urlParts[0], 135, 110, 20);
                        this.slideInSecondUrl();
                    } else if (this.subState == 6) {
                        this.graphics.drawImage(this.logoImage, 48, 120, 20);
                        this.graphics.drawImage(this.urlParts[0], 135, 110, 20);
                        this.graphics.drawImage(this.urlParts[1], 53, 175, 20);
                    }

                    // The eye advances only on even frames and only once both image parts are in
                    // place, stopping at frame 11.
                    if (this.frameCounter % 2 == 0 && this.subState > 5 && this.eyeSprite.getFrame() != 11) {
                        if (this.eyeSprite.getFrame() == 1 && this.soundStarted) {
                            this.soundStarted = true;
                        } else {
                            this.eyeSprite.nextFrame();
                        }
                    }

                    if (this.subState > 5) {
                        this.eyeSprite.paint(this.graphics);
                    }

                    this.drawn[1] = true;
                } else if (this.phase == 2) {
                    // Seven black frames, tick 1 to 7, separate the logo from the fire scene; tick
                    // is reset to 0 for reuse in phase 3.
                    ++this.tick;
                    if (this.tick < 8) {
                        this.graphics.setColor(0);
                        this.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                    } else {
                        this.tick = 0;
                        this.phase = 3;
                        if (AppState.musicOn) {
                            // The looping background track starts only when the player chose sound
                            // in phase 0.
                            AudioPlayer.getInstance().play("/slow.mp3", true);
                        }
                    }

                    this.drawn[2] = true;
                } else if (this.phase == 3) {
                    // Sheets load once into shared AppState fields and into dustImage, which
                    // getDustImage exposes.
                    if (this.bgImage == null) {
                        try {
                            this.bgImage = Image.createImage("/logobg.png");
                            this.openImage = Image.createImage("/openc.png");
                            AppState.dotFireImage = Image.createImage("/dot_fire.png");
                            AppState.multiFireImage = Image.createImage("/multi_fire.png");
                            AppState.mobImages[0] = Image.createImage("/M01.png");
                            AppState.mobImages[1] = Image.createImage("/M02.png");
                            AppState.mobImages[2] = Image.createImage("/M03.png");
                            this.dustImage = Image.createImage("/dust.png");
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }

                    // Skipped on the first phase 3 frame while fadeAlpha is still 255, so that
                    // frame shows only the full overlay and the bottom flames.
                    if (this.fadeAlpha != 255) {
                        this.graphics.drawImage(this.bgImage, 120, 160, 3);
                        // tick grows on frames divisible by 2 or 3, four frames out of every six,
                        // which paces the fire animation.
                        if (this.frameCounter % 2 == 0 || this.frameCounter % 3 == 0) {
                            ++this.tick;
                        }

                        if (this.frameCounter % 2 == 0) {
                            this.fireFrame = this.frameCounter % 3;
                        }

                        // Each fire draws one of seven equal-width cells of multi_fire.png,
                        // centred by anchor 3; the different offsets keep them out of step, e.g.
                        // tick 3 gives cells 4, 0, 5, 1 and 1.
                        this.graphics.drawRegion(AppState.multiFireImage, (1 + this.tick) % 7 * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, 40, 190, 3);
                        this.graphics.drawRegion(AppState.multiFireImage, (4 + this.tick) % 7 * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, 100, 225, 3);
                        this.graphics.drawRegion(AppState.multiFireImage, (2 + this.tick) % 7 * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, 137, 205, 3);
                        this.graphics.drawRegion(AppState.multiFireImage, (5 + this.tick) % 7 * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, 160, 160, 3);
                        this.graphics.drawRegion(AppState.multiFireImage, (5 + this.tick) % 7 * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, 200, 157, 3);
                    }

                    int i;
                    // With no overlay buffer the pass continues before flushing, sleeping or
                    // counting a frame.
                    if (this.fadeAlpha > 0) {
                        if (this.pixels == null) {
                            continue;
                        }

                        this.graphics.drawRGB(this.pixels, 0, 240, 0, 0, 240, 320, true);
                        // The drawn opacities run 255, 235, down to 15, thirteen overlay frames;
                        // the next step gives -5, which is clamped to 0.
                        this.fadeAlpha -= 20;
                        if (this.fadeAlpha >= 0) {
                            for (i = 0; i < this.pixels.length; ++i) {
                                // Shifting left by 24 moves only the old low byte into the alpha
                                // byte and clears the colour bits; after the first pass that byte
                                // is zero, so each pixel becomes black with alpha fadeAlpha.
                                this.pixels[i] = this.pixels[i] << 24 | this.fadeAlpha << 24;
                            }
                        } else {
                            this.fadeAlpha = 0;
                        }
                    }

                    // Once the fade is done the buffer is dropped and the monster walk begins.
                    if (this.fadeAlpha == 0) {
                        this.pixels = null;
                        if (this.scrollDir == 0) {
                            // Each monster draws a 23 by 27 cell starting at x 138 of its sheet,
                            // stepped by fireFrame; anchor 20 is TOP|LEFT and the followers trail
                            // at +60 and +120.
                            this.graphics.drawRegion(AppState.mobImages[2], 138 + 23 * this.fireFrame, 0, 23, 27, 0, this.scrollX, 253, 20);
                            this.graphics.drawRegion(AppState.mobImages[1], 138 + 23 * this.fireFrame, 0, 23, 27, 0, this.scrollX + 60, 253, 20);
                            this.graphics.drawRegion(AppState.mobImages[0], 138 + 23 * this.fireFrame, 0, 23, 27, 0, this.scrollX + 120, 253, 20);
                            // Every fifth frame one dust puff is added near each monster's feet,
                            // with AppState.randomOffset shifting both coordinates.
                            if (this.frameCounter % 5 == 0) {
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX + AppState.randomOffset(), 275 + AppState.randomOffset()));
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX + 60 + AppState.randomOffset(), 275 + AppState.randomOffset()));
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX + 120 + AppState.randomOffset(), 275 + AppState.randomOffset()));
                            }

                            // A puff at frame 4 is hidden and removed, and i steps back so the
                            // element shifted into slot i is not skipped; others advance a frame
                            // on every fourth frame.
                            for (i = 0; i < this.dustSprites.size(); ++i) {
                                DustSprite dustSprite;
                                if ((dustSprite = (DustSprite) this.dustSprites.elementAt(i)).getFrame() == 4) {
                                    dustSprite.setVisible(false);
                                    this.dustSprites.removeElementAt(i);
                                    --i;
                                } else {
                                    if (this.frameCounter % 4 == 0) {
                                        dustSprite.nextFrame();
                                    }

                                    dustSprite.paint(this.graphics);
                                }
                            }

                            // Moving 6 px per frame from 240, the leader passes -240 after 81
                            // frames; the walk then restarts mirrored from x 0.
                            this.scrollX -= 6;
                            if (this.scrollX < -240) {
                                this.scrollX = 0;
                                this.scrollDir = 1;
                            }
                        } else if (this.scrollDir == 1) {
                            // Transform 2 is Sprite.TRANS_MIRROR, so the same cells face right,
                            // and the followers trail to the left at -60 and -120.
                            this.graphics.drawRegion(AppState.mobImages[2], 138 + 23 * this.fireFrame, 0, 23, 27, 2, this.scrollX, 253, 20);
                            this.graphics.drawRegion(AppState.mobImages[1], 138 + 23 * this.fireFrame, 0, 23, 27, 2, this.scrollX - 60, 253, 20);
                            this.graphics.drawRegion(AppState.mobImages[0], 138 + 23 * this.fireFrame, 0, 23, 27, 2, this.scrollX - 120, 253, 20);
                            if (this.frameCounter % 5 == 0) {
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX + AppState.randomOffset(), 275 + AppState.randomOffset()));
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX - 60 + AppState.randomOffset(), 275 + AppState.randomOffset()));
                                this.dustSprites.addElement(new DustSprite(this, this.scrollX - 120 + AppState.randomOffset(), 275 + AppState.randomOffset()));
                            }

                            for (i = 0; i < this.dustSprites.size(); ++i) {
                                DustSprite dustSprite;
                                if ((dustSprite = (DustSprite) this.dustSprites.elementAt(i)).getFrame() == 4) {
                                    dustSprite.setVisible(false);
                                    this.dustSprites.removeElementAt(i);
                                    --i;
                                } else {
                                    if (this.frameCounter % 4 == 0) {
                                        dustSprite.nextFrame();
                                    }

                                    dustSprite.paint(this.graphics);
                                }
                            }

                            // Starting from 0, passing 480 takes 81 frames; the leftward walk then
                            // resumes from 240.
                            this.scrollX += 6;
                            if (this.scrollX > 480) {
                                this.scrollX = 240;
                                this.scrollDir = 0;
                            }
                        }
                    }

                    // dot_fire.png holds three equal cells picked by fireFrame; anchor 36
                    // (BOTTOM|LEFT) places the flames at x 8 and 208 with their bottoms at y 292.
                    this.graphics.drawRegion(AppState.dotFireImage, this.fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), 0, 8, 292, 36);
                    this.graphics.drawRegion(AppState.dotFireImage, this.fireFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), 0, 208, 292, 36);
                    this.drawn[3] = true;
                }

                this.flushGraphics();
                Thread.sleep(50L);
                ++this.frameCounter;
                // Set after the first flushed frame so keyPressed starts accepting keys.
                this.started = true;
            } catch (Exception exception) {
                return;
            }
        }

    }

    /**
     * Called on the platform's event thread while run keeps drawing; does nothing before the first
     * frame is shown or after the player has left.
     */
    public final void keyPressed(int keyCode) {
        if (!this.stopped && this.started) {
            if (this.phase == 0) {
                // Codes -6 and -5 turn sound on and play logo.mp3 once; -7 turns sound off; any
                // other key keeps the prompt.
                if (keyCode == -6 || keyCode == -5) {
                    AppState.musicOn = true;
                    this.phase = 1;
                    if (AppState.musicOn) {
                        AudioPlayer.getInstance().play("/logo.mp3", false);
                        return;
                    }
                    return;
                }

                if (keyCode == -7) {
                    AppState.musicOn = false;
                    this.phase = 1;
                }

            } else {
                // After phase 0 only -5 and the 5 key act, and phase 2 ignores them.
                if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                    if (this.phase == 1) {
                        if (AppState.musicOn) {
                            AudioPlayer.getInstance().stop();
                        }

                        // A timer past 130 makes the next phase 1 pass start the fade setup.
                        this.timer = 200;
                        return;
                    }

                    // Needs a drawn phase 3 frame, so the menu is never shown before the scene's
                    // sheets have loaded.
                    if (this.phase == 3 && this.drawn[3]) {
                        // stopped blocks further keys, and interrupt breaks run out of its sleep
                        // so the loop ends.
                        this.stopped = true;
                        this.running = false;
                        this.thread.interrupt();

                        try {
                            // The short wait lets run finish its current pass before the screen
                            // changes.
                            Thread.sleep(50L);
                        } catch (InterruptedException interruptedException) {
                            interruptedException.printStackTrace();
                        }

                        this.owner.changeScreen(ScreenManager.MAIN_MENU, null);
                    }
                }

            }
        }
    }

    /**
     * Ends the loop; interrupt wakes a sleeping run so it exits through its catch without drawing
     * another frame.
     */
    public final void stop() {
        this.running = false;
        if (this.thread != null && this.thread.isAlive()) {
            this.thread.interrupt();
        }

    }

    /**
     * Also clears the shared AppState fire and mob sheets that phase 3 of run draws each frame, so
     * a draw after this throws and ends the loop.
     */
    public final void release() {
        this.bgImage = null;
        this.soundIcon = null;
        this.openImage = null;
        this.bgImage = null;
        this.openImage = null;
        AppState.dotFireImage = null;
        AppState.multiFireImage = null;
        AppState.mobImages[0] = null;
        AppState.mobImages[1] = null;
        AppState.mobImages[2] = null;
        this.pixels = null;
        this.dustImage = null;
        this.dustSprites = null;
        this.eyeLogo = null;
        this.logoParts[0] = null;
        this.logoParts[1] = null;
        this.logoParts[2] = null;
        this.logoParts[3] = null;
        this.urlParts[0] = null;
        this.urlParts[1] = null;
        this.urlImage = null;
        this.logoImage = null;
        this.eyeSprite = null;
    }

    /**
     * Draws parts 1 and 2 for the current animStep, sliding them in from the edges to meet near x
     * 120 with a small overshoot; from step 2 on, anchors 24 and 20 put part 1's right edge and
     * part 2's left edge at the given x. Steps outside 0 to 5 draw nothing, and animStep advances
     * only on even frames, so each pose lasts two frames.
     */
    private void drawLogoPartOne() {
        switch (this.animStep) {
            case 0:
                this.graphics.drawImage(this.logoParts[1], 0, 120, 20);
                this.graphics.drawImage(this.logoParts[2], 240, 120, 24);
                break;
            case 1:
                this.graphics.drawImage(this.logoParts[1], 40, 120, 20);
                this.graphics.drawImage(this.logoParts[2], 200, 120, 24);
                break;
            case 2:
                this.graphics.drawImage(this.logoParts[1], 122, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 120, 120, 20);
                break;
            case 3:
                this.graphics.drawImage(this.logoParts[1], 116, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 125, 120, 20);
                break;
            case 4:
                this.graphics.drawImage(this.logoParts[1], 121, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 121, 120, 20);
                break;
            case 5:
                this.graphics.drawImage(this.logoParts[1], 120, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 124, 120, 20);
        }

        if (this.frameCounter % 2 == 0) {
            ++this.animStep;
        }

    }

    /**
     * Keeps parts 1 and 2 near rest while parts 0 and 3 enter from the screen edges at step 2 and
     * settle beside them by step 6; any other step, including 0 and 1, draws only parts 1 and 2 at
     * rest.
     */
    private void drawLogoPartTwo() {
        switch (this.animStep) {
            case 2:
                this.graphics.drawImage(this.logoParts[1], 120, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 124, 120, 20);
                this.graphics.drawImage(this.logoParts[0], 0, 120, 20);
                this.graphics.drawImage(this.logoParts[3], 240, 120, 24);
                break;
            case 3:
                this.graphics.drawImage(this.logoParts[0], 86, 120, 24);
                this.graphics.drawImage(this.logoParts[3], 149, 120, 20);
                this.graphics.drawImage(this.logoParts[1], 116, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 125, 120, 20);
                break;
            case 4:
                this.graphics.drawImage(this.logoParts[0], 83, 120, 24);
                this.graphics.drawImage(this.logoParts[3], 153, 120, 20);
                this.graphics.drawImage(this.logoParts[1], 121, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 125, 120, 20);
                break;
            case 5:
                this.graphics.drawImage(this.logoParts[1], 118, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 121, 120, 20);
                this.graphics.drawImage(this.logoParts[0], 87, 120, 24);
                this.graphics.drawImage(this.logoParts[3], 149, 120, 20);
                break;
            case 6:
                this.graphics.drawImage(this.logoParts[1], 120, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 124, 120, 20);
                this.graphics.drawImage(this.logoParts[0], 86, 120, 24);
                this.graphics.drawImage(this.logoParts[3], 150, 120, 20);
                break;
            default:
                this.graphics.drawImage(this.logoParts[1], 120, 120, 24);
                this.graphics.drawImage(this.logoParts[2], 124, 120, 20);
        }

        if (this.frameCounter % 2 == 0) {
            ++this.animStep;
        }

    }

    /**
     * Moves the first image part 30 px left per frame from 230: drawn at 200, 170, 140 and 110,
     * then 80 is below 105, so it snaps to 105, moves to subState 5 and resets its start.
     */
    private void slideInFirstUrl() {
        this.firstUrlX -= 30;
        if (this.firstUrlX < 105) {
            this.graphics.drawImage(this.urlParts[0], 105, 110, 20);
            this.subState = 5;
            this.firstUrlX = 230;
        } else {
            this.graphics.drawImage(this.urlParts[0], this.firstUrlX, 110, 20);
        }

    }

    /**
     * Moves the second part 30 px right from -130: drawn at -100 through 50, then 80 exceeds 53,
     * so it snaps to 53 and the logo enters subState 6.
     */
    private void slideInSecondUrl() {
        this.secondUrlX += 30;
        if (this.secondUrlX > 53) {
            this.graphics.drawImage(this.urlParts[1], 53, 175, 20);
            this.subState = 6;
            this.secondUrlX = -130;
        } else {
            this.graphics.drawImage(this.urlParts[1], this.secondUrlX, 175, 20);
        }

    }

    /**
     * Returns the given canvas's dust sheet, which is null until phase 3 has loaded it and again
     * after release.
     */
    public static Image getDustImage(LogoCanvas canvas) {
        return canvas.dustImage;
    }
}
