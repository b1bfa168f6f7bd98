/*
 * Converts text to a Character only when the text is exactly one char long; every other input
 * yields null without any logging.
 */
package com.velrinix.common.parser.adapter.parser.impl.primitivetype;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.adapter.instance.InstanceAdapter;
import com.velrinix.common.parser.adapter.parser.BaseStringAdapter;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.factory.TypeAdapterFactory;

import java.util.List;

public class CharacterAdapter extends BaseStringAdapter<Character> {
    public CharacterAdapter(List<InstanceAdapter> mInstanceCreators, List<TypeAdapterFactory> mTypeAdapterFactories) {
        super(mInstanceCreators, mTypeAdapterFactories);
    }

    @Override
    protected Character parse(final String data, final Node node) throws ParserException {
        return parseChar(data);
    }

    /**
     * Empty, null and multi-char text all return null. For example "ab" gives null, and so does a
     * supplementary code point written as a surrogate pair, because its length is 2.
     */
    protected Character parseChar(final String data) {
        if (data != null && data.length() == 1) {
            return data.toCharArray()[0];
        }
        return null;
    }
}
