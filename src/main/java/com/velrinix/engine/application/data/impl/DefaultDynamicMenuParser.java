/*
 * Builds a tree of DefaultDynamicMenu nodes from one JSON menu description. The public parse()
 * parses the text and starts a recursive walk in which parse and parseChildren call each other,
 * one nesting level at a time. Each node reads its fields through trimming helpers that turn blank
 * values into null. Its "params" object is converted into NLData by the static parseParams and
 * attach pair, using the shared factory. The lookup table for type codes is built on first use and
 * reused by later calls on the same instance, and malformed JSON surfaces as MenuParseException.
 */
package com.velrinix.engine.application.data.impl;

import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.collection.NLDataFactory;
import com.velrinix.engine.application.collection.NLDataParser;
import com.velrinix.engine.application.collection.NLMutableDictionary;
import com.velrinix.engine.application.data.DynamicMenu;
import com.velrinix.engine.application.data.DynamicMenuParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultDynamicMenuParser implements DynamicMenuParser {

    private final String mJSONString;

    private final NLDataFactory mDataFactory;

    /**
     * Maps each DynamicMenu.Type code to its constant; it stays null until the first menu with a
     * non-blank "type" is parsed.
     */
    private HashMap<String, DynamicMenu.Type> mDirectory;

    public DefaultDynamicMenuParser(final String jsonString, final NLDataFactory dataFactory) {
        mJSONString = jsonString;
        mDataFactory = dataFactory;
    }

    @Override
    public DefaultDynamicMenu parse() throws MenuParseException {
        try {
            // The root gets no parent; if the root itself is disabled, the whole result is null.
            return parse(new JSONObject(mJSONString), null);

        } catch (JSONException e) {
            throw new MenuParseException(e);
        }
    }

    private DefaultDynamicMenu parse(final JSONObject jMenu, final DefaultDynamicMenu parent) throws JSONException {
        DefaultDynamicMenu menu = null;

        // A missing "enabled" counts as true; a disabled entry yields null, and parseChildren then
        // drops it together with its whole subtree.
        if (jMenu != null && jMenu.optBoolean("enabled", true)) {
            menu = new DefaultDynamicMenu();
            menu.type = parseType(jMenu);
            // Each two-key lookup tries the first key and falls back to the second only when the
            // first is missing or blank.
            menu.id = optString(jMenu, "id", "titleKey");
            // The value handed to newPrimitive may be a Properties of per-language variants, a
            // trimmed string, another raw JSON value, or null.
            menu.title = mDataFactory.newPrimitive(optVariantsString(jMenu, "title"));
            menu.description = mDataFactory.newPrimitive(optVariantsString(jMenu, "description"));
            menu.primaryImage = new DefaultDynamicMenu.DefaultDynamicPath(
                    optString(jMenu, "pImgLocal", "pImgkey"),
                    optString(jMenu, "pImgRemote", "pImgUrl")
            );
            menu.secondaryImage = new DefaultDynamicMenu.DefaultDynamicPath(
                    optString(jMenu, "sImgLocal", "sImgkey"),
                    optString(jMenu, "sImgRemote", "sImgUrl")
            );
            menu.provider = optString(jMenu, "provider");
            menu.uiComponent = optString(jMenu, "uiView");
            menu.params = parseParams(jMenu.opt("params"));
            menu.parent = parent;

            // The first enabled child becomes the parent's recommendation, and any later child
            // marked "default" replaces it. For items [A, B(default), C(default)], A is set first,
            // then B, then C, so C wins.
            if (parent != null && (parent.recommend == null || jMenu.optBoolean("default"))) {
                parent.recommend = menu;
            }

            // Children are parsed only after this node is fully filled in, because each child
            // links back to it and may set its recommend.
            menu.children = parseChildren(jMenu.optJSONArray("items"), menu);
        }

        return menu;
    }

    private DynamicMenu.Type parseType(final JSONObject jMenu) throws JSONException {
        final String typeCode = optString(jMenu, "type");
        DynamicMenu.Type type = null;

        if (typeCode != null) {
            HashMap<String, DynamicMenu.Type> directory = mDirectory;

            // The table is filled once from every Type value and then kept in mDirectory.
            if (directory == null) {
                HashMap<String, DynamicMenu.Type> value = new HashMap<>();
                mDirectory = directory = value;

                for (DynamicMenu.Type t: DynamicMenu.Type.values()) {
                    value.put(t.code, t);
                }
            }

            // The code is lower-cased with a fixed locale before lookup; a code with no match
            // gives a null type.
            type = directory.get(typeCode.toLowerCase(Locale.US));
        }

        return type;
    }

    private NLData parseParams(final Object jObject) throws JSONException {
        // A missing "params" gives null. Otherwise the top-level call has no root, so the
        // top-level dictionary becomes the root for every nested value.
        return jObject != null ? parseParams(jObject, null, null, null, null, mDataFactory) : null;
    }

    /**
     * Each value is stored twice: under its dotted path in the root, and under its plain key in
     * its direct parent dictionary. For {"a":{"b":1}}, the root holds "a" and "a.b", and the
     * dictionary under "a" holds "b".
     */
    static NLData parseParams(final Object jObject,
                                      final String path,
                                      final String key,
                                      final NLMutableDictionary root,
                                      final NLMutableDictionary parent,
                                      final NLDataFactory dataFactory) throws JSONException {
        final NLData data;

        if (jObject instanceof JSONObject) {
            final JSONObject jd = (JSONObject) jObject;
            final NLMutableDictionary dict = dataFactory.newDictionary();
            final NLMutableDictionary scope;

            // Only the outermost call has no root; its new dictionary becomes the scope that every
            // deeper level attaches to.
            if (root == null) {
                scope = dict;

            } else {
                scope = root;
                // The nested dictionary is attached before its own keys are walked, so its path
                // enters the root before the dotted paths of its members.
                attach(path, key, scope, parent, dict);
            }

            final Iterator<String> i = jd.keys();

            while (i.hasNext()) {
                final String k = i.next();
                // Top-level keys keep their plain name; deeper keys are prefixed with the parent
                // path and a dot.
                final String p = path != null ? path + '.' + k : k;
                parseParams(jd.get(k), p, k, scope, dict, dataFactory);
            }

            data = dict;

        } else {
            // Arrays are converted whole and are not flattened into dotted paths. A conversion
            // failure is rethrown as JSONException so that parse() reports it as
            // MenuParseException.
            if (jObject instanceof JSONArray) {
                try {
                    data = NLDataParser.newJSONInstance(dataFactory).parseData(jObject);

                } catch (NLDataParser.NLParseException e) {
                    throw new JSONException("Failed to parse array.");
                }

            } else {
                data = dataFactory.newPrimitive(jObject);
            }

            // A scalar or array passed in without a root is only returned, never stored.
            if (root != null) {
                attach(path, key, root, parent, data);
            }
        }

        return data;
    }

    /**
     * Stores one parsed value in the flat root and in its direct parent dictionary.
     */
    private static void attach(final String path,
                               final String key,
                               final NLMutableDictionary root,
                               final NLMutableDictionary parent,
                               final NLData data) {
        // The root keeps the first value stored under a dotted path.
        if (!root.contains(path)) {
            root.put(path, data);
        }

        // For a top-level key, the parent is the root and the path equals the key. A second put
        // would overwrite the first-stored value that the check above keeps.
        if (parent != root) {
            parent.put(key, data);
        }
    }

    private ArrayList<DynamicMenu> parseChildren(final JSONArray jMenuItems,
                                                 final DefaultDynamicMenu parent) throws JSONException {
        // Stays null when the array is absent or when no entry yields an enabled menu.
        ArrayList<DynamicMenu> items = null;

        if (jMenuItems != null) {
            final int count = jMenuItems.length();

            for (int i = 0; i < count; i++) {
                // optJSONObject gives null for entries that are not objects, and parse treats null
                // as absent.
                final DefaultDynamicMenu item = parse(jMenuItems.optJSONObject(i), parent);

                if (item != null) {
                    if (items == null) {
                        items = new ArrayList<>(count);
                    }

                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * An object value is read as a map of language variants, a string is trimmed, and any other
     * value passes through unchanged.
     */
    private static Object optVariantsString(final JSONObject jMenuItem, final String key) {
        final Object jValue = jMenuItem.opt(key);
        final Object value;

        if (jValue instanceof JSONObject) {
            final JSONObject jVariants = (JSONObject) jValue;
            final Iterator<?> i = jVariants.keys();
            Properties variants = null;

            while (i.hasNext()) {
                final String variantLang = (String) i.next();
                final String s = optString(jVariants, variantLang);

                if (variantLang != null && s != null) {
                    if (variants == null) {
                        variants = new Properties();
                    }

                    // Variant keys are lower-cased, and blank variant texts are skipped. If every
                    // variant is blank, the result is null rather than an empty Properties.
                    variants.put(variantLang.toLowerCase(Locale.US), s);
                }
            }

            value = variants;

        } else if (jValue instanceof String) {
            final String trimmed = ((String) jValue).trim();
            // A string that is empty after trimming becomes null.
            value = trimmed.length() == 0 ? null : trimmed;

        } else {
            // Numbers, booleans, arrays and a missing key (null) are returned as found.
            value = jValue;
        }

        return value;
    }

    private static String optString(final JSONObject jObject, final String key) {
        // org.json's optString gives an empty string for a missing key, so a missing, empty or
        // whitespace-only value all end up null.
        String value = jObject.optString(key);

        if (value != null) {
            value = value.trim();

            if (value.length() == 0) {
                value = null;
            }
        }

        return value;
    }

    /**
     * Return a trimmed string with the given <var>primaryKey</var> or <var>secondaryKey</var>,
     * or null if neither the two keys are found.
     */
    private static String optString(final JSONObject jObject,
                                    final String primaryKey,
                                    final String secondaryKey) {
        String value = optString(jObject, primaryKey);
        return value == null ? optString(jObject, secondaryKey) : value;
    }
}
