/*
 * Builds a Set from the child readers under a key, in the same way as ListAdapter: the element
 * adapter comes from the set's component type and the set itself from the instance creators.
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
import java.util.Set;

public class SetAdapter extends BaseTypeAdapter<Set<Object>> {

	public SetAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
		super(instanceCreators, typeAdapterFactories);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Set<Object> parse(Reader reader, Node node, String dataKey) throws ParserException {
		Type valueType = ParserUtil.getSetComponentType(node.type());
		TypeAdapter typeAdapter = getTypeAdapter(valueType);
		if (typeAdapter == null) {
			return null;
		}

		List<Reader> readers = reader.getReaders(dataKey);
		if (readers == null) {
			return null;
		}
		// Creating the set with a null value leaves its concrete class to the instance creators;
		// if no creator matches, the result is null.
		Set<Object> instance = (Set<Object>) newInstance(node.type(), null);
		if (instance == null) {
			return null;
		}

		// Each parsed element is added, null included, so duplicates collapse according to the
		// set's own equality; elements whose parse throws are printed and left out.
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
