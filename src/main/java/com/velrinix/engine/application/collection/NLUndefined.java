package com.velrinix.engine.application.collection;

/**
 * The data that is not there: every lookup on it gives itself, every value the default, every
 * iteration nothing. Use the shared NLData.UNDEFINED.
 */
public class NLUndefined extends NLAbstractData {

    private static final long serialVersionUID = -2361297618154245398L;

    @Override
    public int type() {
        return TYPE_UNDEFINED;
    }

    @Override
    public String toString() {
        return "undefined";
    }

    /**
     * Keeps NLData.UNDEFINED the only instance after deserialization, so identity checks hold.
     */
    private Object readResolve() {
        return UNDEFINED;
    }
}
