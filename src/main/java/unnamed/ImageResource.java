package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** An image of a page: its address, its data once loaded, and the pictures that show it. */
public class ImageResource {

    final String url;
    private byte[] data;
    private Image image;
    /** False once reading it failed: it is not asked for again. */
    boolean loaded = true;
    final Vector views = new Vector();

    public ImageResource(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        try {
            image = Image.createImage(data, 0, data.length);
        } catch (RuntimeException e) {
            image = null;
            loaded = false;
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public Image getImage() {
        return image;
    }
}
