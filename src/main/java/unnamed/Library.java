/*
 * Keeps one in-memory store of bookmarks and their folders, links the two in both directions, and
 * writes the whole set to a binary stream or to XML. Folders are held twice: a hashtable keyed by
 * id for lookup, and a vector that keeps the order they were added in for names and binary output.
 * Every add and remove touches both. Bookmarks live in their own ordered vector, and each bookmark
 * and folder refers to the other, so most removal paths update both sides and stamp the bookmark
 * with a status and the current time instead of dropping it. readFrom needs folders loaded before
 * bookmarks so their links resolve, and needs folder "0" for bookmarks that name no folder.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Library
{
    /**
     * Bookmarks in display order; moveItem and moveItemTo reorder this vector, and writeTo saves
     * it in this order.
     */
    private Vector entries = new Vector();
    /**
     * Folder lookup by id string, kept in step with collectionOrder, which holds the same objects
     * in the order they were added.
     */
    private Hashtable collectionsById = new Hashtable();
    private Vector collectionOrder = new Vector();
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Library instance;

    public static Library getInstance() {
        if (Library.instance == null) {
            Library.instance = new Library();
        }
        return Library.instance;
    }
    
    private Library() {
    }
    
    /**
     * Seeds folder "0" and one bookmark linked to it from both sides. readFrom later attaches
     * bookmarks that have no folder ids to that same folder id.
     */
    public void initDefaults() {
        // add default folder
        Collection defaultCollection = new Collection();
        defaultCollection.setId("0");
        defaultCollection.setName("Моя коллекция");
        this.addCollection(defaultCollection);
        
        // add default bookmark
        Bookmark defaultBookmark = new Bookmark();
        defaultBookmark.setUrl("http://www.seclub.org/");
        defaultBookmark.setName("SEclub");
        defaultBookmark.setTimestamp(System.currentTimeMillis());
        defaultBookmark.setExchange(0);
        defaultBookmark.addCollection(defaultCollection);
        // should add this bookmark to default collection
        defaultCollection.addBookmark(defaultBookmark);
        this.addItem(defaultBookmark);
    }

    /**
     * Ignores null folders, null ids and ids already present. The first folder registered under an
     * id wins, and both structures get one entry per id.
     */
    public void addCollection(final Collection collection) {
        if (collection == null) return;
        final String id = collection.getId();
        if (id == null) return;
        if (this.collectionsById.containsKey(id)) return;
        this.collectionsById.put(id, collection);
        this.collectionOrder.addElement(collection);
    }

    /**
     * Returns null when no folders exist or the id is unknown.
     */
    public Collection getCollection(final String id) {
        Collection result = null;
        if (!this.collectionsById.isEmpty()) {
            result = (Collection)this.collectionsById.get(id);
        }
        return result;
    }
    
    /**
     * Removes the folder from both structures, then walks its bookmarks. Each one drops the folder
     * and is stamped removed or modified with the current time, but it stays in entries. The
     * folder is released only after its bookmark list has been read.
     */
    public void removeCollection(final String id) {
        if (id == null) return;
        if (!this.collectionsById.containsKey(id)) return;
        final Collection collection = (Collection)this.collectionsById.remove(id);
        this.collectionOrder.removeElement(collection);
        // also should remove this collection id from bookmarks
        final Bookmark[] linkedItems = collection.getBookmarks();
        if (linkedItems != null && linkedItems.length > 0) {
            for (int i = 0; i < linkedItems.length; ++i) {
                final Bookmark item = linkedItems[i];
                item.removeCollection(collection);
                // if no collections left, mark removed (2), else modified (3)
                if (item.getCollectionIds() == null || item.getCollectionIds().length == 0) {
                    item.setStatus(2);
                    item.setTimestamp(System.currentTimeMillis());
                }
                else {
                    item.setStatus(3);
                    item.setTimestamp(System.currentTimeMillis());
                }
            }
        }
        collection.release();
    }

    /**
     * Keeps only folder "0", releasing it, and drops every other folder from both structures. It
     * then marks every bookmark removed with a fresh timestamp without taking it out of entries,
     * so a later writeTo or writeXml still emits them.
     */
    public void resetToDefaults() {
        // remove other collections
        if (this.collectionsById != null && this.collectionOrder != null) {
            final Enumeration collections = this.collectionsById.elements();
            while (collections.hasMoreElements()) {
                final Collection collection = (Collection)collections.nextElement();
                if ("0".equals(collection.getId())) {
                    collection.release();
                }
                else {
                    this.collectionsById.remove(collection.getId());
                    this.collectionOrder.removeElement(collection);
                }
            }
        }

        // mark all items removed
        if (this.entries != null) {
            final Enumeration itr = this.entries.elements();
            while (itr.hasMoreElements()) {
                final Bookmark item = (Bookmark)itr.nextElement();
                item.refresh();
                item.setStatus(2);
                item.setTimestamp(System.currentTimeMillis());
            }
        }

    }

    /**
     * Names follow the order folders were added in, not hashtable order, so index i here matches
     * index i in collectionOrder. Folders added as "0" then "1" give their names in that order.
     */
    public String[] getCollectionNames() {
        String[] names = null;

        if (this.collectionOrder != null) {
            final Enumeration enu = this.collectionOrder.elements();
            names = new String[this.collectionOrder.size()];
            int index = 0;
            while (enu.hasMoreElements()) {
                names[index] = ((Collection)enu.nextElement()).getName();
                ++index;
            }
        }
        return names;
    }

    /**
     * Linear scan of the hashtable. With duplicate names, which match is returned depends on
     * hashtable enumeration order, not insertion order. A null or unmatched name gives null.
     */
    public Collection findCollectionByName(final String name) {
        Collection result = null;
        if (name == null) return result;

        if (this.collectionsById != null && !this.collectionsById.isEmpty()) {
            final Enumeration enu = this.collectionsById.elements();
            while (enu.hasMoreElements()) {
                final Collection collection = (Collection) enu.nextElement();
                if (collection.getName().equals(name)) {
                    result = collection;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unlike getCollectionNames, the order comes from hashtable enumeration, so it need not match
     * the names array. An empty store gives a zero-length array, not null.
     */
    public Collection[] getCollections() {
        Collection[] result = new Collection[0];    //startup or empty
        if (this.collectionsById != null && !this.collectionsById.isEmpty()) {
            result = new Collection[this.collectionsById.size()];
            final Enumeration enu = this.collectionsById.elements();
            int index = 0;
            while (enu.hasMoreElements()) {
                result[index] = (Collection)enu.nextElement();
                ++index;
            }
        }
        return result;
    }

    /**
     * Parses every folder id as a decimal int and returns one past the largest. With ids "0", "1"
     * and "4" it returns "5"; with no folders it returns "0". A non-numeric id makes
     * Integer.parseInt throw NumberFormatException.
     */
    public String nextCollectionId() {
        int largest = -1;
        if (this.collectionsById != null && !this.collectionsById.isEmpty()) {
            final Enumeration enu = this.collectionsById.elements();
            while (enu.hasMoreElements()) {
                final int id = Integer.parseInt(((Collection)enu.nextElement()).getId());
                if (largest < id) {
                    largest = id;
                }
            }
        }
        return String.valueOf(largest + 1);
    }

    /**
     * Adds the item to each registered folder named in its own id list and skips ids with no
     * folder. The item's side of the link is left as it is, and refresh runs only when the item
     * has at least one id.
     */
    public void linkItem(final Bookmark item) {
        if (item == null) return;

        final String[] linkedIds = item.getCollectionIds();
        if (linkedIds != null && linkedIds.length > 0) {
            for (int i = 0; i < linkedIds.length; ++i) {
                final Collection collection = this.getCollection(linkedIds[i]);
                if (collection != null) {
                    collection.addBookmark(item);
                }
            }
            item.refresh();
        }
    }

    /**
     * Drops every folder link of the item, on both sides; the item itself stays in entries.
     */
    public void unlinkItem(final Bookmark item) {
        if (item == null) return;
        final String[] linkedIds = item.getCollectionIds();
        if (linkedIds == null) return;
        for (int i = 0; i < linkedIds.length; ++i) {
            final Collection collection = this.getCollection(linkedIds[i]);
            if (collection != null) {
                collection.removeBookmark(item);
                item.removeCollection(collection);
            }
        }
        item.refresh();
    }

    /**
     * Only stamps status 2 and the time; the item keeps its folder links and stays in entries.
     */
    public void markItemRemoved(final Bookmark item) {
        if (item == null) return;
        item.setStatus(2);
        item.setTimestamp(System.currentTimeMillis());
    }

    /**
     * Up moves the item one index lower and down moves it one index higher; at either end nothing
     * happens. With three items, moving index 0 up or index 2 down does nothing.
     */
    public void moveItem(final Bookmark item, final boolean up) {
        final int ix = this.entries.indexOf(item);
        if (up) {
            if (ix > 0) {
                // Removing first shifts later items down one place, so inserting at ix - 1, or at
                // ix + 1 below, lands the item exactly one step from where it was.
                this.entries.removeElement(item);
                this.entries.insertElementAt(item, ix - 1);
            }
        }
        else if (ix < this.entries.size() - 1) {
            this.entries.removeElement(item);
            this.entries.insertElementAt(item, ix + 1);
        }
    }

    /**
     * Clamps pos from above to the last index of the list before removal. With 4 items and pos 9,
     * pos becomes 3 and the item ends up last. pos must not be negative, since insertElementAt
     * throws for it.
     */
    public void moveItemTo(final Bookmark item, int pos) {
        final int count = this.entries.size();
        final int oldpos = this.entries.indexOf(item);
        if (oldpos < count) {
            this.entries.removeElement(item);

            pos = ((pos > count - 1) ? (count - 1) : pos);

            this.entries.insertElementAt(item, pos);
        }
    }
    
    /**
     * Unlike resetToDefaults, empties both folder structures and the bookmark vector outright,
     * after releasing every folder and refreshing every bookmark.
     */
    public void clearAll() {
        final Enumeration collections = this.collectionsById.elements();
        while (collections.hasMoreElements()) {
            final Collection collection = (Collection) collections.nextElement();
            collection.release();
        }
        this.collectionsById.clear();
        this.collectionOrder.removeAllElements();

        final Enumeration items = this.entries.elements();
        while(items.hasMoreElements()) {
            ((Bookmark)items.nextElement()).refresh();
        }
        this.entries.removeAllElements();
    }

    /**
     * Duplicates are rejected through Vector.contains, which compares with equals.
     */
    public void addItem(final Bookmark bookmark) {
        if (bookmark == null) return;
        if (this.entries.contains(bookmark)) return;
        this.entries.addElement(bookmark);
    }
    
    /**
     * Returns the first bookmark in entries order whose URL equals the given string exactly, or
     * null.
     */
    public Bookmark findItem(final String url) {
        if (url == null) return null;
        Bookmark existing = null;
        final Enumeration enu = this.entries.elements();
        while (enu.hasMoreElements()) {
            final Bookmark item = (Bookmark)enu.nextElement();
            if (item.getUrl().equals(url)) {
                existing = item;
                break;
            }
        }
        return existing;
    }

    /**
     * Builds the bytes in memory through writeTo; the array is taken before bo is handed to
     * StreamUtil.close.
     */
    public byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        writeTo(bo);
        final byte[] data = bo.toByteArray();
        StreamUtil.close(bo);
        return data;
    }

    /**
     * Layout: an int count of folders, then each folder's own record in insertion order, then an
     * int count of bookmarks, then each bookmark's record in entries order. readFrom reads the
     * same layout back.
     */
    public void writeTo(final OutputStream os) throws IOException {
        final DataOutputStream out = new DataOutputStream(os);

        // write collections
        int size = this.collectionOrder.size();
        out.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                ((Collection)this.collectionOrder.elementAt(i)).write(out);
            }
        }
        
        // write bookmarks
        size = this.entries.size();
        out.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                ((Bookmark)this.entries.elementAt(i)).write(out);
            }
        }
        
        StreamUtil.close(out);
    }

    /**
     * Adds to the current store instead of replacing it. Folders whose ids are already registered
     * are skipped by addCollection, while every bookmark read is appended to entries with no
     * duplicate check.
     */
    public void readFrom(final InputStream is) throws IOException {
        final DataInputStream in = new DataInputStream(is);

        // read collections
        int size = in.readInt();
        for (int i = 0; i < size; ++i) {
            final Collection item = new Collection();
            item.read(in);
            this.addCollection(item);
        }
        
        // read bookmarks
        size = in.readInt();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                final Bookmark item = new Bookmark();
                item.read(in);
                // link with parents
                final String[] linked = item.getCollectionIds();
                // Each stored id is resolved against folders already registered, which is why the
                // folder section is read first.
                if (linked != null && linked.length > 0) {
                    for (int j = 0; j < linked.length; ++j) {
                        final Collection collection = this.getCollection(linked[j]);
                        item.addCollection(collection);
                        if (collection != null) collection.addBookmark(item);
                    }
                }
                else if (item.getStatus() != 2) {
                    // add Bookmark to default parent unless it is marked removed
                    item.addCollection(this.getCollection("0"));
                    this.getCollection("0").addBookmark(item);
                }

                this.entries.addElement(item);
            }
        }
        
        StreamUtil.close(in);
    }

    /**
     * Unlike writeTo, folders come out in hashtable order and only bookmarks with a nonzero status
     * are written, all inside one bs root element. The writer is neither flushed nor closed here.
     */
    public void writeXml(final Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.write("<bs>");
        
        // write collections
        Enumeration enu = this.collectionsById.elements();
        while (enu.hasMoreElements()) {
            ((Collection)enu.nextElement()).writeXml(writer);
        }
        
        // write items whose status is not 0
        enu = this.entries.elements();
        while (enu.hasMoreElements()) {
            final Bookmark item = (Bookmark)enu.nextElement();
            if (item.getStatus() != 0) {
                item.writeXml(writer);
            }
        }
        
        writer.write("</bs>");
    }
}
