package com.velrinix.common.parser;

import com.velrinix.common.parser.exception.ParserException;

/**
 * The parsing contract: one entry point that picks JSON or XML from the marker the target class
 * implements, plus the two format-specific ones.
 */
public interface IParse {

    /**
     * Parses as JSON for a {@link CommonParser.IJSONObject}, as XML for a
     * {@link CommonParser.IXMLObject}, and fails for any other type.
     */
    <T extends CommonParser.IParsableObject> T parse(String data, Class<T> type) throws ParserException;

    <T> T parseJson(String data, Class<T> type) throws ParserException;

    <T> T parseXML(String data, Class<T> type) throws ParserException;
}
