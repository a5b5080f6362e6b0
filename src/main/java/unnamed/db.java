package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps each named value as the single record of its own RMS record store. Errors of the record
 * store are swallowed: a failed save leaves nothing behind and a failed load gives null.
 */
public class db {

    private static db instance;

    /** Stores opened so far, by name; close() closes them all. */
    private final Hashtable stores = new Hashtable();

    private db() {
    }

    public static db getInstance() {
        if (db.instance == null) {
            db.instance = new db();
        }
        return db.instance;
    }

    private RecordStore open(final String name, final boolean create) throws RecordStoreException {
        RecordStore store = (RecordStore) this.stores.get(name);
        if (store == null) {
            store = RecordStore.openRecordStore(name, create);
            this.stores.put(name, store);
        }
        return store;
    }

    /**
     * Returns the id of the first record of the store, or -1 when it has none.
     */
    private static int firstRecordId(final RecordStore store) throws RecordStoreException {
        final RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            return records.hasNextElement() ? records.nextRecordId() : -1;
        } finally {
            records.destroy();
        }
    }

    /**
     * Replaces the record of the store called name, creating the store when it is missing.
     */
    public void save(final String name, final byte[] data) {
        try {
            final RecordStore store = this.open(name, true);
            final int id = firstRecordId(store);
            if (id == -1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Returns the record of the store called name, or null when there is no such store or record.
     */
    public byte[] load(final String name) {
        try {
            final RecordStore store = this.open(name, false);
            final int id = firstRecordId(store);
            return (id == -1) ? null : store.getRecord(id);
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public void close() {
        final Enumeration opened = this.stores.elements();
        while (opened.hasMoreElements()) {
            try {
                ((RecordStore) opened.nextElement()).closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
        this.stores.clear();
    }
}
