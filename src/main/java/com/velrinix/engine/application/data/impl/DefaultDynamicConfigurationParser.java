/*
 * Turns a JSON string into a DefaultDynamicConfiguration in one pass. parse reads the root and
 * hands each optional section to a helper, which builds DefaultGroup maps or redirect lists and
 * writes them into the configuration's package fields. parseGroups runs parseOptions once per key,
 * and parseOption builds the url and params through a data factory wrapped to stamp the option id
 * on each created datum. Every JSONException, including a missing document or an unreadable params
 * array, leaves parse as a ConfigurationParseException, and no partial result is returned. The
 * parser keeps only its two constructor arguments, so parse can be called again for a fresh
 * result.
 */
package com.velrinix.engine.application.data.impl;

import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.collection.NLDataFactory;
import com.velrinix.engine.application.collection.NLDataFactoryWrapper;
import com.velrinix.engine.application.collection.NLDataParser;
import com.velrinix.engine.application.collection.NLMutableData;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.DynamicConfiguration.DeviceRedirect;
import com.velrinix.engine.application.data.DynamicConfiguration.Group;
import com.velrinix.engine.application.data.DynamicConfiguration.Option;
import com.velrinix.engine.application.data.DynamicConfiguration.VersionRedirect;
import com.velrinix.engine.application.data.DynamicConfigurationParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Parses the JSON configuration document:
 * <pre>
 * { "config":    { "&lt;option id&gt;": {"enabled": true, "url": "...", "params": {...}}, ... },
 *   "countries": { "&lt;country&gt;":  { "&lt;option id&gt;": {...}, ... }, ... },
 *   "languages": { "&lt;language&gt;": { ... } },
 *   "platforms": { "&lt;deviceType&gt;": { ... } },
 *   "redirects": { "devices":  [ {"device": "&lt;device id&gt;", "url": "..."} ],
 *                  "versions": [ {"versionExpression": "&lt;regex on versionName&gt;", "url": "..."} ] } }
 * </pre>
 * Every part is optional. An option is enabled only by "enabled": true. Its params keep nested
 * objects, which are also reachable by their dotted path ("a.b"), as in menu params. The url and
 * params of an option get the option id as their id, so their placeholders resolve against the
 * option's own params first. Country, language and platform keys are lowercased, and dashes in
 * language keys become underscores, as the configuration manager looks them up that way. A
 * redirect without its url, device or expression is left out.
 */
public class DefaultDynamicConfigurationParser implements DynamicConfigurationParser {

    private final String mJSONString;
    private final NLDataFactory mDataFactory;

    public DefaultDynamicConfigurationParser(final String jsonString, final NLDataFactory dataFactory) {
        mJSONString = jsonString;
        mDataFactory = dataFactory;
    }

    @Override
    public DefaultDynamicConfiguration parse() throws ConfigurationParseException {
        try {
            // A null document takes the same exception path as malformed JSON, so callers see
            // ConfigurationParseException.
            if (mJSONString == null) {
                throw new JSONException("No configuration document.");
            }
            // Malformed JSON, or a root that is not an object, throws here.
            final JSONObject jRoot = new JSONObject(mJSONString);
            final DefaultDynamicConfiguration configuration = new DefaultDynamicConfiguration();
            // optJSONObject gives null for a missing section or one that is not an object, and the
            // helpers turn null into an empty group. For example, "config": [] yields an empty
            // base rather than an error.
            configuration.base = parseOptions(jRoot.optJSONObject("config"));
            configuration.countries = parseGroups(jRoot.optJSONObject("countries"), false);
            configuration.languages = parseGroups(jRoot.optJSONObject("languages"), true);
            configuration.platforms = parseGroups(jRoot.optJSONObject("platforms"), false);

            // Both lists come from the same redirects object; without it, each helper receives
            // null and returns an empty list.
            final JSONObject jRedirects = jRoot.optJSONObject("redirects");
            configuration.deviceRedirects = parseDeviceRedirects(jRedirects != null ? jRedirects.optJSONArray("devices") : null);
            configuration.versionRedirects = parseVersionRedirects(jRedirects != null ? jRedirects.optJSONArray("versions") : null);
            return configuration;

        } catch (JSONException e) {
            throw new ConfigurationParseException(e);
        }
    }

    /**
     * language adds the dash rule: " PT-br " becomes "pt_br" for languages but "pt-br" for
     * countries or platforms. Values that are not objects are skipped. Keys that normalize alike,
     * such as "EN" and "en", collide, and the one iterated later wins.
     */
    private Group<Group<Option>> parseGroups(final JSONObject jGroups, final boolean language) throws JSONException {
        final DefaultDynamicConfiguration.DefaultGroup<Group<Option>> groups = new DefaultDynamicConfiguration.DefaultGroup<>();
        if (jGroups != null) {
            final Iterator<String> keys = jGroups.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                final JSONObject jOptions = jGroups.optJSONObject(key);
                if (jOptions != null) {
                    // Locale.US keeps the result independent of the device locale; under a Turkish
                    // default, "ID" would lowercase with a dotless i.
                    String groupKey = key.trim().toLowerCase(Locale.US);
                    if (language) {
                        groupKey = groupKey.replace('-', '_');
                    }
                    groups.entries.put(groupKey, parseOptions(jOptions));
                }
            }
        }
        return groups;
    }

    /**
     * Option ids are kept exactly as written, with no trimming or case folding, unlike group keys.
     * Entries whose value is not a JSON object are skipped.
     */
    private Group<Option> parseOptions(final JSONObject jOptions) throws JSONException {
        final DefaultDynamicConfiguration.DefaultGroup<Option> options = new DefaultDynamicConfiguration.DefaultGroup<>();
        if (jOptions != null) {
            final Iterator<String> ids = jOptions.keys();
            while (ids.hasNext()) {
                final String id = ids.next();
                final JSONObject jOption = jOptions.optJSONObject(id);
                if (jOption != null) {
                    options.entries.put(id, parseOption(id, jOption));
                }
            }
        }
        return options;
    }

    /**
     * A new wrapper is made per option so the id captured by onDataCreated belongs to this option;
     * one shared wrapper would tag data with another option's id.
     */
    private Option parseOption(final String id, final JSONObject jOption) throws JSONException {
        // Everything created for this option carries its id.
        final NLDataFactory dataFactory = new NLDataFactoryWrapper(mDataFactory) {
            @Override
            protected void onDataCreated(NLMutableData data) {
                data.setId(id);
            }
        };

        final DefaultDynamicConfiguration.DefaultOption option = new DefaultDynamicConfiguration.DefaultOption();
        // optBoolean also accepts the string "true"; a missing key or any other value gives false.
        option.enabled = jOption.optBoolean("enabled", false);

        final Object jUrl = jOption.opt("url");
        // JSONObject.NULL is the library's marker for a JSON null, distinct from the Java null
        // returned for a missing key; both leave url null.
        if (jUrl != null && jUrl != JSONObject.NULL) {
            option.url = dataFactory.newPrimitive(jUrl);
        }

        final Object jParams = jOption.opt("params");
        // Objects reuse the menu parser's params routine, with null for its four other arguments,
        // and arrays go to the generic JSON data parser. Any other type, such as a string, leaves
        // params null.
        if (jParams instanceof JSONObject) {
            option.params = DefaultDynamicMenuParser.parseParams(jParams, null, null, null, null, dataFactory);
        } else if (jParams instanceof JSONArray) {
            try {
                option.params = NLDataParser.newJSONInstance(dataFactory).parseData(jParams);
            } catch (NLDataParser.NLParseException e) {
                // Only the option id reaches the caller; the parse exception is not attached as a
                // cause.
                throw new JSONException("Failed to parse the params of " + id + ".");
            }
        }
        return option;
    }

    /**
     * Entries that are not objects, or that lack a non-blank device or url, are dropped without
     * error, and the array order is kept.
     */
    private static List<DeviceRedirect> parseDeviceRedirects(final JSONArray jRedirects) {
        final List<DeviceRedirect> redirects = new ArrayList<>();
        if (jRedirects != null) {
            for (int i = 0; i < jRedirects.length(); i++) {
                final JSONObject jRedirect = jRedirects.optJSONObject(i);
                if (jRedirect != null) {
                    final DefaultDynamicConfiguration.DefaultDeviceRedirect redirect = new DefaultDynamicConfiguration.DefaultDeviceRedirect();
                    redirect.device = optString(jRedirect, "device");
                    redirect.url = optString(jRedirect, "url");
                    if (redirect.device != null && redirect.url != null) {
                        redirects.add(redirect);
                    }
                }
            }
        }
        return redirects;
    }

    private static List<VersionRedirect> parseVersionRedirects(final JSONArray jRedirects) {
        final List<VersionRedirect> redirects = new ArrayList<>();
        if (jRedirects != null) {
            for (int i = 0; i < jRedirects.length(); i++) {
                final JSONObject jRedirect = jRedirects.optJSONObject(i);
                if (jRedirect != null) {
                    final DefaultDynamicConfiguration.DefaultVersionRedirect redirect = new DefaultDynamicConfiguration.DefaultVersionRedirect();
                    // {"versionExpression": "  ", "url": "x"} is dropped, because optString turns
                    // the blank expression into null. The expression is stored as text and not
                    // compiled, so an invalid pattern passes parsing.
                    redirect.versionExpression = optString(jRedirect, "versionExpression");
                    redirect.url = optString(jRedirect, "url");
                    if (redirect.versionExpression != null && redirect.url != null) {
                        redirects.add(redirect);
                    }
                }
            }
        }
        return redirects;
    }

    /**
     * Trimmed, with a missing or blank value as null.
     */
    private static String optString(final JSONObject jObject, final String key) {
        // isNull is true both for a missing key and for a JSON null, and both end as null. A
        // number is kept as its text, so 12 becomes "12".
        final String value = jObject.isNull(key) ? "" : jObject.optString(key).trim();
        return value.length() == 0 ? null : value;
    }
}
