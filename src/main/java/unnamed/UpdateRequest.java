package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import net.dratek.gorilla.Main;

/**
 * Asks the update address for the latest version and, when it is newer, offers to download it; the
 * left soft key ("openmenu") hands the download address to the platform.
 */
public class UpdateRequest extends BaseLoader implements CommandHandler {

    /** The download address offered to the user. */
    private String offer;

    /** Returns true when a newer version was offered. */
    public boolean execute() {
        String[] answer = Throttle.askUpdate(this);
        if (answer == null || !"update".equals(answer[2])) {
            return false;
        }
        offer = answer[1];
        InfoForm form = new InfoForm("\u041e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0435",
                "\u0414\u043e\u0441\u0442\u0443\u043f\u043d\u0430 \u043d\u043e\u0432\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f "
                        + answer[0]
                        + ". \u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044c?");
        form.setLeftLabel("OK");
        form.setRightLabel("Cancel");
        form.setListener(this);
        form.onShow();
        return true;
    }

    public void handleCommand(CommandEvent event) {
        if ("openmenu".equals(event.getCommand())) {
            try {
                Main.getInstance().platformRequest(offer);
            } catch (ConnectionNotFoundException e) {
            }
        }
    }
}
