/*
 * Supplies a ReflectiveTypeAdapter for any non-array Class, configured with the exclusion
 * strategies given at construction. Arrays, parameterized types and null get null.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.ReflectiveTypeAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.strategy.ExclusionStrategy;

import java.lang.reflect.Type;
import java.util.List;

public class ReflectiveAdapterFactory extends BaseAdapterFactory {
    protected final List<ExclusionStrategy> mExclusionStrategies;

    public ReflectiveAdapterFactory(
        final List<InstanceAdapter> mInstanceCreators,
        final List<TypeAdapterFactory> mTypeAdapterFactories,
        final List<ExclusionStrategy> mExclusionStrategies) {
        super(mInstanceCreators, mTypeAdapterFactories);
        this.mExclusionStrategies = mExclusionStrategies;
    }

    @Override
    public TypeAdapter create(final Type type) throws ParserException {
        // The test is broad: enums, String, boxed and primitive classes all pass it too. It
        // therefore overlaps every factory built in AdapterFactoryHelper except the list, set, map
        // and array ones.
        if (type != null && type instanceof Class<?> && !((Class<?>) type).isArray()) {
            return new ReflectiveTypeAdapter(mInstanceCreators, mTypeAdapterFactories, mExclusionStrategies);
        }
        return null;
    }
}
