/*
 * Supplies an ArrayAdapter for array classes and null for every other type.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.ArrayAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.List;

public class ArrayAdapterFactory extends BaseAdapterFactory {
    public ArrayAdapterFactory(final List<InstanceAdapter> mInstanceCreators, final List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    public TypeAdapter create(final Type type) throws ParserException {
        // The test passes only for a Class whose isArray() is true, such as String[].class or
        // int[].class. A fresh ArrayAdapter carrying this factory's two lists is built on each
        // match.
        if (type != null && type instanceof Class<?> && (((Class<?>) type).isArray() || type instanceof GenericArrayType)) {
            return new ArrayAdapter(mInstanceCreators, mTypeAdapterFactories);
        }
        return null;
    }
}
