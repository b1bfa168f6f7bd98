/*
 * Maps a Type to a TypeAdapter; the implementations shown return null for types they do not
 * handle.
 */
package com.velrinix.common.parser.factory;

import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.exception.ParserException;

import java.lang.reflect.Type;

public interface TypeAdapterFactory {
    public TypeAdapter create(final Type type) throws ParserException;
}
