/*
 * Array data backed by an ArrayList: items are appended with add and read by index or through a
 * read-only view.
 */
package com.velrinix.engine.application.collection;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Items by position; a position out of range gives UNDEFINED.
 */
public class NLMutableArrayImpl extends NLAbstractData implements NLMutableArray {

    private static final long serialVersionUID = -4581371938418553043L;

    private final ArrayList<NLData> mItems = new ArrayList<>();

    @Override
    public int type() {
        return TYPE_ARRAY;
    }

    @Override
    public void add(NLData data) {
        mItems.add(NLData.Assistant.avoidNull(data));
    }

    @Override
    public int length() {
        return mItems.size();
    }

    @Override
    public NLData get(int index) {
        // A negative or too-large index gives UNDEFINED instead of throwing, which path relies on
        // for missing steps.
        return index >= 0 && index < mItems.size() ? mItems.get(index) : UNDEFINED;
    }

    @Override
    public Iterable<NLData> array() {
        // A read-only view of the live list, so callers see later adds but cannot change the list.
        return Collections.unmodifiableList(mItems);
    }

    @Override
    public String toString() {
        return mItems.toString();
    }
}
