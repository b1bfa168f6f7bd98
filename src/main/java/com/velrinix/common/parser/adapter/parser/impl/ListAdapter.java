/*
 * Builds a List from the child readers under a key, creating the list itself through the instance
 * creators and parsing each child with the adapter found for the element type.
 */
package com.velrinix.common.parser.adapter.parser.impl;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseTypeAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reader.Reader;
import com.velrinix.common.parser.util.ParserUtil;

import java.lang.reflect.Type;
import java.util.List;

public class ListAdapter extends BaseTypeAdapter<List<Object>> {

    public ListAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<Object> parse(Reader reader, Node node, String dataKey) throws ParserException {
        Type valueType = ParserUtil.getListComponentType(node.type());
        TypeAdapter typeAdapter = getTypeAdapter(valueType);
        if (typeAdapter == null) {
            return null;
        }

        List<Reader> readers = reader.getReaders(dataKey);
        if (readers == null) {
            return null;
        }
        // The list is created with a null value, so its concrete class is decided by the instance
        // creators; if no creator matches, the result is null.
        List<Object> instance = (List<Object>) newInstance(node.type(), null);
        if (instance == null) {
            return null;
        }

        // Elements are added in reader order, nulls included; an element whose parse throws is
        // skipped after its stack trace is printed, so the list can be shorter than the child
        // count.
        for (int i = 0; i < readers.size(); i++) {
            try {
                Object val = typeAdapter.parse(readers.get(i), new Node(valueType, node.getTransmittableAnnotations()));
                instance.add(val);
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
