package unnamed;

import java.util.Hashtable;

/** The attributes of a start tag, by lower-case name. */
public class Attributes {

    private final Hashtable values = new Hashtable();

    void put(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    public String get(String name) {
        return (String) values.get(name);
    }
}
