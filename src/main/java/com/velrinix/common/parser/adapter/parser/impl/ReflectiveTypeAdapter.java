/*
 * Fills an object field by field: it narrows the reader to the node's key, creates the instance
 * through the instance creators, then finds an adapter for each field of the class and its
 * superclasses by the field's generic type and parses that field from the narrowed reader.
 * Exclusion strategies can drop fields, and a field that fails or yields null keeps the value it
 * had when the instance was created.
 */
package com.velrinix.common.parser.adapter.parser.impl;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseTypeAdapter;
import com.velrinix.common.parser.adapter.parser.TypeAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reader.Reader;
import com.velrinix.common.parser.strategy.ExclusionStrategy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectiveTypeAdapter extends BaseTypeAdapter<Object> {

	protected final List<ExclusionStrategy> mExclusionStrategies;

	public ReflectiveTypeAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories, List<ExclusionStrategy> exclusionStrategies) {
		super(instanceCreators, typeAdapterFactories);

		mExclusionStrategies = exclusionStrategies;
	}

	@SuppressWarnings({ "unchecked"})
	@Override
	protected Object parse(Reader reader, Node node, String dataKey) throws ParserException {
		Parser.getLogger().info("parse ReflectiveType -> reader:{}, key:{}, node:{}",reader, dataKey, node);
		Field[] fields = getAllFields((Class<Object>)node.type());
		if (fields == null) {
			return null;
		}

		// A null key means the current reader already holds this object's data.
		reader = (dataKey != null) ? reader.getReader(dataKey) : reader;
		if (reader == null) {
			return null;
		}

		// The creator also receives the reader's own string, read with a null key.
		Object instance = newInstance(node.type(), reader.getString(null));
		if (instance == null) {
			return null;
		}

		for (Field f : fields) {
			f.setAccessible(true);

			if (skip(f)) {
				continue;
			}

			TypeAdapter typeAdapter = getTypeAdapter(f.getGenericType());
			if (typeAdapter == null) {
				Parser.getLogger().warn("An error occurs during parsing the field \"" + f.getName() + "\", can not find the type adapter of this field.");
				continue;
			}

			try {
				Object value = typeAdapter.parse(reader, new Node(f));
				setValue(instance, f, value);
			} catch (ParserException e) {
				// A failing field is logged and skipped, and the remaining fields are still
				// parsed.
				Parser.getLogger().warn("Failed to parse data for the parameter {}. exception: {}",dataKey, e);
			}
		}

		return instance;
	}

	protected boolean skip(Field field) {
		if (mExclusionStrategies == null) {
			return false;
		}

		Class<?> type = field.getType();

		for (ExclusionStrategy es : mExclusionStrategies) {
			// One strategy rejecting either the field's declared class or the field itself is
			// enough to skip it; a null strategy list skips nothing.
			if (es.skipClass(type) || es.skipField(field)) {
				return true;
			}
		}

		return false;
	}

	protected void setValue(Object instance, Field field, Object value) {
		if (instance == null || field == null || value == null) {
			return;
		}

		try {
			field.set(instance, value);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public Field[] getAllFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Walks from the given class up to, but not including, Object, collecting declared fields
		// subclass first; static and private fields are included, and a shadowed field name
		// appears once per declaring class.
		while (clazz != null && clazz!= Object.class) {
			Field[] field = clazz.getDeclaredFields();
			if (field != null) {
				fields.addAll(Arrays.asList(field));
			}
			clazz = clazz.getSuperclass();
		}
		return fields.toArray(new Field[fields.size()]);
	}
}
