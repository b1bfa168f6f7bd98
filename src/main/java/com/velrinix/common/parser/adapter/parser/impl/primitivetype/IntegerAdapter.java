/*
 * Converts text to an Integer in a radix supplied by the caller, passing the text through
 * splitPrefix first. On failure it logs a warning with the raw data and the node, and returns
 * null.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseRadixNumAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class IntegerAdapter extends BaseRadixNumAdapter<Integer> {
    public IntegerAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Integer parse(final String data, final Node node, final int radix) throws ParserException {
        try {
            // Integer.parseInt reads an optional sign, then digits of the radix. For example "7f"
            // in radix 16 gives 127, while "2147483648" exceeds the int range and fails.
            return Integer.parseInt(splitPrefix(data, radix), radix);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Integer", node, e);
            return null;
        }
    }
}
