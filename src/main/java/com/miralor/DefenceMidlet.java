/*
 * MIDlet entry point: the constructor stores the device Display in a static field, startApp hands
 * control to a ScreenManager, and show swaps screens through that shared Display, so show needs
 * the MIDlet constructed first.
 */
package com.miralor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ScreenManager;

public class DefenceMidlet extends MIDlet {
    public static Display display = null;

    public DefenceMidlet() {
        //Get a display.
        display = Display.getDisplay(this);
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {
        // MIDP may call startApp again after a pause, building a new ScreenManager each time.
        new ScreenManager(this).start();
    }

    public static void show(Displayable d) {
       display.setCurrent(d);
    }

    /**Quits this MIDlet and notifies the AMS.
     */
    public final void quit() {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
        // Runs even when destroyApp throws, because the exception is only printed.
        notifyDestroyed();
    }
}
