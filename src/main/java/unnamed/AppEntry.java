package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One tab of the home screen: its id, address, icon resource and page data resource. A data
 * resource whose name ends in ".gz" is compressed.
 */
public class AppEntry {

    private final int id;
    private final String url;
    private final String iconPath;
    private final String dataPath;
    private Image icon;
    private byte[] data;
    private boolean compressed;
    /** Set by setData; AppRegistry.reset keeps such data. */
    boolean replaced;

    AppEntry(final int id, final String url, final String iconPath, final String dataPath) {
        this.id = id;
        this.url = url;
        this.iconPath = iconPath;
        this.dataPath = dataPath;
        this.compressed = dataPath != null && dataPath.endsWith(".gz");
    }

    public int getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The icon, loaded on first use; null when it cannot be loaded.
     */
    public Image getIcon() {
        if (this.icon == null && this.iconPath != null) {
            try {
                this.icon = Image.createImage(this.iconPath);
            } catch (IOException e) {
            }
        }
        return this.icon;
    }

    /**
     * The raw bytes of the data resource, read once and kept; still compressed when isCompressed.
     */
    public byte[] getData() {
        if (this.data == null && this.dataPath != null) {
            this.data = readAll(this.getClass().getResourceAsStream(this.dataPath));
        }
        return this.data;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public void setData(final byte[] data, final boolean compressed) {
        this.data = data;
        this.compressed = compressed;
        this.replaced = true;
    }

    /**
     * Reads the stream to its end and closes it; null for a null stream or a read error.
     */
    static byte[] readAll(final InputStream in) {
        if (in == null) return null;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtil.close(in);
        }
    }
}
