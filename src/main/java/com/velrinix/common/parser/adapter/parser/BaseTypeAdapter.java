/*
 * Common base for all adapters: the public parse works out where the data lives and then delegates
 * to the subclass's three-argument parse. It also holds the instance creators and adapter
 * factories that subclasses use, through newInstance and getTypeAdapter, to build result objects
 * and to find adapters for nested element or field types. Both lists are searched in their given
 * order.
 */
package com.velrinix.common.parser.adapter.parser;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reader.Reader;
import com.velrinix.common.parser.reflect.AutoFill;

import java.lang.reflect.Type;
import java.util.List;

public abstract class BaseTypeAdapter<T> implements TypeAdapter<T> {
    protected final List<InstanceAdapter> mInstanceCreators;
    protected final List<TypeAdapterFactory> mTypeAdapterFactories;

    public BaseTypeAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        mInstanceCreators = instanceCreators;
        mTypeAdapterFactories = typeAdapterFactories;
    }

    public Object newInstance(Type type, String value) throws ParserException {
        // The first creator whose match accepts the type builds the object, and later creators are
        // not consulted; with no match a warning is logged and null is returned rather than an
        // exception.
        for (InstanceAdapter instanceCreator : mInstanceCreators) {
            if (instanceCreator.match(type)) {
                return instanceCreator.newInstance(type, value);
            }
        }
        Parser.getLogger().warn("Can not find the instance creator for the type \"" + type + "\".");
        return null;
    }

    public TypeAdapter getTypeAdapter(Type type) throws ParserException {
        // The first factory that returns a non-null adapter wins; null means no factory supports
        // the type.
        for (TypeAdapterFactory typeAdapterFactory : mTypeAdapterFactories) {
            TypeAdapter typeAdapter = typeAdapterFactory.create(type);
            if (typeAdapter != null) {
                return typeAdapter;
            }
        }
        return null;
    }

    @Override
    public final T parse(Reader reader, Node node) throws ParserException {
        if (reader == null) {
            return null;
        }

        String dataKey = node.key();
        AutoFill autoFillAnnotation = node.getAnnotation(AutoFill.class);
        // AutoFill redirects the lookup: an empty path becomes null, the reader is moved along the
        // path (a null reader there ends with null), and a non-empty key replaces the node's own
        // key.
        if (autoFillAnnotation != null) {
            String[] path = autoFillAnnotation.path();

            if (path == null || path.length <= 0) {
                path = null;
            }

            String[] key = new String[1];
            key[0] = autoFillAnnotation.key();
            if (key == null || key[0] == null || key[0].isEmpty()) {
                key = null;
            }
            reader = reader.getReader(reader, path);

            if (reader == null) {
                return null;
            }

            dataKey = (key == null ? dataKey : key[0] == null ? dataKey : key[0]);
        }

        return parse(reader, node, dataKey);
    }

    protected abstract T parse(Reader reader, Node node, String dataKey) throws ParserException;
}
