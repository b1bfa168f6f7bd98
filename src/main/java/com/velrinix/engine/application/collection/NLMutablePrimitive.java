package com.velrinix.engine.application.collection;

/**
 * A single value: string, number, boolean or null.
 */
public interface NLMutablePrimitive extends NLMutableData {
}
