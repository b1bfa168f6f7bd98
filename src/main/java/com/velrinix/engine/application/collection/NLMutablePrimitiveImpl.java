package com.velrinix.engine.application.collection;

/**
 * A single value. Its string is the value's own, or what a resolver makes of it; getResolver()
 * gives the resolver for the forms that take none.
 */
public class NLMutablePrimitiveImpl extends NLAbstractData implements NLMutablePrimitive {

    private static final long serialVersionUID = 6120553993316212486L;

    private final Object mValue;

    public NLMutablePrimitiveImpl(Object value) {
        mValue = value;
    }

    @Override
    public int type() {
        return TYPE_PRIMITIVE;
    }

    @Override
    public Object get() {
        return mValue;
    }

    @Override
    protected NLDataResolver getResolver() {
        return null;
    }

    @Override
    public String stringValue(NLDataResolver dataResolver, String def) {
        if (dataResolver != null) {
            return dataResolver.resolveData(this, def);
        }
        return mValue != null ? mValue.toString() : def;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
