/*
 * Converts text to a Long in a radix supplied by the caller, after splitPrefix. Any
 * NumberFormatException becomes a logged warning and a null result.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseRadixNumAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class LongAdapter extends BaseRadixNumAdapter<Long> {
    public LongAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Long parse(final String data, final Node node, final int radix) throws ParserException {
        try {
            // Long.parseLong allows a leading '+' or '-' but no type suffix, so "10L" fails.
            // Values past 9223372036854775807 fail rather than wrap.
            return Long.parseLong(splitPrefix(data, radix), radix);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Long", node, e);
            return null;
        }
    }
}
