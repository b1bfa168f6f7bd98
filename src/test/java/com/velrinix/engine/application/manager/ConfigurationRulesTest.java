/*
 * Loads one configuration with base "config" options, a "countries" group for CN, a "languages"
 * group for en and a "redirects" section, after setting the manager's language to en-GB. The tests
 * check four things. First, the order in which groups answer getUrl: country, then language, then
 * base, skipping disabled options. Second, top-level and dotted nested params. Third,
 * ConfigurationRedirect choosing a device match before a version match. Fourth, that a
 * DynamicConfiguration restored by Java serialization still resolves country options.
 */
package com.velrinix.engine.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.collection.NLData;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.impl.DefaultDynamicConfigurationParser;
import com.velrinix.engine.application.manager.ConfigurationManager.ConfigurationRedirect;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The rules getUrl, getParam and the launch's redirects rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationRulesTest {

    /**
     * In the Java source, "1\\\\.2\\\\..*" becomes the JSON string "1\\.2\\..*", which is the
     * regex 1\.2\..* with literal dots; "version" is the string "0001", so leading zeros are kept.
     */
    private static final String CONFIG = "{"
            + "\"config\": {"
            + "  \"hl.service.app\": {\"enabled\": true, \"url\": \"http://h/api/\"},"
            + "  \"hl.app.settings\": {\"enabled\": true, \"params\": {\"version\": \"0001\", \"host\": \"http://g\"}},"
            + "  \"hl.app.greeting\": {\"enabled\": true, \"params\": {\"localserver\": {\"enabled\": true, \"forceUpgrade\": false}}},"
            + "  \"hl.feed.a\": {\"enabled\": true, \"url\": \"base\"},"
            + "  \"hl.feed.b\": {\"enabled\": true, \"url\": \"${host}/b?x=${x}&u=${unknown}\"}},"
            + "\"countries\": {\"CN\": {"
            + "  \"hl.feed.a\": {\"enabled\": true, \"url\": \"http://country/a\"},"
            + "  \"hl.feed.b\": {\"enabled\": false, \"url\": \"http://country/b\"}}},"
            + "\"languages\": {\"en\": {\"hl.feed.a\": {\"enabled\": true, \"url\": \"http://language/a\"}}},"
            + "\"redirects\": {"
            + "  \"devices\": [{\"device\": \"dev-1\", \"url\": \"http://r/dev\"}],"
            + "  \"versions\": [{\"versionExpression\": \"1\\\\.2\\\\..*\", \"url\": \"http://r/v12\"}]}}";

    private DynamicConfiguration mConfiguration;

    @Before
    public void setUp() throws Exception {
        BaseManager.NLManagers.bindManager("lib.manager.configuration", new ConfigurationManager());
        BaseManager.NLManagers.dispatchCreate((Application) RuntimeEnvironment.getApplication());
        ConfigurationManager.getDefault().setLanguage("en-GB");
        mConfiguration = new DefaultDynamicConfigurationParser(CONFIG, NLConfigurations.getDataFactory()).parse();
        ConfigurationManager.getDefault().notifyConfigurationLoaded(mConfiguration, null);
    }

    @Test
    public void groupsAreSearchedCountryLanguageBaseSkippingDisabled() {
        // No country given, so the en group's URL wins over the base "base".
        assertEquals("http://language/a", NLConfigurations.getUrl("hl.feed.a"));
        assertEquals("http://country/a", NLConfigurations.getUrl("hl.feed.a", NLParams.setCountry("cn")));
        // disabled in the country group: the base option answers
        assertEquals("http://g/b?x=1&u=", NLConfigurations.getUrl("hl.feed.b", NLParams.setCountry("cn").put("x", 1)));
    }

    @Test
    public void paramsAndNestedParams() {
        // The one-argument getParam finds "version" among hl.app.settings' params.
        assertEquals("0001", NLConfigurations.getParam("version"));
        // A dotted path walks into the nested object, and the boolean comes back as the string
        // "true".
        assertEquals("true", NLConfigurations.getParam("hl.app.greeting", "localserver.enabled"));
        final NLData localServer = NLConfigurations.getData("hl.app.greeting", "localserver");
        // Each default is the opposite of the stored value, so passing proves the value was read
        // and not defaulted.
        assertTrue(localServer.get("enabled").booleanValue(false));
        assertFalse(localServer.get("forceUpgrade").booleanValue(true));
        // A missing nested key gives the shared NLData.UNDEFINED object, not null.
        assertSame(NLData.UNDEFINED, NLConfigurations.getData("hl.app.greeting", "brand"));
        // A param the option does not define gives null.
        assertNull(NLConfigurations.getParam("hl.feed.a", "pageSize"));
    }

    @Test
    public void redirectsByDeviceThenVersion() {
        ConfigurationRedirect redirect = new ConfigurationRedirect("http://feed")
                .setDeviceId("dev-1").setApplicationVersionName("1.2.7").setConfiguration(mConfiguration);
        // computeRedirect must run before getConfigurationFeed reflects any redirect.
        redirect.computeRedirect();
        // dev-1 matches a device entry, which wins even though version 1.2.7 also matches the
        // version rule.
        assertEquals("http://r/dev", redirect.getConfigurationFeed());

        redirect = new ConfigurationRedirect("http://feed")
                .setDeviceId("dev-2").setApplicationVersionName("1.2.7").setConfiguration(mConfiguration);
        redirect.computeRedirect();
        // dev-2 has no device entry, so the version rule 1\.2\..* matches "1.2.7".
        assertEquals("http://r/v12", redirect.getConfigurationFeed());

        redirect = new ConfigurationRedirect("http://feed")
                .setDeviceId("dev-2").setApplicationVersionName("11.2.7").setConfiguration(mConfiguration);
        redirect.computeRedirect();
        // For "11.2.7" the test only checks that the computation completed, not which feed was
        // chosen.
        assertTrue(redirect.isCompleted());
    }

    @Test
    public void storedConfigurationStillResolves() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip; it requires the configuration and everything it holds to
        // be Serializable.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(mConfiguration);
        }
        final DynamicConfiguration restored;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            restored = (DynamicConfiguration) in.readObject();
        }
        ConfigurationManager.getDefault().notifyConfigurationLoaded(restored, null);

        // The country group survived the round trip and still wins for "cn".
        assertEquals("http://country/a", NLConfigurations.getUrl("hl.feed.a", NLParams.setCountry("cn")));
    }
}
