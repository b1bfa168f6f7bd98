/*
 * Binds a ConfigurationManager, stores a per-run key as the custom param nmcDecryptKey, and checks
 * smartDecrypt on plain JSON and on AESUtils-encrypted, Base64-encoded JSON.
 */
package com.velrinix.toolkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;
import com.velrinix.engine.application.manager.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A protected configuration is decrypted with the nmcDecryptKey param, a plain one is
 * left alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigDecryptUtilTest {

    @Test
    public void plainLeftAloneEncryptedDecrypted() throws Exception {
        BaseManager.NLManagers.bindManager("lib.manager.configuration", new ConfigurationManager());
        BaseManager.NLManagers.dispatchCreate((Application) RuntimeEnvironment.getApplication());
        // nanoTime makes the key differ on each run.
        final String key = "test-key-" + System.nanoTime();
        ConfigurationManager.NLConfigurations.putCustomParam("nmcDecryptKey", key);

        final String json = "{\"config\": {\"hl.app.settings\": {\"enabled\": true}}}";
        // assertSame: plain JSON comes back as the same String instance, not an equal copy.
        assertSame(json, ConfigDecryptUtil.smartDecrypt(json));

        // Base64.DEFAULT wraps lines, so smartDecrypt must accept line breaks in its input.
        final String encrypted = android.util.Base64.encodeToString(AESUtils.encrypt(json, key), android.util.Base64.DEFAULT);
        assertEquals(json, ConfigDecryptUtil.smartDecrypt(encrypted));
    }
}
