/*
 * Plain factory that returns a new mutable implementation object on every call, with no caching or
 * shared state; newPrimitive passes its value straight to the constructor.
 */
package com.velrinix.engine.application.collection;

public class NLDataFactoryImpl implements NLDataFactory {


    @Override
    public NLMutablePrimitive newPrimitive(Object value) {
        return new NLMutablePrimitiveImpl(value);
    }

    @Override
    public NLMutableArray newArray() {
        return new NLMutableArrayImpl();
    }

    @Override
    public NLMutableDictionary newDictionary() {
        return new NLMutableDictionaryImpl();
    }

    @Override
    public NLMutableDynamic newDynamic() {
        return new NLMutableDynamicImpl();
    }
}
