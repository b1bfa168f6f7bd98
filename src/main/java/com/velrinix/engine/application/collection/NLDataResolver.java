package com.velrinix.engine.application.collection;

/**
 * Turns a data's raw value into its final string, for example by filling placeholders.
 */
public interface NLDataResolver {

    /**
     * @param data The data whose value is resolved
     * @param def The value to give when the data has none
     * @return The resolved string, or def
     */
    String resolveData(NLData data, String def);
}
