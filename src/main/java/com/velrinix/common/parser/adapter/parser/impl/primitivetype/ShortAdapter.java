/*
 * Converts text to a Short in a radix supplied by the caller, after splitPrefix. Unparseable or
 * out-of-range text is logged as a warning and yields null rather than an exception.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseRadixNumAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class ShortAdapter extends BaseRadixNumAdapter<Short> {
    public ShortAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Short parse(final String data, final Node node, final int radix) throws ParserException {
        try {
            // The range is -32768..32767, so "40000" in radix 10 fails, while "-8000" in radix 16
            // gives -32768.
            return Short.parseShort(splitPrefix(data, radix), radix);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Short", node, e);
            return null;
        }
    }
}
