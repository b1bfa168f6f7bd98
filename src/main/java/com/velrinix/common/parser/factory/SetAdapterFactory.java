/*
 * Supplies a SetAdapter only for parameterized Set, HashSet or LinkedHashSet types; a raw
 * Set.class and every other type give null.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.SetAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SetAdapterFactory extends BaseAdapterFactory {
    public SetAdapterFactory(final List<InstanceAdapter> mInstanceCreators, final List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    public TypeAdapter create(final Type type) throws ParserException {
        if (type != null && type instanceof ParameterizedType) {
            final Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity: Set<String> matches, but TreeSet<String> or
            // SortedSet<String> returns null.
            if (Set.class == rawType || HashSet.class == rawType || LinkedHashSet.class == rawType) {
                // A new SetAdapter is built on each match, carrying this factory's two lists.
                return new SetAdapter(mInstanceCreators, mTypeAdapterFactories);
            }
        }
        return null;
    }
}
