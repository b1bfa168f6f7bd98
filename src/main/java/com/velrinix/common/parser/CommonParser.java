package com.velrinix.common.parser;

import com.velrinix.common.parser.exception.ParserException;

/**
 * Entry point for callers and the marker interfaces that tell the parser which format a class is
 * read from.
 */
public final class CommonParser {

    private CommonParser() {}

    /**
     * Parses with the shared default parser. The format follows the marker that the class
     * implements.
     */
    public static <T extends IParsableObject> T parse(String data, Class<T> clazz) throws ParserException {
        return Parser.getDefault().parse(data, clazz);
    }

    /**
     * Base marker of every class the parser may produce through {@link #parse(String, Class)}.
     */
    public interface IParsableObject {}

    /**
     * Marks a class read from JSON.
     */
    public interface IJSONObject extends IParsableObject {}

    /**
     * Marks a class read from XML.
     */
    public interface IXMLObject extends IParsableObject {}
}
