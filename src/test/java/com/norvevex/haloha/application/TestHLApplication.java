package com.norvevex.haloha.application;

import com.facebook.soloader.SoLoader;

/**
 * What the host must do before the app's own Application runs on the JVM: Robolectric picks this class up by its
 * name ("Test" + the manifest's application class) and Fresco's SoLoader must not look for Android .so files.
 */
public class TestHLApplication extends HLApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
