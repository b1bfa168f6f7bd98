/*
 * Builds a Java array from a list of child readers: the component type picks an element adapter,
 * one slot is allocated per child, and each child is parsed with a node that carries the component
 * type and the parent's transmittable annotations.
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

import java.lang.reflect.Array;
import java.util.List;

public class ArrayAdapter extends BaseTypeAdapter<Object> {

    public ArrayAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Object parse(Reader reader, Node node, String dataKey) throws ParserException {
        Class valueType = ParserUtil.getArrayComponentType(node.type());
        TypeAdapter typeAdapter = getTypeAdapter(valueType);
        // Without an adapter for the component type, or without child readers under the key, the
        // result is null rather than an empty array.
        if (typeAdapter == null) {
            return null;
        }

        List<Reader> readers = reader.getReaders(dataKey);
        if (readers == null) {
            return null;
        }

        Object instance = Array.newInstance(valueType, readers.size());
        if (instance == null) {
            throw new ParserException("there are some errors occurred, while creating the instance of node \"" + node + "\", create instance error.");
        }

        // A failed or null element leaves its slot at the array default, null or zero for a
        // primitive component, so the length always equals the child count; errors are printed and
        // the loop continues.
        for (int i = 0; i < readers.size(); i++) {
            try {
                Object valueObject = typeAdapter.parse(readers.get(i), new Node(valueType, node.getTransmittableAnnotations()));
                if (valueObject == null) {
                    continue;
                }
                Array.set(instance, i, valueObject);
            } catch (ParserException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return instance;
    }
}
