/*
 * Moves the settings between static fields and a byte record. toBytes writes the theme index, page
 * options, network and update settings in a fixed order, and read assigns them back in the same
 * order, so both lists must change together.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The settings record: Config, PageSettings and the colour scheme. */
public class DeviceInfo {

    /** The settings were written since the last change. */
    public static boolean saved;

    private static int themeIndex;

    public static int getThemeIndex() {
        return themeIndex;
    }

    /** Puts the scheme's colours in use. */
    public static void setThemeIndex(int index) {
        themeIndex = index;
        Themes.current = Themes.palettes[index];
    }

    public static byte[] toBytes() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(themeIndex);
        out.writeBoolean(PageSettings.underlineLinks);
        out.writeBoolean(PageSettings.colorPages);
        out.writeInt(PageSettings.interval);
        out.writeInt(Config.networkMode);
        out.writeBoolean(Config.optimizePages);
        out.writeInt(Config.engineIndex);
        out.writeBoolean(Config.autoUpdate);
        out.writeInt(Config.channelUpdate);
        out.writeLong(Config.channelVersion);
        // writeUTF throws on null, so a missing update answer is stored as "" and reads back as ""
        // rather than null.
        out.writeUTF(Config.lastUpdate == null ? "" : Config.lastUpdate);
        out.writeLong(Config.lastCheck);
        out.writeLong(Config.channelDate);
        byte[] data = bo.toByteArray();
        StreamUtil.close(out);
        return data;
    }

    /** Reads what toBytes wrote; false when the data is broken. */
    static boolean read(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // The theme is read first but applied only after every field has been read, and an
            // index outside the palettes is ignored. Fields read before an IOException keep their
            // new values.
            int theme = in.readInt();
            PageSettings.underlineLinks = in.readBoolean();
            PageSettings.colorPages = in.readBoolean();
            PageSettings.interval = in.readInt();
            Config.networkMode = in.readInt();
            Config.optimizePages = in.readBoolean();
            Config.engineIndex = in.readInt();
            Config.autoUpdate = in.readBoolean();
            Config.channelUpdate = in.readInt();
            Config.channelVersion = in.readLong();
            Config.lastUpdate = in.readUTF();
            Config.lastCheck = in.readLong();
            Config.channelDate = in.readLong();
            if (theme >= 0 && theme < Themes.palettes.length) {
                setThemeIndex(theme);
            }
            return true;
        } catch (IOException e) {
            // A short or broken record gives false, and Config.loadSettings then sets firstRun to
            // true.
            return false;
        } finally {
            StreamUtil.close(in);
        }
    }
}
