/*
 * Single entry point used for every type: parse reads the value described by a node from a reader.
 */
package com.velrinix.common.parser.adapter.parser;

import com.velrinix.common.parser.Node;
import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.reader.Reader;

public interface TypeAdapter<T> {
    /**
     * parse the node
     */
    T parse(Reader reader, Node node) throws ParserException;
}
