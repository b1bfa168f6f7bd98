/*
 * Builds a String-keyed Map from the reader's key-to-reader mapping under a key, parsing each
 * value with the adapter for the map's value type and creating the map through the instance
 * creators.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapAdapter extends BaseTypeAdapter<Map<String, ?>> {

    public MapAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, ?> parse(Reader reader, Node node, String dataKey) throws ParserException {
        Type keyType = ParserUtil.getMapKeyType(node.type());
        // only maps with String keys are supported
        if (String.class != keyType) {
            return null;
        }

        Type valueType = ParserUtil.getMapValueType(node.type());
        TypeAdapter typeAdapter = getTypeAdapter(valueType);
        if (typeAdapter == null) {
            return null;
        }

        // The result is null rather than an empty map when the reader has no mapping for the key,
        // when no value adapter exists, or when no creator builds the map.
        Map<String, Reader> mapping = reader.getReadersMap(dataKey);
        if (mapping == null) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) newInstance(node.type(), null);
        if (map == null) {
            return null;
        }

        Iterator<String> it = mapping.keySet().iterator();
        // Entries keep the keys of the source mapping and follow its iteration order; a null value
        // is stored as null, while a value whose parse throws is left out after its stack trace is
        // printed.
        while (it.hasNext()) {
            String key = it.next();
            try {
                Object val = typeAdapter.parse(mapping.get(key), new Node(valueType, node.getTransmittableAnnotations()));
                map.put(key, val);
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }

        return map;
    }
}
