/*
 * Supplies the empty set a parser fills for a parameterized Set, HashSet or LinkedHashSet type,
 * returning a LinkedHashSet only when that is the raw type and a HashSet otherwise.
 */
package com.velrinix.common.parser.adapter.instance.impl;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set类型的实例构建器，用于为{@link Set}类型的参数提供一个实例，
 * {@link HashSet}为默认的的实例，如果参数类型(参数实际类型为{@link java.lang.reflect.ParameterizedType}参体类型)
 * 为{@link java.util.LinkedHashSet}则会构建一个{@link LinkedHashSet}类型的实例。
 */
public class SetInstanceAdapter implements InstanceAdapter<Set<?>> {
    @Override
    public boolean match(Type type) {

        boolean match = false;
        // Only a ParameterizedType matches; Set.class on its own, or a TreeSet type, is refused.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            if (Set.class == rawType || HashSet.class == rawType || LinkedHashSet.class == rawType) {
                match = true;
            }
        }
        return match;
    }

    @Override
    public Set<?> newInstance(Type type, String data) throws ParserException {
        // The cast relies on match having accepted the type; LinkedHashSet<Integer> gives a
        // LinkedHashSet and Set<Integer> gives a HashSet.
        Type rawType = ((ParameterizedType) type).getRawType();
        if (LinkedHashSet.class == rawType) {
            return new LinkedHashSet<>();
        }

        return new HashSet<>();
    }
}
