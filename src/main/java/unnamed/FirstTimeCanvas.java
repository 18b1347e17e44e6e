package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class FirstTimeCanvas extends GameCanvas {

    /**controller
     */
    private ScreenManager owner = null;

    /**picture
     */
    private Image backImage = null;
    private Image firstTimeImage = null;

    /**others
     */
    private Graphics graphics = null;
    /**
     * Must hold a decimal screen id, because the right softkey parses it with Integer.parseInt.
     */
    private Object returnScreen = "20";

    public FirstTimeCanvas(ScreenManager owner) {
        super(false);
        this.graphics = getGraphics();
        setFullScreenMode(true);
        // Fetched again after switching to full screen, so the Graphics covers the enlarged
        // canvas.
        this.graphics = getGraphics();

        this.owner = owner;
        // The saved status and the in-memory copy move from "0" to "1" together.
        if (AppState.status.equals("0")) {
            Config.getInstance().setStatus("1");
            AppState.status = "1";
        }
        try {
            backImage = Image.createImage("/mainback.png");
            firstTimeImage = Image.createImage("/firsttime.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Drawn only once, here. No other method repaints the screen.
        drawFirstTime();
    }

    private void drawFirstTime() {
        //clear
        graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        //draw first time
        graphics.drawImage(firstTimeImage, 33, 47, Graphics.TOP | Graphics.LEFT);

        //show the softkeys
        graphics.drawRegion(AppState.softKeyImage, 0, 0, 25, 13, 0,
                0, 320, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0,
                240, 320, Graphics.RIGHT | Graphics.BOTTOM);

        flushGraphics();
    }

    /**Called when the user presses a key. The left softkey opens the SMS sender
     * with the stored value, the right softkey opens the stored screen.
     * @param   key int
     */
    public final void keyPressed(int key) {
        if (key == -6) {
            owner.changeScreen(ScreenManager.SMS_SENDER, new Object[]{
                               returnScreen});
        }
        if (key == -7) {
            // A value whose text is not an integer throws NumberFormatException here.
            owner.changeScreen(Integer.parseInt(returnScreen.toString()), null);
        }
    }

    /**Stores the first parameter, if any.
     * @param parameters Object[]
     */
    public final void setParams(Object[] parameters) {
        if (parameters != null) {
            // Only the first element is used. An empty array throws
            // ArrayIndexOutOfBoundsException.
            returnScreen = parameters[0];
        }
    }

    /**Releases the images.
     */
    public final void releaseImages() {
        backImage = null;
        firstTimeImage = null;
        graphics = null;
    }
}
