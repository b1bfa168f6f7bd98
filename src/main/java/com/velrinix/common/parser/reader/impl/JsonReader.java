/*
 * Wraps one org.json value (an object, an array or a plain value) as a Reader node, answering each
 * lookup by creating a new JsonReader around the child found. getRootReader strips an optional
 * JavaScript assignment prefix through formatJSJSON, then parses an array when the text starts
 * with '[' and an object otherwise. Named lookups work only on object content; a null name
 * addresses the node itself.
 */
package com.velrinix.common.parser.reader.impl;

import com.velrinix.common.parser.exception.ParserException;
import com.velrinix.common.parser.reader.BaseReader;
import com.velrinix.common.parser.reader.Reader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于<code>org.json</code>的JSON数据读取器
 * <p/>
 * 
 */
public class JsonReader extends BaseReader {

    /**
     * Never reassigned; every method branches on whether it is a JSONObject, a JSONArray or
     * another value.
     */
    private final Object content;

    /**
     * 构造函数
     * 
     * @param content 当且仅当类型为<code>JSONObject</code>或<code>JSONArray</code>时有效
     */
    public JsonReader(Object content){
        this.content = content;
    }

    /**
     * 从一个JSON/<code>javascript object</code>字符串构造一个JSON数据读取器<br>
     * 1. <code>json = person = {name:"ss"('"45;')},age:13,man:true</code><br>
     * 2. <code>json = [{name:"ss"('"45;')},age:13,man:true]</code><br>
     * 默认用<code>=</code>等号对字符串进行分割，取后续部分作为JSON字符串进行处理
     * 
     * @param json
     * @return JSON数据读取器
     */
    public static JsonReader getRootReader(String json) throws ParserException {
        if (json == null) {
            return null;
        }
        // Example: 'person = {age:13};' becomes '{age:13}' before the bracket test; either parse
        // failure is rethrown as ParserException.
        json = formatJSJSON(json);
        if (json.trim().startsWith("[")) {
            try {
                return new JsonReader(new JSONArray(json));
            } catch (JSONException e) {
                throw new ParserException("An error occurs during parsing the string data to a JSONArray", e);
            }
        } else {
            try {
                return new JsonReader(new JSONObject(json));
            } catch (JSONException e) {
                throw new ParserException("An error occurs during parsing the string data to a JSONObject", e);
            }
        }
    }

    /**
     * 格式化一个JS JSON字符串<br>
     * 1. <code>json = person = {name:"ss"('"45;')},age:13,man:true</code><br>
     * 2. <code>json = [{name:"ss"('"45;')},age:13,man:true]</code><br>
     * 默认用<code>=</code>等号对字符串进行分割，取后续部分作为JSON字符串进行处理
     * 
     * @param json
     * @return JSON字符串
     */
    private static String formatJSJSON(String json) {
        if (json == null || json.isEmpty()) {
            return json;
        }
        // Finds the first '=' but gives up at the first '{' or quote, so an '=' inside the body or
        // a string value is never taken as an assignment; in 'p = {a:1};' it is found at index 2.
        int equalSignIdx = -1;
        char[] cs = new char[json.length() + 1];
        json.getChars(0, json.length(), cs, 0);
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] == '=') {
                equalSignIdx = i;
                break;
            } else if (cs[i] == '{' || cs[i] == '\'' || cs[i] == '"') {
                break;
            }
        }
        if (equalSignIdx >= 0) {
            // Keeps the text after the '=' and drops one trailing ';', turning a JavaScript
            // statement into bare JSON.
            json = json.substring(equalSignIdx + 1).trim();
            if (json.endsWith(";")) {
                json = json.substring(0, json.length() - 1).trim();
            }
            if (json.length() >= 0) {
                return json;
            }
        }
        return json;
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
        // Returning this for a null name lets BaseReader.getReader pass over null path segments.
        if (name == null) {
            return this;
        }
        if (content instanceof JSONObject) {
            Object obj = ((JSONObject) content).opt(name);
            return obj == null ? null : new JsonReader(obj);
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
        // Expands the content itself when name is null and it is an array, or the named member
        // when content is an object and that member is an array; anything else yields null.
        JSONArray attrListNode = name == null && content instanceof JSONArray ? (JSONArray) content
                : name != null && content instanceof JSONObject ? ((JSONObject) content).optJSONArray(name) : null;
        if (attrListNode != null) {
            List<Reader> tmp = new ArrayList<Reader>(attrListNode.length());
            for (int i = 0; i < attrListNode.length(); i++) {
                // Elements are wrapped as they stand, so a number element gives a reader whose
                // getString(null) returns its text.
                tmp.add(new JsonReader(attrListNode.opt(i)));
            }
            return tmp;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velrinix.common.parser.reader.Reader#getString(java.lang.
     * String)
     */
    @Override
    public String getString(String name) {
        if (content == null) {
            return null;
        }
        if (name == null) {
            // Without a name only a plain value has a string form; objects and arrays give null,
            // not their JSON text.
            return content instanceof JSONObject || content instanceof JSONArray ? null : String.valueOf(content);
        }
        if (content instanceof JSONObject) {
            // A missing key gives null, and a non-string value gives its text, so 13 becomes "13".
            return ((JSONObject) content).optString(name, null);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.velrinix.common.parser.reader.Reader#getReadersMap(java.lang.String
     * )
     */
    @Override
    public Map<String, Reader> getReadersMap(String name) {
        if (content == null) {
            return null;
        }
        if (!(content instanceof JSONObject)) {
            return null;
        }
        JSONObject readerObj = (JSONObject) content;
        if (name != null) {
            // The named member must itself be an object; otherwise optJSONObject gives null and so
            // does the method.
            readerObj = readerObj.optJSONObject(name);
        }
        Iterator<String> keys = readerObj == null ? null : readerObj.keys();
        if (keys == null) {
            return null;
        }
        Map<String, Reader> map = new LinkedHashMap<String, Reader>();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, new JsonReader(readerObj.opt(key)));
        }
        return map;
    }
}
