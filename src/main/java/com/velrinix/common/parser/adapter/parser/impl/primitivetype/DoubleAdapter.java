/*
 * Converts text to a Double with Double.parseDouble, logging a warning and returning null when the
 * text is not a valid number.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class DoubleAdapter extends BaseStringAdapter<Double> {
    public DoubleAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Double parse(final String data, final Node node) throws ParserException {
        try {
            // parseDouble trims surrounding whitespace and accepts forms such as "1e3" (1000.0),
            // "NaN", "Infinity" and a trailing d or f. A null data raises NullPointerException,
            // which this catch does not handle.
            return Double.parseDouble(data);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Double", node, e);
            return null;
        }
    }
}
