/*
 * Creates mutable data nodes of each kind; DEFAULT is one shared NLDataFactoryImpl, built when the
 * interface initialises.
 */
package com.velrinix.engine.application.collection;

public interface NLDataFactory {

    // CONST
    NLDataFactory DEFAULT = new NLDataFactoryImpl();

    // API
    NLMutablePrimitive newPrimitive(Object value);

    NLMutableArray newArray();

    NLMutableDictionary newDictionary();

    NLMutableDynamic newDynamic();
}
