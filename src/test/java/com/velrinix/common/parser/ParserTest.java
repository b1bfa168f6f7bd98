/*
 * Tests of CommonParser.parse, which turns JSON and XML text into instances of the nested bean
 * classes according to the marker interface each implements. They cover conversions driven by
 * @Format and @AutoFill, as well as lists, maps and arrays. They also cover fallback to a field's
 * initial value and the ParserException for malformed input or a type with neither marker. The
 * remaining cases are XML external entities not being read and lenient Boolean reading.
 */
package com.velrinix.common.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.reflect.AutoFill;
import com.velrinix.common.parser.reflect.Format;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** JSON and XML documents into annotated beans through CommonParser/Parser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParserTest {

    /**
     * JSON bean whose fields are filled by matching names. color is read as hex, city comes from
     * town inside the address object, and born is parsed with the date pattern in UTC. level keeps
     * its initial 7 when its value can't be read.
     */
    public static class Person implements CommonParser.IJSONObject {
        String name;
        int age;
        Boolean vip;
        @Format(radix = 16) int color;
        @AutoFill(path = {"address"}, key = "town") String city;
        @Format(pattern = "yyyy-MM-dd", timeZone = "UTC") Date born;
        List<String> tags;
        Map<String, Integer> scores;
        long[] ids;
        int level = 7;
    }

    /**
     * XML bean: the test expects id from the root element's attribute, title and price from child
     * elements, and repeated author elements gathered into the list.
     */
    public static class Book implements CommonParser.IXMLObject {
        String id;
        String title;
        List<String> author;
        double price;
    }

    /**
     * Implements only the base interface, neither the JSON nor the XML marker, so parsing into it
     * is expected to fail.
     */
    public static class Plain implements CommonParser.IParsableObject {
        String name;
    }

    @Test
    public void readsJsonAndXmlIntoBeans() throws Exception {
        // The JSON sits after person = and before a trailing semicolon, and the parser is expected
        // to find the object inside.
        Person p = CommonParser.parse("person = {\"name\":\"Ann\",\"age\":30,\"vip\":true,\"color\":\"0xFF\","
                + "\"address\":{\"town\":\"Oslo\"},\"born\":\"2000-01-02\",\"tags\":[\"a\",\"b\"],"
                + "\"scores\":{\"x\":1,\"y\":2},\"ids\":[5,6],\"level\":\"high\"};", Person.class);
        assertEquals("Ann", p.name);
        assertEquals(30, p.age);
        assertEquals(Boolean.TRUE, p.vip);
        // Radix 16 reads 0xFF as 255.
        assertEquals(255, p.color);
        assertEquals("Oslo", p.city);
        // 2000-01-02 at midnight UTC is 10958 days after the epoch, 10958 * 86400000 =
        // 946771200000 ms.
        assertEquals(946771200000L, p.born.getTime());
        assertEquals(Arrays.asList("a", "b"), p.tags);
        assertEquals(Integer.valueOf(2), p.scores.get("y"));
        assertArrayEquals(new long[]{5, 6}, p.ids);
        // an unreadable number is logged and the field keeps its own value
        assertEquals(7, p.level);

        Book b = CommonParser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><book id=\"b7\">"
                + "<title>Dune</title><author>Frank</author><author>Brian</author><price>9.5</price></book>", Book.class);
        assertEquals("b7", b.id);
        assertEquals("Dune", b.title);
        // Both author elements are kept, in document order.
        assertEquals(Arrays.asList("Frank", "Brian"), b.author);
        assertEquals(9.5, b.price, 0);
    }

    @Test
    public void badInputFailsWithParserException() {
        assertFails("{\"name\":", Person.class);          // broken JSON
        assertFails("<book><title></book>", Book.class);  // broken XML
        assertFails("{\"name\":\"x\"}", Plain.class);     // neither JSON nor XML marker
    }

    @Test
    public void xmlExternalEntitiesAreNotRead() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        Files.write(secret.toPath(), "top-secret".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE declares entity x as the temp file's URI, and the title uses it.
        Book b = CommonParser.parse("<!DOCTYPE book [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
                + "<book><title>t&x;</title></book>", Book.class);
        // Only t remains, so the entity was not replaced with the file's text.
        assertEquals("t", b.title);
        secret.delete();
    }

    @Test
    public void badBooleanReadsAsNull() throws Exception {
        // An unrecognised Boolean text yields null rather than an error, while FALSE in capitals
        // still reads as false.
        assertNull(CommonParser.parse("{\"vip\":\"yes\"}", Person.class).vip);
        assertEquals(Boolean.FALSE, CommonParser.parse("{\"vip\":\"FALSE\"}", Person.class).vip);
    }

    private static void assertFails(String data, Class<? extends CommonParser.IParsableObject> type) {
        try {
            CommonParser.parse(data, type);
            fail("no ParserException for " + data);
        } catch (ParserException expected) {
            // Each failure must come as a ParserException whose message contains the shown phrase;
            // any other exception escapes and fails the test.
            assertTrue(expected.getMessage().contains("An error occurs"));
        }
    }
}
