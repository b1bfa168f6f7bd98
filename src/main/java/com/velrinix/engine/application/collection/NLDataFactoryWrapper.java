/*
 * Decorator over another NLDataFactory: each create call delegates to the wrapped factory, then
 * passes the new node to onDataCreated before returning it. Subclasses override onDataCreated to
 * observe or adjust every node built through this wrapper, and the default does nothing.
 */
package com.velrinix.engine.application.collection;

public class NLDataFactoryWrapper implements NLDataFactory {

    private final NLDataFactory mDataFactory;

    /**
     * A null delegate is rejected here, so the failure appears when the wrapper is built rather
     * than on the first create call.
     */
    public NLDataFactoryWrapper(NLDataFactory dataFactory) throws NullPointerException {
        if (null == dataFactory) {
            throw new NullPointerException("Data factory cannot be null.");
        }

        this.mDataFactory = dataFactory;
    }

    @Override
    public NLMutablePrimitive newPrimitive(Object value) {
        final NLMutablePrimitive primitive = this.mDataFactory.newPrimitive(value);
        onDataCreated(primitive);
        return primitive;
    }

    @Override
    public NLMutableArray newArray() {
        final NLMutableArray array = this.mDataFactory.newArray();
        onDataCreated(array);
        return array;
    }

    @Override
    public NLMutableDictionary newDictionary() {
        final NLMutableDictionary dictionary = this.mDataFactory.newDictionary();
        onDataCreated(dictionary);
        return dictionary;
    }

    @Override
    public NLMutableDynamic newDynamic() {
        final NLMutableDynamic dynamic = this.mDataFactory.newDynamic();
        onDataCreated(dynamic);
        return dynamic;
    }

    protected void onDataCreated(NLMutableData data) {
        // default implementation ignored
    }
}
