/*
 * Wraps a dom4j element, a list or another value as a Reader node, answering each lookup by
 * creating a new XmlReader around the match. getRootReader parses the string through getDocument
 * and wraps its root element; getDocument takes the encoding from the prolog via getEncoding.
 * Named lookups work only on element content, a null name addresses the node itself, and getString
 * also reads attributes and element text.
 */
package com.velrinix.common.parser.reader.impl;

import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.reader.BaseReader;
import com.velrinix.common.parser.reader.Reader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 基于<code>dom4j</code>的XML数据读取器
 * <p/>
 * 
 */
public class XmlReader extends BaseReader {

    /**
     * XML元素文本值关键字
     */
    public static final String S_XML_KEY_ELEMENT_TEXT = "elementText";

    /**
     * Never reassigned; methods branch on whether it is an Element, a List or another value.
     */
    private final Object       content;

    /**
     * 构造函数
     * 
     * @param content 当且仅当类型为<code>Element</code>或<code>List</code>时有效
     */
    public XmlReader(Object content){
        this.content = content;
    }

    /**
     * 从一个XML字符串构造一个XML数据读取器
     * 
     * @param xmlStr XML字符串
     * @return XML数据读取器
     */
    public static XmlReader getRootReader(String xmlStr) throws ParserException {
        try {
            return new XmlReader(getDocument(xmlStr).getRootElement());
        } catch (DocumentException e) {
            throw new ParserException("An error occurs during parsing the string data to XML Document", e);
        }
    }

    protected static Document getDocument(String xmlStr) throws DocumentException {
        String encoding = getEncoding(xmlStr);
        InputSource source = new InputSource(new StringReader(xmlStr));
        source.setEncoding(encoding);
        SAXReader saxReader = new SAXReader();
        // 不解析外部实体与外部DTD
        saxReader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // An empty InputSource, unlike null, makes the parser read nothing instead of
                // opening the systemId.
                return new InputSource(new StringReader(""));
            }
        });
        Document reader = saxReader.read(source);
        // A declared encoding found by the parser wins; the prolog value, possibly null, is stored
        // only when none was recorded.
        if (reader.getXMLEncoding() == null) {
            reader.setXMLEncoding(encoding);
        }
        return reader;
    }

    protected static String getEncoding(String text) {
        String result = null;
        if (text == null) {
            return result;
        }
        text = text.trim();
        // Only a leading prolog is read; without one, or without its closing '?>', the result is
        // null.
        if (text.startsWith("<?xml")) {
            int end = text.indexOf("?>");
            if (end < 0) {
                return result;
            }
            String sub = text.substring(0, end);
            // Splits on spaces, '=' and both quotes: <?xml version="1.0" encoding="UTF-8"?> gives
            // <?xml, version, 1.0, encoding, UTF-8, and the token after encoding is returned.
            StringTokenizer tokens = new StringTokenizer(sub, " =\"\'");

            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if ("encoding".equals(token)) {
                    if (tokens.hasMoreTokens()) {
                        result = tokens.nextToken();
                    }
                    break;
                }
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velrinix.common.parser.reader.Reader#getReader(java.lang.
     * String)
     */
    @Override
    public Reader getReader(String name) {
        if (content == null) {
            return null;
        }
        if (name == null) {
            return this;
        }
        if (content instanceof Element) {
            // element(name) returns the first direct child of that name, or null.
            Element ele = ((Element) content).element(name);
            return ele == null ? null : new XmlReader(ele);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.velrinix.common.parser.reader.Reader#getReaders(java.lang.String)
     */
    @Override
    public List<Reader> getReaders(String name) {
        if (content == null) {
            return null;
        }
        // The constructor's list when name is null, or every direct child element with that name;
        // other combinations give null.
        List<?> attrListNode = name == null && content instanceof List ? (List<?>) content
                : name != null && content instanceof Element ? ((Element) content).elements(name) : null;
        if (attrListNode != null) {
            List<Reader> tmp = new ArrayList<Reader>(attrListNode.size());
            for (int i = 0; i < attrListNode.size(); i++) {
                tmp.add(new XmlReader(attrListNode.get(i)));
            }
            return tmp;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.velrinix.common.parser.reader.Reader#getString(java.lang.String)
     */
    @Override
    public String getString(String name) {
        if (content == null) {
            return null;
        }
        if (name == null) {
            // Without a name an element gives its text, a list gives null, and any other value
            // gives String.valueOf.
            return content instanceof Element ? ((Element) content).getText() : content instanceof List ? null : String
                    .valueOf(content);
        }
        if (content instanceof Element) {
            Element cn = (Element) content;
            // The order is the elementText keyword, then a child element, then an attribute: for
            // <p age="13"><name>ss</name></p>, "name" gives ss and "age" gives 13; a child shadows
            // a same-named attribute.
            if (S_XML_KEY_ELEMENT_TEXT.equals(name)) {
                return cn.getText();
            }
            Element ele = cn.element(name);
            if (ele != null) {
                return ele.getText();
            }
            Attribute attr = cn.attribute(name);
            if (attr != null) {
                return attr.getValue();
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velrinix.common.parser.reader.Reader#getReadersMap(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Reader> getReadersMap(String name) {
        if (content == null) {
            return null;
        }
        if (!(content instanceof Element)) {
            return null;
        }
        Element readerElement = (Element) content;
        if (name != null) {
            // A named lookup moves to the first child of that name; if none exists the result is
            // null.
            readerElement = readerElement.element(name);
        }
        List<Element> eles = readerElement == null ? null : readerElement.elements();
        if (eles == null) {
            return null;
        }
        Map<String, Reader> ret = new LinkedHashMap<String, Reader>();
        for (Object obj : eles) {
            if (obj instanceof Element) {
                Element inner = (Element) obj;
                // Same-named siblings collapse to one entry holding the last, kept where the first
                // was inserted: <a><x>1</x><x>2</x></a> maps x to the reader for 2.
                ret.put(inner.getName(), new XmlReader(inner));
            }
        }
        return ret;
    }
}
