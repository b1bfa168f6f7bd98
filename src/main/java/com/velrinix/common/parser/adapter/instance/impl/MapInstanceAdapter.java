/*
 * Supplies the empty map a parser fills for a parameterized Map, HashMap or LinkedHashMap type,
 * returning a LinkedHashMap only when that is the raw type and a HashMap otherwise.
 */
package com.velrinix.common.parser.adapter.instance.impl;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map类型的实例构建器，用于为{@link Map}类型的参数提供一个实例，
 * {@link HashMap}为默认的的实例，如果参数类型(参数实际类型为{@link java.lang.reflect.ParameterizedType}参体类型)
 * 为{@link java.util.LinkedHashMap}则会构建一个{@link LinkedHashMap}类型的实例。
 */
public class MapInstanceAdapter implements InstanceAdapter<Map> {
    @Override
    public boolean match(Type type) {
        boolean match = false;
        // Only a ParameterizedType matches; Map.class on its own, or a TreeMap type, is refused.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            if (Map.class == rawType || HashMap.class == rawType || LinkedHashMap.class == rawType) {
                match = true;
            }
        }
        return match;
    }

    @Override
    public Map newInstance(Type type, String data) throws ParserException {
        // Callers must have checked match first, since a plain Class fails this cast; Map<String,
        // Integer> yields a HashMap.
        Type rawType = ((ParameterizedType) type).getRawType();
        if (LinkedHashMap.class == rawType) {
            return new LinkedHashMap<>();
        }

        return new HashMap<>();
    }
}
