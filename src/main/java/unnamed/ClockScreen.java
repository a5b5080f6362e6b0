/*
 * Shows a one-row soft-key bar with a left command, a clock label and a right command, and keeps
 * the label showing the time through run(), which is meant to run on its own thread. The show*
 * methods and setBackMode change labels, command strings and the state field for each mode.
 * setTicking and the stopped flag are fields shared with the loop: they decide whether each pass
 * writes the time and whether the loop keeps going. The constructor creates all three children
 * before calling showMenu, and later methods rely on navCommand and clockText already existing.
 */
package unnamed;

import java.util.Calendar;

/**
 * Class ClockScreen screen displays time, displays the button containing data
 * and navigation menu or select and cancel
 * 
 */
public class ClockScreen extends Container implements Runnable {
    
    /** Type id registered for this component */
    public static final int CLOCK_TYPE = registerType (new ClockScreen () );

    public int getPanelId (){
        
        return  PanelIds.CLOCK;
    }

    /**
     * Mode marker: -1 after construction or showMenu outside back mode, 1 after showMenu in back
     * mode, 0 after showSelect and 2 after showStop; showClear leaves it unchanged.
     */
    public int state = -1;

    /**
     * Left soft command, first child of the row; the show* methods relabel it in place and only
     * create a new one when it is null.
     */
    public SoftCommand menuCommand;

    /**
     * Right soft command, created with an empty label that the constructor's showMenu call then
     * replaces.
     */
    private SoftCommand navCommand;

    private TextLabel clockText;

    /**
     * Chooses which label showMenu and setBackMode give navCommand and whether showMenu sets state
     * to 1 or -1.
     */
    private boolean backMode;

    /**
     * Set true by showMenu and showClear and false by showStop.
     */
    private boolean hasMenu;

    /** whether the clock text is updated */
    private boolean enabled = true;

    /**
     * Relabels navCommand at once, so navCommand must be non-null, which the constructor ensures.
     */
    public void setBackMode(boolean b) {
        this.backMode = b;
        if (this.backMode) {
            navCommand.setLabel("\u041d\u0430\u0437\u0430\u0434");//$NON-NLS-1$
        } else {
            navCommand.setLabel("\u0414\u0430\u043b\u0435\u0435");//$NON-NLS-1$
        }
        repaint();
    }

    private boolean isBackMode() {
        return backMode;
    }

    public void setHasMenu(boolean b) {
        this.hasMenu = b;

    }

    public void showMenu() {

        if (menuCommand == null) {
            menuCommand = new SoftCommand("\u041c\u0435\u043d\u044e");//$NON-NLS-1$
        } else {
            menuCommand.setLabel("\u041c\u0435\u043d\u044e");//$NON-NLS-1$
        }

        setHasMenu(true);

        if (isBackMode()) {
            navCommand.setLabel("\u041d\u0430\u0437\u0430\u0434");//$NON-NLS-1$
            state = 1;
        } else {
            navCommand.setLabel("\u0414\u0430\u043b\u0435\u0435");//$NON-NLS-1$
            state = -1;
        }
        resetClock();
        repaint();
    }

    /**
     * Pins min and max width to the label's current width before blanking it, so the empty text
     * keeps the label's size. It clears stopped and turns ticking back on for a loop that is still
     * running; it does not start run() itself.
     */
    public void resetClock() {

        if (clockText == null) {
            clockText = new TextLabel();
        }

        clockText.setMinWidth(clockText.getSize().width);
        clockText.setMaxWidth(clockText.getSize().width);
        clockText.setText(""); //$NON-NLS-1$
        stopped = false;
        setTicking(true);
        clockText.repaint();

    }

    public void showSelect() {
        if (menuCommand == null) {
            menuCommand = new SoftCommand("\u0412\u044b\u0431\u043e\u0440");//$NON-NLS-1$        
        } else {
            menuCommand.setLabel("\u0412\u044b\u0431\u043e\u0440");//$NON-NLS-1$
        }

        if (navCommand == null) {
            navCommand = new SoftCommand("\u041e\u0442\u043c\u0435\u043d\u0430 ");//$NON-NLS-1$        
        } else {
            navCommand.setLabel("\u041e\u0442\u043c\u0435\u043d\u0430 ");//$NON-NLS-1$
        }

        // Unlike showMenu, this leaves backMode, ticking and the clock text as they were.
        state = 0;
        repaint();
    }

    public void showClear() {

        if (menuCommand == null) {
            menuCommand = new SoftCommand("\u041c\u0435\u043d\u044e");//$NON-NLS-1$
        } else {
            menuCommand.setLabel("\u041c\u0435\u043d\u044e");//$NON-NLS-1$
        }
        menuCommand.setCommand("openmenu"); //$NON-NLS-1$
        setHasMenu(true);
        if (navCommand == null) {
            navCommand = new SoftCommand("Clear");//$NON-NLS-1$        
        } else {
            navCommand.setLabel("Clear");//$NON-NLS-1$
        }

        navCommand.setCommand("clearone"); //$NON-NLS-1$

        // Assigned directly instead of through setBackMode, so the "Clear" label set above is not
        // overwritten.
        backMode = true;
        // If ticking is on, the next pass of run() replaces this text with the time within about 3
        // seconds.
        clockText.setText("To determine");//$NON-NLS-1$
        repaint();
    }

    public void showStop() {
        setHasMenu(false);
        navCommand.setLabel("\u0421\u0442\u043E\u043F");//$NON-NLS-1$        
        navCommand.setCommand("rightbutton");//$NON-NLS-1$
        state = 2;
        // The loop keeps running but stops writing the time; no repaint is requested here.
        setTicking(false);
    }

    public void setClockText(String text) {
        clockText.setText(text);
        // Same as showClear: a running, enabled loop overwrites this text on its next pass.
        refresh();
    }

    public ClockScreen() {
        super(new RowLayout());
        getMargins().set(0, 1,
                1, 0);
        vAlign = 2;
        hAlign = 1;
        menuCommand = new SoftCommand("\u041c\u0435\u043d\u044e");//$NON-NLS-1$
        menuCommand.setAnchor(2);
        menuCommand.setFocusable(false);
        menuCommand.vAlign = 1;
        menuCommand.setCommand("openmenu"); //$NON-NLS-1$
        hasMenu = true;
        // Children are added as menuCommand, clockText, navCommand, which fixes their order in the
        // row.
        add(menuCommand);

        clockText = new TextLabel();
        clockText.setText("");//$NON-NLS-1$
        clockText.setMinWidth(clockText.getSize().width);
        clockText.setMaxWidth(clockText.getSize().width);
        clockText.vAlign = 2;
        add(clockText);

        navCommand = new SoftCommand(""); //$NON-NLS-1$
        navCommand.setAnchor(2);
        navCommand.setFocusable(false);
        navCommand.vAlign = 1;
        navCommand.setCommand("rightbutton");//$NON-NLS-1$
        backMode = false;
        state = -1;
        add(navCommand);
        // Has to come after navCommand exists because showMenu relabels it; with backMode false it
        // leaves state at -1 and resets the clock.
        showMenu();
    }

    /**
     * One handler serves both soft commands; a command that is null is skipped.
     */
    public void setListener(CommandHandler listener) {
        if (menuCommand != null) {
            menuCommand.setHandler(listener);
        }
        if (navCommand != null) {
            navCommand.setHandler(listener);
        }
    }

    public SoftCommand getMenuCommand() {
        return menuCommand;
    }

    public SoftCommand getNavCommand() {
        return navCommand;
    }

    /** Enables or disables updates of the clock text */
    public void setTicking(boolean state) {
        // The parameter shadows the state field, so only enabled changes.
        this.enabled = state;
    }

    /** ends the clock loop when set */
    private boolean stopped;

    /**
     * Clock loop: updates the time text every 3 seconds
     */
    public void run() {
        // Buffer for "HH:MM": the colon at index 2 stays fixed and the four digits are overwritten
        // on each pass.
        char[] start = new char[5];
        start[2] = ':';
        Calendar now = Calendar.getInstance();

        int hours = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        int seconds = now.get(Calendar.SECOND);
        // Starts true so the first pass on a minute that is a multiple of 5 reads the system clock
        // again.
        boolean nowRequired = true;

        String data = null;

        while (!stopped) {
            // Carries overflow from the local count, e.g. 12:04:58 + 3 s gives seconds 61, which
            // becomes 12:05:01. Each minute carry re-arms nowRequired, so the resync below runs at
            // most once per multiple-of-5 minute.
            if (seconds >= 60) {
                seconds %= 60;
                minutes = minutes + 1;
                if (nowRequired == false) {
                    nowRequired = true;
                }
            }
            if (minutes >= 60) {
                minutes %= 60;
                hours += 1;
            }
            if (hours >= 24) {
                hours %= 24;
            }
            // Replaces the locally counted time with Calendar values to correct drift from the
            // fixed 3-second step.
            if (minutes % 5 == 0) {
                if (nowRequired) {
                    now = Calendar.getInstance();
                    hours = now.get(Calendar.HOUR_OF_DAY);
                    minutes = now.get(Calendar.MINUTE);
                    seconds = now.get(Calendar.SECOND);
                    now = null;
                    System.gc();
                    nowRequired = false;
                }

            }
            // Adding 0x30 turns a digit into its character: hours 9 gives "09", hours 13 gives
            // '1','3'.
            if (hours < 10) {
                start[0] = '0';
                start[1] = (char) (hours + 0x30);
            } else {
                start[0] = (char) (hours / 10 + 0x30);
                start[1] = (char) (hours % 10 + 0x30);
            }

            if (minutes < 10) {
                start[3] = '0';
                start[4] = (char) (minutes + 0x30);
            } else {
                start[3] = (char) ((minutes / 10) + 0x30);
                start[4] = (char) ((minutes % 10) + 0x30);
            }

            data = new String(start);

            Screen activeScreen = MainCanvas.getInstance()
                    .getCurrent();

            boolean appActive = false;
            // The time is written only when the current screen is an App and App is not paused.
            if (activeScreen instanceof App) {
                appActive = App.getInstance().isPaused() == false;

            }
            if (enabled && appActive) {
                // Width is held at 100 around setText so each new time string keeps the same label
                // size.
                clockText.setMinWidth(100);
                clockText.setText(data);
                clockText.setMaxWidth(100);
            }

            try {
                // An interrupt is swallowed, so the loop goes on and still adds 3 seconds below.
                Thread.sleep(1000 * 3);

            } catch (InterruptedException e) {

            }

            // Always advances by 3 seconds, whatever time actually passed; the periodic resync
            // corrects the difference.
            seconds += 3;
        }
    }

}
