/*
 * Supplies a MapAdapter only for parameterized Map, HashMap or LinkedHashMap types; every other
 * type, including a raw Map.class, gets null.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.MapAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapAdapterFactory extends BaseAdapterFactory {
    public MapAdapterFactory(final List<InstanceAdapter> mInstanceCreators, final List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    public TypeAdapter create(final Type type) throws ParserException {
        if (type != null && type instanceof ParameterizedType) {
            final Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity: Map<String, Integer> matches, while
            // TreeMap<String, Integer> or SortedMap<String, Integer> returns null.
            if (Map.class == rawType || HashMap.class == rawType || LinkedHashMap.class == rawType) {
                // A new MapAdapter is built on each match, carrying this factory's two lists.
                return new MapAdapter(mInstanceCreators, mTypeAdapterFactories);
            }
        }
        return null;
    }
}
