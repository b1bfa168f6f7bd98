/*
 * Returns the string fetched by the base string adapter unchanged; null input never reaches this
 * method because the base returns null first, and the Node is not consulted.
 */
package com.velrinix.common.parser.adapter.parser.impl;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class StringAdapter extends BaseStringAdapter<String> {

	public StringAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
		super(instanceCreators, typeAdapterFactories);
	}

	@Override
	protected String parse(String value, Node node) throws ParserException {
		return value;
	}
}
