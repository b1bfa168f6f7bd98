/*
 * Serializable read interface for a tree of loosely typed values: primitives, arrays, dictionaries
 * and an undefined marker. Callers test a node's kind with type() or is(), reach children by
 * index, key or path query, and read scalars through typed accessors that take an optional
 * resolver and default. Shared constants supply an UNDEFINED node and empty iterables, and
 * Assistant.avoidNull maps null to UNDEFINED so callers receive a node in place of null.
 */
package com.velrinix.engine.application.collection;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

public interface NLData extends Serializable {

    final class Assistant {
        // NESTED

        private Assistant() {
            // private constructor
        }

        /**
         * For example, avoidNull(null) returns UNDEFINED, while any non-null node is returned
         * unchanged.
         */
        public static NLData avoidNull(NLData data) {
            return null == data ? UNDEFINED : data;
        }
    }

    // CONSTANTS
    int TYPE_PRIMITIVE = 1;
    /**
     * Each type code sets a single bit: primitive 1, array 2, dictionary 4, undefined 8. Combining
     * array and dictionary with bitwise or gives 6, which matches neither single code.
     */
    int TYPE_ARRAY = TYPE_PRIMITIVE << 1;
    int TYPE_DICTIONARY = TYPE_ARRAY << 1;
    int TYPE_UNDEFINED = TYPE_DICTIONARY << 1;

    NLData UNDEFINED = new NLUndefined();
    /**
     * These are immutable shared empty sets built with Collections.emptySet.
     */
    Iterable<NLData> EMPTY_ARRAY = Collections.emptySet();
    Iterable<String> EMPTY_KEYS = Collections.emptySet();
    Iterable<NLData> EMPTY_VALUES = Collections.emptySet();
    Iterable<Map.Entry<String, NLData>> EMPTY_ENTRIES = Collections.emptySet();

    // CALLBACKS
    interface NLArrayIterator {
        boolean on(int index, NLData item);
    }

    interface NLDictionaryIterator {
        boolean on(String key, NLData value);
    }

    // API
    String getId();

    int type();

    boolean isUndefined();

    boolean is(int type);

    int length();

    NLData get(int index);

    NLData get(String key);

    /**
     * The query string may fail with NLSyntaxException from NLDataTokenizer, which is declared
     * here.
     */
    NLData path(String query) throws NLDataTokenizer.NLSyntaxException;

    NLData select(String key, Object value, boolean recursively);

    NLData select(String key, Object value);

    boolean contains(String key, Object value, boolean recursively);

    boolean contains(String key, Object value);

    boolean contains(String key);

    Object get();

    /**
     * Each scalar type has four overloads: resolver and default, resolver only, default only, and
     * neither.
     */
    boolean booleanValue(NLDataResolver dataResolver, boolean def);

    boolean booleanValue(NLDataResolver dataResolver);

    boolean booleanValue(boolean def);

    boolean booleanValue();

    String stringValue(NLDataResolver dataResolver, String def);

    String stringValue(NLDataResolver dataResolver);

    String stringValue(String def);

    String stringValue();

    byte byteValue(NLDataResolver dataResolver, byte def);

    byte byteValue(NLDataResolver dataResolver);

    byte byteValue(byte def);

    byte byteValue();

    short shortValue(NLDataResolver dataResolver, short def);

    short shortValue(NLDataResolver dataResolver);

    short shortValue(short def);

    short shortValue();

    int intValue(NLDataResolver dataResolver, int def);

    int intValue(NLDataResolver dataResolver);

    int intValue(int def);

    int intValue();

    long longValue(NLDataResolver dataResolver, long def);

    long longValue(NLDataResolver dataResolver);

    long longValue(long def);

    long longValue();

    float floatValue(NLDataResolver dataResolver, float def);

    float floatValue(NLDataResolver dataResolver);

    float floatValue(float def);

    float floatValue();

    double doubleValue(NLDataResolver dataResolver, double def);

    double doubleValue(NLDataResolver dataResolver);

    double doubleValue(double def);

    double doubleValue();

    Iterable<Map.Entry<String, NLData>> entries();

    Iterable<NLData> array();

    Iterable<String> keys();

    Iterable<NLData> values();

    void each(NLData.NLArrayIterator iterator);

    void each(NLData.NLDictionaryIterator iterator);

    @Override
    String toString();
}
