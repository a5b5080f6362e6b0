package unnamed;

import java.util.TimerTask;

/** Closes a dialog when its timeout runs out. */
public class InfoTimeoutTask extends TimerTask {

    private final InfoForm form;

    public InfoTimeoutTask(InfoForm form) {
        this.form = form;
    }

    public void run() {
        form.onHide();
    }
}
