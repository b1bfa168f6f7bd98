/*
 * Converts text to a Byte in a radix chosen by the caller. The text first goes through splitPrefix
 * from BaseRadixNumAdapter. Unparseable input is logged as a warning and returned as null instead
 * of being thrown.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.Parser;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseRadixNumAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class ByteAdapter extends BaseRadixNumAdapter<Byte> {
    public ByteAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Byte parse(final String data, final Node node, final int radix) throws ParserException {
        try {
            // Values outside -128..127 also fail here: "200" in radix 10 raises
            // NumberFormatException and ends as null.
            return Byte.parseByte(splitPrefix(data, radix), radix);
        } catch (final NumberFormatException e) {
            Parser.getLogger().warn("Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]", data, "Byte", node, e);
            return null;
        }
    }
}
