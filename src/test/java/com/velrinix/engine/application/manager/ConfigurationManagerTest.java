/*
 * Before each test, binds a new ConfigurationManager under "lib.manager.configuration" and
 * dispatches create with the Robolectric application. `load` then parses a JSON string with
 * DefaultDynamicConfigurationParser and passes the result to notifyConfigurationLoaded. After
 * that, NLConfigurations answers URL, param, enabled and format queries from the loaded
 * configuration.
 */
package com.velrinix.engine.application.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.data.DynamicConfiguration;
import com.velrinix.engine.application.data.impl.DefaultDynamicConfigurationParser;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Interface ids become URLs from the dynamic configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationManagerTest {

    /**
     * hl.service.app supplies the prefix for relative URLs; hl.feed.search uses both a call-time
     * placeholder ${q} and an option param ${pageSize}; hl.service.off is disabled.
     */
    static final String CONFIG = "{\"config\": {"
            + "\"hl.service.app\": {\"enabled\": true, \"url\": \"http://127.0.0.1:18080/api/\"},"
            + "\"hl.feed.search\": {\"enabled\": true, \"url\": \"hl.feed.search?q=${q}&ps=${pageSize}\","
            + "  \"params\": {\"pageSize\": \"15\"}},"
            + "\"hl.service.off\": {\"enabled\": false, \"url\": \"hl.service.off\"}}}";

    @Before
    public void setUp() {
        BaseManager.NLManagers.bindManager("lib.manager.configuration", new ConfigurationManager());
        BaseManager.NLManagers.dispatchCreate((Application) RuntimeEnvironment.getApplication());
    }

    static void load(String json) throws Exception {
        final DynamicConfiguration configuration =
                new DefaultDynamicConfigurationParser(json, NLConfigurations.getDataFactory()).parse();
        // Loads the configuration with null as the second argument.
        ConfigurationManager.getDefault().notifyConfigurationLoaded(configuration, null);
    }

    @Test
    public void interfaceIdBecomesUrl() throws Exception {
        load(CONFIG);

        assertEquals("http://127.0.0.1:18080/api/hl.feed.search?q=tea&ps=15",
                NLConfigurations.getUrl("hl.feed.search", NLParams.put("q", "tea")));
        assertEquals("15", NLConfigurations.getParam("hl.feed.search", "pageSize"));
        // A disabled option yields an empty string, not its "url" value.
        assertEquals("", NLConfigurations.getUrl("hl.service.off"));
        assertFalse(NLConfigurations.isEnabled("hl.service.off"));
        assertTrue(NLConfigurations.isEnabled("hl.feed.search"));
        // Given an interface id, format fills placeholders from that option's params.
        assertEquals("every 15", NLConfigurations.format("every ${pageSize}", "hl.feed.search"));
        // With no interface id, ${pageSize} is not found and becomes empty, leaving "size: ".
        assertEquals("size: ", NLConfigurations.format("size: ${pageSize}"));
    }
}
