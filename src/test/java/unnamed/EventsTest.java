/*
 * Runs the home-channel Message and the UpdateRequest tasks of the running MIDlet against the stub
 * server, and checks Throttle's time window against Config.lastCheck. Each test ends by reopening
 * the home page, so any channel or dialog state it left is replaced.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The home-channel update and the update check against the stand-in server. */
public class EventsTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @After
    public void home() throws Exception {
        Emulator.open("#apps:1");
    }

    @Test
    public void throttleAllowsOncePerPeriod() {
        long last = Config.lastCheck;
        // Last check one second ago: a 60 s period refuses, a 500 ms period allows, and an
        // immediate second call refuses. So allow records the moment it grants.
        Config.lastCheck = System.currentTimeMillis() - 1000;
        assertFalse(Throttle.allow(60000));
        assertTrue(Throttle.allow(500));
        assertFalse(Throttle.allow(500));
        // Config is static and shared with the running app, so the original value goes back.
        Config.lastCheck = last;
    }

    @Test
    public void forcedMessageStoresChannelDataAndHomeShowsIt() throws Exception {
        AppEntry home = AppRegistry.getInstance().getAt(1);
        byte[] before = home.getData();
        // Gives the home entry known data, so the page can be seen to change when the forced
        // message arrives.
        home.setData("<wml><card><p>old data</p></card></wml>".getBytes("UTF-8"), false);
        Emulator.open("#apps:1");
        assertTrue(Emulator.text(Emulator.page()).indexOf("old data") >= 0);

        Message message = new Message(true);
        message.forced = true;
        // The forced message fetches the channel through the event bus. The page is polled for up
        // to five seconds for the new text, and the raw WML is then stored under Gorilla.Channel.
        EventBus.getInstance().post(message);
        Emulator.waitFor(() -> Emulator.text(Emulator.page()).indexOf("\u041d\u043e\u0432\u043e\u0441\u0442\u0438 \u0434\u043d\u044f") >= 0, 5000);
        assertTrue(new String(db.getInstance().load("Gorilla.Channel"), "UTF-8").indexOf("<wml>") >= 0);
        // the server sends no data for the version now in use
        assertFalse(new Message(false).execute());
        // Puts back the home entry's earlier data so that other tests see the usual page.
        home.setData(before, false);
    }

    @Test
    public void newerVersionIsOffered() throws Exception {
        EventBus.getInstance().post(new UpdateRequest());
        // The stub server offers a newer version, shown in an InfoForm that mentions 1.1; key 15
        // dismisses it back to App.
        Emulator.waitFor(() -> MainCanvas.getInstance().getCurrent() instanceof InfoForm, 5000);
        Screen form = MainCanvas.getInstance().getCurrent();
        assertTrue(Emulator.text(form).indexOf("1.1") >= 0);
        Emulator.key(15);
        assertSame(App.getInstance(), MainCanvas.getInstance().getCurrent());
    }
}
