package com.velrinix.engine.application.collection;

/**
 * Data whose type is not fixed when it is created.
 */
public interface NLMutableDynamic extends NLMutableData {
}
