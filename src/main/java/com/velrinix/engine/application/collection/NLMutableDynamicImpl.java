package com.velrinix.engine.application.collection;

/**
 * Data created before its kind is known. Until then it answers as undefined.
 */
public class NLMutableDynamicImpl extends NLAbstractData implements NLMutableDynamic {

    private static final long serialVersionUID = -7052317006372385212L;

    @Override
    public int type() {
        return TYPE_UNDEFINED;
    }

    @Override
    public String toString() {
        return "undefined";
    }
}
