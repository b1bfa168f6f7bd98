/*
 * Holds the two lists that concrete factories pass to each adapter they build.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;

import java.util.List;

public abstract class BaseAdapterFactory implements TypeAdapterFactory {
    protected final List<InstanceAdapter> mInstanceCreators;
    protected final List<TypeAdapterFactory> mTypeAdapterFactories;

    public BaseAdapterFactory(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        // The lists are kept by reference, not copied, so later changes to them are seen here.
        this.mInstanceCreators = instanceCreators;
        this.mTypeAdapterFactories = typeAdapterFactories;
    }
}
