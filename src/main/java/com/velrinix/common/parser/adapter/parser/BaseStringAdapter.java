/*
 * Base for adapters whose source is a single string: it fetches that string from the reader and
 * passes it to the subclass's parse(String, Node), returning null when no string is present, so
 * subclasses never receive a null value.
 */
package com.velrinix.common.parser.adapter.parser;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reader.Reader;
import com.velrinix.common.parser.reflect.ElementValue;

import java.util.List;

public abstract class BaseStringAdapter<T> extends BaseTypeAdapter<T> {

    public BaseStringAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected final T parse(Reader reader, Node node, String dataKey) throws ParserException {
        // With an ElementValue annotation the reader is asked with a null key instead of dataKey;
        // without it the node's resolved key is used.
        String value = reader.getString(node.getAnnotation(ElementValue.class)!=null?null:dataKey);
        if (value == null) {
            return null;
        }
        return parse(value, node);
    }

    /**
     * parse the value of the node
     */
    protected abstract T parse(String value, Node node) throws ParserException;
}
