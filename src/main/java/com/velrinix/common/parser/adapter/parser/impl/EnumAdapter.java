/*
 * Turns a string into an enum constant by handing the node's type and the raw value to the
 * instance creators; it returns whatever the first matching creator yields, or null when no
 * creator matches.
 */
package com.velrinix.common.parser.adapter.parser.impl;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class EnumAdapter extends BaseStringAdapter<Enum<?>> {

    public EnumAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected Enum<?> parse(String value, Node node) throws ParserException {
        return (Enum<?>) newInstance(node.type(), value);
    }
}
