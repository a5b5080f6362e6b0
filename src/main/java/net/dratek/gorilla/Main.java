package net.dratek.gorilla;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ExitManager;
import unnamed.SplashCanvas;

/** The MIDlet: shows the splash, which loads the settings and builds the browser behind it. */
public class Main extends MIDlet {

    public static Display display;

    private static Main instance;

    private boolean setupPending;

    public Main() {
        instance = this;
    }

    public static Main getInstance() {
        return instance;
    }

    protected void startApp() throws MIDletStateChangeException {
        if (display != null) {
            return;
        }
        display = Display.getDisplay(this);
        SplashCanvas splash = SplashCanvas.getInstance();
        display.setCurrent(splash);
        splash.startApp();
    }

    protected void pauseApp() {
    }

    /** Saves the browser's state and ends: the exit dialog's answer and the platform both come here. */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        ExitManager.saveAndExit();
    }

    /**
     * Shows a message over the current screen, then next (or the current screen again). It is shown
     * once the event that asks for it is over, so a command chosen from the device's command menu
     * does not cover it when that menu closes.
     */
    public void showMessage(String text, final Displayable next, boolean error) {
        final Alert alert = new Alert("", text, null, error ? AlertType.ERROR : AlertType.INFO);
        alert.setTimeout(2000);
        display.callSerially(new Runnable() {
            public void run() {
                Displayable back = next != null ? next : display.getCurrent();
                if (back == null || back instanceof Alert) {
                    display.setCurrent(alert);
                } else {
                    display.setCurrent(alert, back);
                }
            }
        });
    }

    /** The first start opens the settings window once the browser is up. */
    public void showSetup() {
        setupPending = true;
    }

    public boolean isSetupPending() {
        return setupPending;
    }
}
