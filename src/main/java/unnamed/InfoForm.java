package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Informational form shown on the phone screen with a title, an optional
 * image and a message body
 * 
 */
public class InfoForm extends Screen implements KeyListener,
        CommandHandler {

    private String[] lines;

    private int timeout;

    private TextNode titleItem;

    private TextMessage bodyItem;

    private PictureNode imageItem;

    /** Soft key bar with the clock */
    private ClockScreen softKeys;

    /** main form */
    private Container mainForm;

    /** Container for data */
    private Container container;

    private Timer timer;

    private TimerTask timerTask;

    private CommandHandler listener;

    /** Tells a shared dialog's listener which question it answers. */
    private String id;
    
    /** Screen width and height */
    private int screenWidth = MainCanvas.getInstance().getWidth();

    private int screenHeight = MainCanvas.getInstance().getHeight();



    /**
     * Creates a new information form with the default title and a
     * blank message body
     */
    public InfoForm() {
        this("Информация", ""); //$NON-NLS-1$
    }

    /**
     * Creates a new information form with the specified title and
     * message
     * 
     * @param title
     *            the title for the form
     * @param body
     *            the body for the forms
     */
    public InfoForm(String title, String body) {
        this(title, body, null);
    }

    /**
     * Creates a new information form with the specified title, message
     * and image
     * 
     * @param title
     *            the title for the form
     * @param body
     *            the body for the forms
     * @param image
     *            the image for the form
     */
    public InfoForm(String title, String body, Image image) {
        initLayout(title, body, image);
    }

    /**
     * Builds the widgets in order: title, then a scroll panel holding the image and body, then the
     * soft key bar, and finally the bounds. Each widget is created only while its field is null,
     * so a later call reuses the existing ones.
     */
    private void initLayout(String title, String body, Image image) {
        if (titleItem == null) {

            titleItem = new TextNode("Информация"); //$NON-NLS-1$
            titleItem.setForeground(new ColorStyle(
                    Palette.getColor(4)));
            titleItem
                    .setBackground(new ColorStyle(Palette.getColor(0)));
            titleItem.setFocusable(false);
            titleItem.hAlign = 1;
            titleItem.setFillWidth(true);
            add(titleItem);
        }
        setTitle(title);

        if (mainForm == null) {
            mainForm = new Container();
            mainForm.setBackground(new ColorStyle(Palette.getColor(6)));
        }
        if (container == null) {
            container = new Container(new VerticalLayout());
        }
        if (imageItem == null) {
            imageItem = new PictureNode();
            imageItem.setLabel(""); //$NON-NLS-1$
            container.add(imageItem);
        }
        // setImage(null) hides imageItem, so imageItem and container must already exist here.
        setImage(image);

        if (bodyItem == null) {
            bodyItem = new TextMessage();
            bodyItem.setText("");
            container.add(bodyItem);
        }
        setBody(body);
        mainForm.add(container);
        add(mainForm);

        if (softKeys == null) {
            softKeys = new ClockScreen();
            // The labels are set through softKeys, so these calls must follow its creation.
            setLeftLabel("To determine"); //$NON-NLS-1$
            setRightLabel(""); //$NON-NLS-1$
            softKeys.setListener(this);
            add(softKeys);
        }
        int w, h;
        // The form is centred horizontally: 4/5 of the width with a 1/10 margin each side. It
        // starts 1/5 down and is half the screen high. On a 240x320 screen that gives dx=24,
        // dy=64, w=192, h=160.
        final int dx = screenWidth / 10;
        int dy = screenHeight / 5;
        w = screenWidth * 4 / 5;
        h = screenHeight / 2;
        Bounds size = getPreferredSize();
        // The height only grows to the preferred height and never drops below half the screen.
        if (h < size.height) {
            h = size.height;

        }

        setBounds(dx, dy, w, h);
        setKeyListener(this);
    }

    /**
     * Sets the title for the information form
     * 
     * @param title
     *            the new title for this form
     */
    public void setTitle(String title) {
        titleItem.setText(title);
    }

    /**
     * Sets the body for the information form
     * 
     * @param body
     *            the new body for this form
     */
    public void setBody(String body) {
        // A non-blank body replaces everything in container but the image with one TextMessage
        // per line, each followed by a separator. While lines stays null, the single bodyItem
        // shows the text instead.
        splitLines(body);
        if (lines != null) {
            container.clear();
            container.add(imageItem);
            for (int i = 0; i < lines.length; i++) {
                container.add(new TextMessage(lines[i]));
                container.add(Separator.create());
            }
        } else {
            if (bodyItem == null) {
                bodyItem = new TextMessage();
                container.add(bodyItem);
            }
            bodyItem.setText(body);

        }
    }

    /**
     * Sets the image of the information form
     * 
     * @param image
     *            the new icon for this form
     */
    public void setImage(Image image) {
        // A null image only hides the existing item and leaves it in place.
        if (image != null) {
            if (imageItem == null) {
                imageItem = new PictureNode();
                imageItem.setLabel(""); //$NON-NLS-1$
                container.insert(imageItem, 0);
            }
            imageItem.setLabel(""); //$NON-NLS-1$
            imageItem.setImage(image);
            imageItem.setVisible(true);

        } else {
            imageItem.setVisible(false);

        }
    }

    /**
     * Sets the timeout for the form. Unless it is 0 or -1, showing the
     * form schedules a timer task with this delay.
     * 
     * @param timeout
     *            time in ms
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListener(CommandHandler listener) {

        this.listener = listener;

    }

    public void onShow() {
        setVisible(true);
        // Both 0 and -1 mean no timeout. Each form has its own timer, scheduled only while the form
        // has none.
        if (timeout != 0 && timeout != -1) {
            if (timer == null) {
                timer = new Timer();
                timerTask = new InfoTimeoutTask(this);
                timer.schedule(timerTask, timeout);
            }
        } else {
            timer = null;
            timerTask = null;
        }

    }

    public void onHide() {
        setVisible(false);
        // The timer is cancelled and dropped here. bodyItem is cleared so the next single-text
        // body creates a new item.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
        lines = null;
        bodyItem = null;
        container.clear();

    }

    public SoftCommand getRightCommand() {
        return softKeys.getNavCommand();

    }

    public void setRightLabel(String label) {
        softKeys.getNavCommand().setLabel(label);
    }

    public SoftCommand getLeftCommand() {
        return softKeys.getMenuCommand();

    }

    public void setLeftLabel(String label) {
        softKeys.getMenuCommand().setLabel(label);
    }

    public void handleCommand(CommandEvent event) {
        String command = event.getCommand();

        // The listener sees the event before the form hides itself.
        if (listener != null) {
            listener.handleCommand(event);
        }
        if (command.equals("openmenu") //$NON-NLS-1$
                ||
                "rightbutton".equals(command)) { //$NON-NLS-1$

            if (timeout != 0 && timeout != -1 && timer != null) {
                timer.cancel();
            }
            onHide();

        }

    }

    public void handleKey(KeyEvent event) {

        // A release answers nothing: the release of the key that opened the dialog comes here too.
        if (event.getCode() == KeyEvent.RELEASED) {
            return;
        }
        int keyCode = event.getKeyCode();
        // Code 14 and fire act as the left soft key and 15 as the right. Down and up scroll; every other
        // key is consumed so it goes no further.
        if (keyCode == 14 || keyCode == Canvas.FIRE) {
            handleCommand(new CommandEvent(softKeys.getMenuCommand(),
                    softKeys.getMenuCommand().getCommand()));
        } else if (keyCode == 15) {
            handleCommand(new CommandEvent(softKeys.getNavCommand(),
                    softKeys.getNavCommand().getCommand()));

        } else if (keyCode == Canvas.DOWN
                || keyCode == Canvas.UP) {

            ScrollBar bar = mainForm.scrollBar;
            // With no scroll bar there is nothing to scroll, but the key is still consumed.
            if (bar != null) {

                if (keyCode == Canvas.DOWN) {
                    bar.scroll(ScrollBar.DOWN, 1);

                } else {
                    bar.scroll(ScrollBar.UP, 1);

                }

            }
            event.consume();

        } else {
            event.consume();
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyRepeat(KeyEvent event) {
    }

    /**
     * Sizes the array by counting newlines: "a\nb" gives 2 lines, and "a\n\nb" gives 3 with an
     * empty middle entry. Trimming leaves no trailing newline, so the last segment always fills
     * the final slot. Null or blank text leaves lines as it was.
     */
    private void splitLines(String text) {
        if (text == null) {
            return;
        }
        String body = text.trim();
        int l = body.length();

        if (l > 0) {
            int lineCount = 1;
            char[] bodyChars = body.toCharArray();
            for (int i = 0; i < l; i++) {
                if (bodyChars[i] == '\n') {
                    lineCount++;
                }
            }
            if (lineCount > 0) {

                lines = new String[lineCount];
                int token = 0;
                int start = 0;
                int k = 0;
                for (token = 0; token < l; token++) {
                    if (bodyChars[token] == '\n') {
                        lines[k++] = body.substring(start, token);
                        start = token + 1;
                    }
                }
                if (start < token) {
                    lines[k++] = body.substring(start, token);

                }
            } else {
                lines = new String[1];
                lines[0] = body;

            }
        }

    }

}
