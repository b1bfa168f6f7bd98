/*
 * Base behaviour for every data kind. The defaults answer as empty: no items, no entries and no
 * value, and each subclass overrides only what its kind holds. path and select move through the
 * data only by way of get(int), get(String), array() and values(), so they work unchanged on any
 * subclass. Every typed value goes through stringValue(resolver, def). Booleans and numbers parse
 * its trimmed result, the integer kinds go through longValue and float goes through doubleValue,
 * so a subclass that overrides stringValue gets all typed values without more code. The forms that
 * take no resolver pass getResolver().
 */
package com.velrinix.engine.application.collection;

import java.util.Map;

/**
 * What every data kind shares: the id, the type tests, path and select over get(), and the typed
 * values derived from stringValue(). A value that does not parse gives the default. The forms
 * without a resolver use getResolver(), none here.
 */
abstract class NLAbstractData implements NLData {

    private static final long serialVersionUID = 3817624270916359911L;

    /**
     * Null until setId is called.
     */
    private String mId;

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public boolean isUndefined() {
        return type() == TYPE_UNDEFINED;
    }

    /**
     * Bitwise test: true when type() and the argument share any set bit, so a caller can pass
     * several type constants OR'd together.
     */
    @Override
    public boolean is(int type) {
        return (type() & type) != 0;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public NLData get(int index) {
        return UNDEFINED;
    }

    @Override
    public NLData get(String key) {
        return UNDEFINED;
    }

    /**
     * Follows the steps of the query ("a.b[2].c"); a missing step gives UNDEFINED.
     */
    @Override
    public NLData path(String query) throws NLDataTokenizer.NLSyntaxException {
        final NLDataTokenizer tokenizer = new NLDataTokenizer(query);
        NLData data = this;
        // Once a step misses, data is UNDEFINED, whose get overloads give UNDEFINED again, so the
        // rest of the query walks on without failing. For example, "a.b[2]" where b has two items
        // ends with get(2) out of range and gives UNDEFINED. A syntax error is thrown only when
        // the tokenizer reaches the bad step, after the earlier steps were looked up.
        while (tokenizer.hasNext()) {
            final Object step = tokenizer.next();
            data = step instanceof Integer ? data.get((Integer) step) : data.get((String) step);
        }
        return data;
    }

    /**
     * The first dictionary among the items or values of this data whose entry under key has the
     * given value (compared as strings), searching deeper when recursively is set.
     */
    @Override
    public NLData select(String key, Object value, boolean recursively) {
        // An array is searched by its items and anything else by its values(). A primitive or
        // undefined has neither, so it falls through to UNDEFINED.
        for (NLData child : is(TYPE_ARRAY) ? array() : values()) {
            // Each child is tested before its own descendants, so the first match in pre-order
            // wins. A child that is not a dictionary is never returned, but it is still searched
            // into when recursively is set.
            if (child.is(TYPE_DICTIONARY) && matches(child.get(key), value)) {
                return child;
            }
            if (recursively) {
                final NLData selected = child.select(key, value, true);
                if (!selected.isUndefined()) {
                    return selected;
                }
            }
        }
        return UNDEFINED;
    }

    private static boolean matches(NLData data, Object value) {
        final Object v = data.get();
        // Both sides are compared as strings, so the Integer 2 matches a stored "2" but the Double
        // 2.0 ("2.0") does not. An entry whose get() is null never matches, and neither does a
        // null value argument.
        return v != null && value != null && String.valueOf(v).equals(String.valueOf(value));
    }

    @Override
    public NLData select(String key, Object value) {
        // Not recursive: only the direct items or values are tested.
        return select(key, value, false);
    }

    @Override
    public boolean contains(String key, Object value, boolean recursively) {
        // True exactly when select finds a dictionary, with the same string matching.
        return !select(key, value, recursively).isUndefined();
    }

    @Override
    public boolean contains(String key, Object value) {
        return contains(key, value, false);
    }

    @Override
    public boolean contains(String key) {
        // The base answer for kinds without keys; NLMutableDictionaryImpl overrides it.
        return false;
    }

    @Override
    public Object get() {
        return null;
    }

    /**
     * None here; a subclass may override it to give the forms without a resolver one.
     */
    protected NLDataResolver getResolver() {
        return null;
    }

    @Override
    public String stringValue(NLDataResolver dataResolver, String def) {
        // Kinds without a string of their own land here, so every typed getter on them falls back
        // to its default.
        return def;
    }

    @Override
    public String stringValue(NLDataResolver dataResolver) {
        return stringValue(dataResolver, null);
    }

    @Override
    public String stringValue(String def) {
        return stringValue(getResolver(), def);
    }

    @Override
    public String stringValue() {
        return stringValue(getResolver(), null);
    }

    @Override
    public boolean booleanValue(NLDataResolver dataResolver, boolean def) {
        // Only "true" or "false", in any case and after trimming, are read. "1", "yes" or a null
        // string give def.
        final String s = trimmed(stringValue(dataResolver, null));
        if ("true".equalsIgnoreCase(s)) {
            return true;
        } else if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return def;
    }

    @Override
    public boolean booleanValue(NLDataResolver dataResolver) {
        return booleanValue(dataResolver, false);
    }

    @Override
    public boolean booleanValue(boolean def) {
        return booleanValue(getResolver(), def);
    }

    @Override
    public boolean booleanValue() {
        return booleanValue(getResolver(), false);
    }

    @Override
    public byte byteValue(NLDataResolver dataResolver, byte def) {
        // Narrowing keeps the low bits, so a value of 300 gives (byte) 44 rather than the default.
        // shortValue and intValue narrow the same way.
        return (byte) longValue(dataResolver, def);
    }

    @Override
    public byte byteValue(NLDataResolver dataResolver) {
        return byteValue(dataResolver, (byte) 0);
    }

    @Override
    public byte byteValue(byte def) {
        return byteValue(getResolver(), def);
    }

    @Override
    public byte byteValue() {
        return byteValue(getResolver(), (byte) 0);
    }

    @Override
    public short shortValue(NLDataResolver dataResolver, short def) {
        return (short) longValue(dataResolver, def);
    }

    @Override
    public short shortValue(NLDataResolver dataResolver) {
        return shortValue(dataResolver, (short) 0);
    }

    @Override
    public short shortValue(short def) {
        return shortValue(getResolver(), def);
    }

    @Override
    public short shortValue() {
        return shortValue(getResolver(), (short) 0);
    }

    @Override
    public int intValue(NLDataResolver dataResolver, int def) {
        return (int) longValue(dataResolver, def);
    }

    @Override
    public int intValue(NLDataResolver dataResolver) {
        return intValue(dataResolver, 0);
    }

    @Override
    public int intValue(int def) {
        return intValue(getResolver(), def);
    }

    @Override
    public int intValue() {
        return intValue(getResolver(), 0);
    }

    /**
     * A decimal value ("15.0") is cut to its whole part.
     */
    @Override
    public long longValue(NLDataResolver dataResolver, long def) {
        final String s = trimmed(stringValue(dataResolver, null));
        if (s != null) {
            try {
                // Whole numbers parse exactly first. Only then does the double fallback take
                // "15.0" to 15, "-2.7" to -2 (the cast drops the fraction toward zero) and "1e3"
                // to 1000.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    // not a number
                }
            }
        }
        return def;
    }

    @Override
    public long longValue(NLDataResolver dataResolver) {
        return longValue(dataResolver, 0L);
    }

    @Override
    public long longValue(long def) {
        return longValue(getResolver(), def);
    }

    @Override
    public long longValue() {
        return longValue(getResolver(), 0L);
    }

    @Override
    public float floatValue(NLDataResolver dataResolver, float def) {
        return (float) doubleValue(dataResolver, def);
    }

    @Override
    public float floatValue(NLDataResolver dataResolver) {
        return floatValue(dataResolver, 0f);
    }

    @Override
    public float floatValue(float def) {
        return floatValue(getResolver(), def);
    }

    @Override
    public float floatValue() {
        return floatValue(getResolver(), 0f);
    }

    @Override
    public double doubleValue(NLDataResolver dataResolver, double def) {
        final String s = trimmed(stringValue(dataResolver, null));
        if (s != null) {
            try {
                // There is no integer step here, so "15" and "15.0" both give 15.0; floatValue
                // narrows this result.
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return def;
    }

    @Override
    public double doubleValue(NLDataResolver dataResolver) {
        return doubleValue(dataResolver, 0d);
    }

    @Override
    public double doubleValue(double def) {
        return doubleValue(getResolver(), def);
    }

    @Override
    public double doubleValue() {
        return doubleValue(getResolver(), 0d);
    }

    @Override
    public Iterable<Map.Entry<String, NLData>> entries() {
        return EMPTY_ENTRIES;
    }

    @Override
    public Iterable<NLData> array() {
        return EMPTY_ARRAY;
    }

    @Override
    public Iterable<String> keys() {
        return EMPTY_KEYS;
    }

    @Override
    public Iterable<NLData> values() {
        return EMPTY_VALUES;
    }

    /**
     * Visits the items in order until the iterator answers false.
     */
    @Override
    public void each(NLArrayIterator iterator) {
        // The index counts the items visited, from 0, and is passed to the iterator before it is
        // incremented.
        int index = 0;
        for (NLData item : array()) {
            if (!iterator.on(index++, item)) {
                break;
            }
        }
    }

    /**
     * Visits the entries in order until the iterator answers false.
     */
    @Override
    public void each(NLDictionaryIterator iterator) {
        // Entries come in the order entries() yields them, which for a dictionary is the order its
        // keys were first put.
        for (Map.Entry<String, NLData> entry : entries()) {
            if (!iterator.on(entry.getKey(), entry.getValue())) {
                break;
            }
        }
    }

    /**
     * Null stays null, and an empty string after trimming fails to parse, so both give the
     * caller's default.
     */
    private static String trimmed(String s) {
        return s != null ? s.trim() : null;
    }
}
