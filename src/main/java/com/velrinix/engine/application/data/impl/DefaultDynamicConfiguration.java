/*
 * Holds a parsed configuration as plain fields that the parser in the same package writes directly
 * and the interface getters hand out unchanged. Options sit in a base group and in three groups
 * keyed by country, language and platform; each of those keys maps to its own option group. Device
 * and version redirects are kept as lists in parse order. Every lookup is a plain map read, with
 * no fallback from one level to another.
 */
package com.velrinix.engine.application.data.impl;

import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.data.DynamicConfiguration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * A DynamicConfiguration as DefaultDynamicConfigurationParser fills it. It is stored with Java
 * serialization, so every part is Serializable.
 */
public class DefaultDynamicConfiguration implements DynamicConfiguration {

    private static final long serialVersionUID = 5140360255151960744L;

    public static class DefaultGroup<T> implements Group<T> {

        private static final long serialVersionUID = -8232829418520937093L;

        /**
         * Insertion order is kept, so keySet lists keys in the order the parser added them. A key
         * put twice keeps its first position and takes the later value.
         */
        final LinkedHashMap<String, T> entries = new LinkedHashMap<>();

        @Override
        public T get(String key) {
            return entries.get(key);
        }

        @Override
        public Set<String> keySet() {
            // A read-only view of the live key set: callers see later puts but cannot remove keys
            // through it.
            return Collections.unmodifiableSet(entries.keySet());
        }

        @Override
        public boolean containsKey(String key) {
            return entries.containsKey(key);
        }
    }

    public static class DefaultOption implements Option {

        private static final long serialVersionUID = 2469290470066305290L;

        boolean enabled;
        /**
         * Left null when the document gave no url or gave it as JSON null.
         */
        NLData url;
        /**
         * Null unless the document's params were a JSON object or array.
         */
        NLData params;

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public NLData getUrl() {
            return url;
        }

        @Override
        public NLData getParams() {
            return params;
        }
    }

    public static class DefaultDeviceRedirect implements DeviceRedirect {

        private static final long serialVersionUID = -6040811372526357339L;

        String device;
        String url;

        @Override
        public String getDevice() {
            return device;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    public static class DefaultVersionRedirect implements VersionRedirect {

        private static final long serialVersionUID = 3177010574442519604L;

        String versionExpression;
        String url;

        @Override
        public String getVersionExpression() {
            return versionExpression;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    /**
     * Null only on an instance not filled by the parser. parse sets all six fields, using empty
     * groups or lists when the document lacks that part.
     */
    Group<Option> base;
    Group<Group<Option>> countries;
    Group<Group<Option>> languages;
    Group<Group<Option>> platforms;
    List<DeviceRedirect> deviceRedirects;
    List<VersionRedirect> versionRedirects;

    @Override
    public Group<Option> getBase() {
        return base;
    }

    @Override
    public Group<Group<Option>> getCountries() {
        return countries;
    }

    @Override
    public Group<Group<Option>> getLanguages() {
        return languages;
    }

    @Override
    public Group<Group<Option>> getPlatforms() {
        return platforms;
    }

    @Override
    public List<DeviceRedirect> getDeviceRedirects() {
        return deviceRedirects;
    }

    @Override
    public List<VersionRedirect> getVersionRedirects() {
        return versionRedirects;
    }
}
