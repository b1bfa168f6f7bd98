/*
 * Turns the text that BaseStringAdapter hands it into one of the two shared Boolean constants, or
 * null.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

/**
 * Adapter for boolean and Boolean values written as "true" or "false" in any case. Other text is
 * logged and read as null.
 */
public class BooleanAdapter extends BaseStringAdapter<Boolean> {
    public BooleanAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        // The instance creators and adapter factories pass unchanged to the base adapter.
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Boolean parse(final String data, final Node node) throws ParserException {
        if ("true".equalsIgnoreCase(data)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(data)) {
            return Boolean.FALSE;
        }
        // Warns and returns null instead of throwing; e.g. "yes" and "1" both end here, and the
        // node in the message names the field.
        Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\".", data, "Boolean", node);
        return null;
    }
}
