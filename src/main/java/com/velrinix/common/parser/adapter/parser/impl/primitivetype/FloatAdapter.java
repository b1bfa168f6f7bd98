/*
 * Converts text to a Float with Float.parseFloat, logging a warning and returning null for text
 * that is not a valid number.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class FloatAdapter extends BaseStringAdapter<Float> {
    public FloatAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Float parse(final String data, final Node node) throws ParserException {
        try {
            // Magnitudes past the float range do not fail: "1e40" gives Float.POSITIVE_INFINITY
            // and "1e-50" gives 0.0. Only malformed text reaches the catch.
            return Float.parseFloat(data);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Float", node, e);
            return null;
        }
    }
}
