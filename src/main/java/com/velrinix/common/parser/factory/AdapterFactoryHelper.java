/*
 * Builds one TypeAdapterFactory per supported kind of value and hands them out through getters.
 * The scalar kinds get their factories from createFactory: the eight primitive/boxed pairs, String
 * and Date. Each of these wraps a single adapter built in the constructor and matches fixed Class
 * objects. Enums, lists, sets, maps and arrays get dedicated factory classes that build a new
 * adapter on each match. Every adapter and factory receives the same two lists from the
 * constructor. Only the Date adapter also gets the date pattern and time zone id.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.adapter.parser.impl.DateAdapter;
import com.velrinix.common.parser.adapter.parser.impl.StringAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.BooleanAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.ByteAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.CharacterAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.DoubleAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.FloatAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.IntegerAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.LongAdapter;
import com.velrinix.common.parser.adapter.parser.impl.primitivetype.ShortAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class AdapterFactoryHelper {
    /**
     * Each field is set once in the constructor and never reassigned, so every getter call returns
     * the same factory object.
     */
    private final TypeAdapterFactory mAdapterFactoryByte;
    private final TypeAdapterFactory mAdapterFactoryShort;
    private final TypeAdapterFactory mAdapterFactoryInteger;
    private final TypeAdapterFactory mAdapterFactoryLong;
    private final TypeAdapterFactory mAdapterFactoryFloat;
    private final TypeAdapterFactory mAdapterFactoryDouble;
    private final TypeAdapterFactory mAdapterFactoryBoolean;
    private final TypeAdapterFactory mAdapterFactoryCharacter;
    private final TypeAdapterFactory mAdapterFactoryString;
    private final TypeAdapterFactory mAdapterFactoryDate;
    private final TypeAdapterFactory mAdapterFactoryEnum;
    private final TypeAdapterFactory mAdapterFactoryList;
    private final TypeAdapterFactory mAdapterFactorySet;
    private final TypeAdapterFactory mAdapterFactoryMap;
    private final TypeAdapterFactory mAdapterFactoryArray;

    public AdapterFactoryHelper(
        final List<InstanceAdapter> mInstanceCreators,
        final List<TypeAdapterFactory> mTypeAdapterFactories,
        final String datePattern,
        final String timeZoneId) {
        // Both the boxed and the primitive Class objects are listed, so a value typed byte and one
        // typed Byte resolve to the same ByteAdapter instance.
        mAdapterFactoryByte = createFactory(new ByteAdapter(mInstanceCreators, mTypeAdapterFactories), Byte.class, byte.class);
        mAdapterFactoryShort = createFactory(new ShortAdapter(mInstanceCreators, mTypeAdapterFactories), Short.class, short.class);
        mAdapterFactoryInteger = createFactory(new IntegerAdapter(mInstanceCreators, mTypeAdapterFactories), Integer.class, int.class);
        mAdapterFactoryLong = createFactory(new LongAdapter(mInstanceCreators, mTypeAdapterFactories), Long.class, long.class);
        mAdapterFactoryFloat = createFactory(new FloatAdapter(mInstanceCreators, mTypeAdapterFactories), Float.class, float.class);
        mAdapterFactoryDouble = createFactory(new DoubleAdapter(mInstanceCreators, mTypeAdapterFactories), Double.class, double.class);
        mAdapterFactoryBoolean = createFactory(new BooleanAdapter(mInstanceCreators, mTypeAdapterFactories), Boolean.class, boolean.class);
        mAdapterFactoryCharacter = createFactory(new CharacterAdapter(mInstanceCreators, mTypeAdapterFactories), Character.class, char.class);
        mAdapterFactoryString = createFactory(new StringAdapter(mInstanceCreators, mTypeAdapterFactories), String.class);
        // The date pattern and time zone id reach only the DateAdapter; none of the other adapters
        // or factories receives them.
        mAdapterFactoryDate = createFactory(new DateAdapter(mInstanceCreators, mTypeAdapterFactories, datePattern, timeZoneId), Date.class);
        // These five factories decide by inspecting the requested Type at call time rather than by
        // matching a fixed list of classes.
        mAdapterFactoryEnum = new EnumAdapterFactory(mInstanceCreators, mTypeAdapterFactories);
        mAdapterFactoryList = new ListAdapterFactory(mInstanceCreators, mTypeAdapterFactories);
        mAdapterFactorySet = new SetAdapterFactory(mInstanceCreators, mTypeAdapterFactories);
        mAdapterFactoryMap = new MapAdapterFactory(mInstanceCreators, mTypeAdapterFactories);
        mAdapterFactoryArray = new ArrayAdapterFactory(mInstanceCreators, mTypeAdapterFactories);
    }

    /**
     * Returns a factory that matches by reference identity against the given types. On a match it
     * hands back the one adapter object passed in here, so that adapter is shared by every caller
     * resolving any of those types.
     */
    public static TypeAdapterFactory createFactory(final TypeAdapter adapter, final Type... types) {
        return new TypeAdapterFactory() {
            @Override
            public TypeAdapter create(final Type type) {
                // A null type gets null rather than an exception.
                if (type == null) {
                    return null;
                }
                for (final Type parserType : types) {
                    // Identity comparison means only the exact Class objects match. A subclass, an
                    // interface or a ParameterizedType falls through to null: String.class matches
                    // the String factory, but CharSequence.class does not.
                    if (type == parserType) {
                        return adapter;
                    }
                }
                // No listed type matched, which is also the result when types is empty.
                return null;
            }
        };
    }

    /**
     * Each getter only returns the factory built in the constructor and builds nothing itself.
     */
    public TypeAdapterFactory factoryByte() {
        return mAdapterFactoryByte;
    }

    public TypeAdapterFactory factoryShort() {
        return mAdapterFactoryShort;
    }

    public TypeAdapterFactory factoryInteger() {
        return mAdapterFactoryInteger;
    }

    public TypeAdapterFactory factoryLong() {
        return mAdapterFactoryLong;
    }

    public TypeAdapterFactory factoryFloat() {
        return mAdapterFactoryFloat;
    }

    public TypeAdapterFactory factoryDouble() {
        return mAdapterFactoryDouble;
    }

    public TypeAdapterFactory factoryBoolean() {
        return mAdapterFactoryBoolean;
    }

    public TypeAdapterFactory factoryCharacter() {
        return mAdapterFactoryCharacter;
    }

    public TypeAdapterFactory factoryString() {
        return mAdapterFactoryString;
    }

    public TypeAdapterFactory factoryDate() {
        return mAdapterFactoryDate;
    }

    public TypeAdapterFactory factoryEnum() {
        return mAdapterFactoryEnum;
    }

    public TypeAdapterFactory factoryList() {
        return mAdapterFactoryList;
    }

    public TypeAdapterFactory factorySet() {
        return mAdapterFactorySet;
    }

    public TypeAdapterFactory factoryMap() {
        return mAdapterFactoryMap;
    }

    public TypeAdapterFactory factoryArray() {
        return mAdapterFactoryArray;
    }
}
