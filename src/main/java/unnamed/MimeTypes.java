package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** The default font, and the content types that are downloads rather than pages. */
public class MimeTypes {

    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Vector downloadTypes = new Vector();

    static {
        downloadTypes.addElement("application/java-archive");
        downloadTypes.addElement("text/vnd.sun.j2me.app-descriptor");
        downloadTypes.addElement("application/octet-stream");
        downloadTypes.addElement("application/zip");
    }
}
