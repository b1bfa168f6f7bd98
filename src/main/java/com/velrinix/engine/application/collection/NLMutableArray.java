package com.velrinix.engine.application.collection;

/**
 * An ordered list of data.
 */
public interface NLMutableArray extends NLMutableData {

    void add(NLData data);
}
