/*
 * Unit tests of the Library singleton: the binary round trip through toBytes and readFrom,
 * removing collections, resetting to defaults, linking items, choosing the next collection id,
 * moving items, and XML export. Because the instance is shared, setUp clears it before each test.
 * The helpers register new collections and bookmarks in it, and bookmark links a bookmark with its
 * collections in both directions, as Library's own data would be.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.junit.Before;
import org.junit.Test;

public class LibraryTest {

    /**
     * This is the shared singleton, so state carries over between tests except for what clearAll
     * removes.
     */
    private final Library library = Library.getInstance();

    @Before
    public void setUp() {
        library.clearAll();
    }

    private Collection collection(String id, String name) {
        Collection c = new Collection();
        c.setId(id);
        c.setName(name);
        library.addCollection(c);
        return c;
    }

    /**
     * Each given collection is linked both ways: the bookmark lists the collection and the
     * collection lists the bookmark. An empty array gives a bookmark in no collection.
     */
    private Bookmark bookmark(String url, int status, Collection[] in) {
        Bookmark b = new Bookmark();
        b.setName("n " + url);
        b.setUrl(url);
        b.setStatus(status);
        for (int i = 0; i < in.length; i++) {
            b.addCollection(in[i]);
            in[i].addBookmark(b);
        }
        library.addItem(b);
        return b;
    }

    /**
     * Captures writeXml as a string so tests can check escaping and order with indexOf.
     */
    private String xml() throws Exception {
        StringWriter w = new StringWriter();
        library.writeXml(w);
        return w.toString();
    }

    @Test
    public void writeToAndReadFromKeepCollectionsAndLinks() throws Exception {
        // initDefaults provides collection "0", which the bookmarks below use.
        library.initDefaults();
        Collection work = collection("1", "Work");
        Bookmark both = bookmark("http://a/", 3, new Collection[] { work, library.getCollection("0") });
        both.setExchange(1);
        bookmark("http://loose/", 1, new Collection[0]);
        byte[] data = library.toBytes();

        library.clearAll();
        library.readFrom(new ByteArrayInputStream(data));

        assertEquals("Work", library.getCollection("1").getName());
        Bookmark[] inWork = library.getCollection("1").getBookmarks();
        assertEquals(1, inWork.length);
        assertEquals("http://a/", inWork[0].getUrl());
        assertEquals(1, inWork[0].getExchange());
        assertEquals(3, inWork[0].getStatus());
        Bookmark[] inDefault = library.getCollection("0").getBookmarks();
        // After reading back, the loose bookmark is the third entry of collection "0" and has "0"
        // as its only collection id, so readFrom files an unlinked bookmark under "0".
        assertEquals(3, inDefault.length);
        assertEquals("http://loose/", inDefault[2].getUrl());
        assertArrayEquals(new String[] { "0" }, inDefault[2].getCollectionIds());
    }

    @Test
    public void readFromReadsOnPastABookmarkOfAnUnknownCollection() throws Exception {
        library.initDefaults();
        Collection gone = new Collection();
        gone.setId("9");
        // The bookmark links to collection "9", which is never added to the library, so the saved
        // data refers to an unknown collection.
        bookmark("http://gone/", 3, new Collection[0]).addCollection(gone);
        bookmark("http://loose/", 1, new Collection[0]);
        byte[] data = library.toBytes();

        library.clearAll();
        library.readFrom(new ByteArrayInputStream(data));

        // Reading does not stop at that bookmark: it can still be found by URL, and the loose
        // bookmark written after it still lands in "0".
        assertEquals("http://gone/", library.findItem("http://gone/").getUrl());
        Bookmark[] inDefault = library.getCollection("0").getBookmarks();
        assertEquals(2, inDefault.length);
        assertEquals("http://loose/", inDefault[1].getUrl());
    }

    @Test
    public void removeCollectionMarksRemovedAndChangedBookmarks() {
        library.initDefaults();
        Collection work = collection("1", "Work");
        Bookmark onlyWork = bookmark("http://a/", 0, new Collection[] { work });
        Bookmark both = bookmark("http://b/", 0, new Collection[] { work, library.getCollection("0") });

        // Afterwards, a bookmark that was only in "1" gets status 2 and null ids, and one that was
        // also in "0" gets status 3 and keeps just "0".
        library.removeCollection("1");

        assertNull(library.getCollection("1"));
        assertEquals(2, onlyWork.getStatus());
        assertNull(onlyWork.getCollectionIds());
        assertEquals(3, both.getStatus());
        assertArrayEquals(new String[] { "0" }, both.getCollectionIds());
    }

    @Test
    public void resetToDefaultsLeavesNoLinksToDroppedCollections() throws Exception {
        library.initDefaults();
        Collection work = collection("1", "Work");
        Bookmark b = bookmark("http://a/", 0, new Collection[] { work, library.getCollection("0") });

        // The bookmark was in both dropped collections, so it ends with null ids and status 2.
        // After a round trip, "0" has a null bookmark list and not an empty one.
        library.resetToDefaults();

        assertNull(b.getCollectionIds());
        assertEquals(2, b.getStatus());
        byte[] data = library.toBytes();
        library.clearAll();
        library.readFrom(new ByteArrayInputStream(data));
        assertNull(library.getCollection("0").getBookmarks());
    }

    @Test
    public void linkItemListsTheItemInKnownCollectionsOnly() {
        Collection work = collection("1", "Work");
        Collection unknown = new Collection();
        unknown.setId("9");
        Bookmark b = bookmark("http://a/", 1, new Collection[0]);
        // The unknown collection is added first, but linkItem keeps only the known collection "1",
        // both in the item's ids and in the collection's list.
        b.addCollection(unknown);
        b.addCollection(work);

        library.linkItem(b);

        assertArrayEquals(new Bookmark[] { b }, work.getBookmarks());
        assertArrayEquals(new String[] { "1" }, b.getCollectionIds());
    }

    @Test
    public void nextCollectionIdFollowsTheLargest() {
        collection("0", "a");
        collection("3", "b");
        collection("1", "c");
        // The ids are 0, 3 and 1, and the largest is 3, so the next id is "4". A count-based id
        // would have been "3".
        assertEquals("4", library.nextCollectionId());
    }

    @Test
    public void moveItemToClampsToTheEnd() throws Exception {
        Bookmark a = bookmark("http://a/", 1, new Collection[0]);
        bookmark("http://b/", 1, new Collection[0]);
        bookmark("http://c/", 1, new Collection[0]);

        // Position 9 is past the end of three items, so a goes last and the order becomes b, c, a.
        library.moveItemTo(a, 9);

        String xml = xml();
        assertTrue(xml.indexOf("http://b/") < xml.indexOf("http://c/"));
        assertTrue(xml.indexOf("http://c/") < xml.indexOf("http://a/"));
    }

    @Test
    public void writeXmlHasCollectionsAndChangedBookmarks() throws Exception {
        // The name contains &, to check that attribute values are escaped.
        Collection c = collection("0", "Tom & Jerry");
        bookmark("http://kept/", 0, new Collection[] { c });
        bookmark("http://x/?a=1&b=2", 3, new Collection[] { c });

        String xml = xml();

        assertTrue(xml.indexOf("<bs><c i=\"0\" n=\"Tom &amp; Jerry\"/>") != -1);
        assertTrue(xml.indexOf("u=\"http://x/?a=1&amp;b=2\"") != -1);
        assertTrue(xml.indexOf("s=\"3\" c=\"0\"/></bs>") != -1);
        // The status 0 bookmark is left out of the XML, while the status 3 one is written with its
        // collection id in attribute c.
        assertFalse(xml.indexOf("http://kept/") != -1);
    }
}
