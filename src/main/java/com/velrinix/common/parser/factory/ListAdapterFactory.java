/*
 * Supplies a ListAdapter only for parameterized List, ArrayList or LinkedList types and null for
 * anything else.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.ListAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListAdapterFactory extends BaseAdapterFactory {
    public ListAdapterFactory(final List<InstanceAdapter> mInstanceCreators, final List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    public TypeAdapter create(final Type type) throws ParserException {
        // A raw List.class is a Class, not a ParameterizedType, so a value typed plain List gets
        // null here.
        if (type != null && type instanceof ParameterizedType) {
            final Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity, so List<String> matches, but
            // Collection<String> or a subclass of ArrayList does not.
            if (List.class == rawType || ArrayList.class == rawType || LinkedList.class == rawType) {
                return new ListAdapter(mInstanceCreators, mTypeAdapterFactories);
            }
        }
        return null;
    }
}
