/*
 * Base for string adapters that turn a text value into a number in some radix. The inherited
 * string step hands each value here, the radix is taken from the node's Format annotation, and a
 * subclass's three-argument parse does the conversion, optionally calling splitPrefix first to
 * drop a hex prefix.
 */
package com.velrinix.common.parser.adapter.parser;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;
import com.velrinix.common.parser.reflect.Format;

import java.util.List;

public abstract class BaseRadixNumAdapter<T> extends BaseStringAdapter<T> {

    public BaseRadixNumAdapter(List<InstanceAdapter> instanceCreators, List<TypeAdapterFactory> typeAdapterFactories) {
        super(instanceCreators, typeAdapterFactories);
    }

    @Override
    protected final T parse(String value, Node node) throws ParserException {
        Format useRadixAnnotation = node.getAnnotation(Format.class);
        // A missing annotation, or a radix of zero or less, falls back to 10; for example radix 16
        // is kept and radix 0 gives 10.
        int radix = (useRadixAnnotation != null && useRadixAnnotation.radix() > 0) ? useRadixAnnotation.radix() : 10;

        return parse(value, node, radix);
    }

    /**
     * Strips the "0x" or "0X" prefix when the radix is 16.
     */
    protected String splitPrefix(String string, int radix) {
        if (string == null) {
            return null;
        }
        // Only radix 16 strips the prefix: "0x1F" with radix 16 gives "1F", while with radix 10 it
        // is returned unchanged.
        if (radix == 16 && (string.startsWith("0x") || string.startsWith("0X"))) {
            return string.substring(2);
        }
        return string;
    }

    /**
     * parse the value of the node with the given radix
     */
    protected abstract T parse(String value, Node node, int radix) throws ParserException;
}
