package unnamed;

import javax.microedition.lcdui.Image;

/** Loads an image of the program's resources; null when it cannot. */
public class ImageLoader {

    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }
}
