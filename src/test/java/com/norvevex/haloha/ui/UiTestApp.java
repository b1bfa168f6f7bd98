package com.norvevex.haloha.ui;

import com.norvevex.haloha.application.HLApplication;

/**
 * The app as the screens' tests run it: Fresco's native loader reads the native library folder,
 * which Robolectric leaves unset.
 */
public class UiTestApp extends HLApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
