/*
 * Keeps objects in a process-wide sorted map keyed by integer OIDs. New OIDs are handed out as one
 * above the current highest key. The map is static and shared through the single instance. Nothing
 * here synchronizes access, so callers on different threads must coordinate themselves.
 */
package com.renrinia.android.culebratester;

import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Singleton store that maps integer OIDs to objects.
 */
public class ObjectStore {
    private static ObjectStore sInstance = new ObjectStore();
    private static SortedMap<Integer, Object> sObjectMap = new TreeMap<Integer, Object>();


    private ObjectStore() {
        // Exists only to defeat instantiation.
    }

    public static ObjectStore getInstance() {
        return sInstance;
    }

    public int size() {
        return sObjectMap.size();
    }

    public Integer lastKey() {
        // Throws NoSuchElementException when the store is empty.
        return sObjectMap.lastKey();
    }

    public Object get(int oid) {
        return sObjectMap.get(oid);
    }

    public void remove(int oid) {
        sObjectMap.remove(oid);
    }

    public SortedMap<Integer, Object> list() {
        // Returns the live map, so changes made through it alter the store itself.
        return sObjectMap;
    }

    public int getNextOid() {
        Integer lastOid;
        // An empty store yields 1; keys {1, 2, 5} yield 6. Freed OIDs below the maximum are never
        // reused, but removing the highest key lets that key be handed out again.
        try {
            lastOid = sObjectMap.lastKey();
        } catch (NoSuchElementException e) {
            lastOid = 0;
        }
        return lastOid + 1;
    }

    /**
     * Puts an object to the store and assigns it a new OID.
     *
     * @param object the object to store
     * @return the assigned OID
     */
    public int put(Object object) {
        int nextOid = getNextOid();
        put(nextOid, object);
        return nextOid;
    }

    /**
     * Puts an object to the store with the given OID.
     *
     * @param oid    the OID
     * @param object the object to store
     */
    public void put(int oid, Object object) {
        // An existing OID is overwritten, and the previous object is dropped.
        sObjectMap.put(oid, object);
    }


}
