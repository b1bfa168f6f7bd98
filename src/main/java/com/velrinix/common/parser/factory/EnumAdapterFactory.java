/*
 * Supplies a new EnumAdapter for any Class assignable to Enum and null otherwise.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.EnumAdapter;

import java.lang.reflect.Type;
import java.util.List;

public class EnumAdapterFactory extends BaseAdapterFactory {
    public EnumAdapterFactory(final List<InstanceAdapter> mInstanceCreators, final List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    public TypeAdapter create(final Type type) {
        // isAssignableFrom matches every enum type, Enum.class itself, and the anonymous subclass
        // of a constant that has its own body. A ParameterizedType never matches.
        if (type != null && type instanceof Class<?> && Enum.class.isAssignableFrom((Class<?>) type)) {
            return new EnumAdapter(mInstanceCreators, mTypeAdapterFactories);
        }
        return null;
    }
}
