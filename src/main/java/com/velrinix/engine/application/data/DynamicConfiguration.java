package com.velrinix.engine.application.data;

import com.velrinix.engine.application.collection.NLData;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The configuration the app downloads: the base options by id, option groups by country, by
 * language and by platform, and redirects to another configuration for given devices or app
 * versions.
 */
public interface DynamicConfiguration extends Serializable {

    interface Group<T> extends Serializable {

        T get(String key);

        Set<String> keySet();

        boolean containsKey(String key);
    }

    interface Option extends Serializable {

        boolean isEnabled();

        NLData getUrl();

        NLData getParams();
    }

    /**
     * Option groups by testing group and then by the testing chosen in it.
     */
    interface Testings extends Serializable {

        Group<Group<Option>> get(String key);
    }

    interface Redirect extends Serializable {

        String getUrl();
    }

    interface DeviceRedirect extends Redirect {

        String getDevice();
    }

    interface VersionRedirect extends Redirect {

        /**
         * A regular expression the whole app versionName must match.
         */
        String getVersionExpression();
    }

    Group<Option> getBase();

    Group<Group<Option>> getCountries();

    Group<Group<Option>> getLanguages();

    Group<Group<Option>> getPlatforms();

    List<DeviceRedirect> getDeviceRedirects();

    List<VersionRedirect> getVersionRedirects();
}
