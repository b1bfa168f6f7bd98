/*
 * Dictionary data over a LinkedHashMap: put adds, replaces or removes entries, and the iterable
 * getters expose read-only views of that map.
 */
package com.velrinix.engine.application.collection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data by key, in the order the keys were first put; a missing key gives UNDEFINED.
 */
public class NLMutableDictionaryImpl extends NLAbstractData implements NLMutableDictionary {

    private static final long serialVersionUID = 1630911442806530541L;

    private final LinkedHashMap<String, NLData> mEntries = new LinkedHashMap<>();

    @Override
    public int type() {
        return TYPE_DICTIONARY;
    }

    @Override
    public void put(String key, NLData data) {
        if (data == null) {
            mEntries.remove(key);
        } else {
            // Replacing an existing key keeps that key's original position, as LinkedHashMap does.
            mEntries.put(key, data);
        }
    }

    @Override
    public boolean contains(String key) {
        // Because put with null removes the key, a key is never present with a null value.
        return mEntries.containsKey(key);
    }

    @Override
    public int length() {
        return mEntries.size();
    }

    @Override
    public NLData get(String key) {
        return NLData.Assistant.avoidNull(mEntries.get(key));
    }

    @Override
    public Iterable<Map.Entry<String, NLData>> entries() {
        // These are read-only views of the live map: callers cannot change entries, but later puts
        // show through.
        return Collections.unmodifiableMap(mEntries).entrySet();
    }

    @Override
    public Iterable<String> keys() {
        return Collections.unmodifiableSet(mEntries.keySet());
    }

    @Override
    public Iterable<NLData> values() {
        return Collections.unmodifiableCollection(mEntries.values());
    }

    @Override
    public String toString() {
        return mEntries.toString();
    }
}
