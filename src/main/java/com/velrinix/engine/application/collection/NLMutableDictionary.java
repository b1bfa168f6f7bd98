package com.velrinix.engine.application.collection;

/**
 * Data by key, in insertion order.
 */
public interface NLMutableDictionary extends NLMutableData {

    /**
     * A null data removes the key.
     */
    void put(String key, NLData data);

    @Override
    boolean contains(String key);
}
