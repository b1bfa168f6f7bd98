package com.velrinix.engine.application.collection;

/**
 * Data that a parser or factory user builds up.
 */
public interface NLMutableData extends NLData {

    /**
     * Sets the id returned by getId(), for example the configuration option the data belongs to.
     */
    void setId(String id);
}
