/*
 * Supplies the empty list a parser fills for a parameterized List, ArrayList or LinkedList type,
 * returning a LinkedList only when that is the raw type and an ArrayList otherwise.
 */
package com.velrinix.common.parser.adapter.instance.impl;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * List类型的实例构建器，用于为{@link java.util.List}类型的参数提供一个实例，
 * {@link java.util.ArrayList}为默认的的实例，如果参数类型(参数实际类型为{@link java.lang.reflect.ParameterizedType}参体类型)
 * 为{@link java.util.LinkedList}则会构建一个{@link java.util.LinkedList}类型的实例。
 */
public class ListInstanceAdapter implements InstanceAdapter<List<?>> {
    @Override
    public boolean match(Type type) {
        boolean match = false;
        // Only a ParameterizedType can match, so the raw List.class on its own is refused.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            if (List.class == rawType || ArrayList.class == rawType || LinkedList.class == rawType) {
                match = true;
            }
        }
        return match;
    }

    @Override
    public List<?> newInstance(Type type, String data) throws ParserException {
        // The cast assumes match returned true; a plain Class here throws ClassCastException.
        // Example: List<String> and ArrayList<String> both give an ArrayList.
        Type rawType = ((ParameterizedType) type).getRawType();
        if (LinkedList.class == rawType) {
            return new LinkedList<>();
        }

        return new ArrayList<>();
    }
}
