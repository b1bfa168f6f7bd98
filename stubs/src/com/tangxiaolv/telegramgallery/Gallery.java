// Stand-in for a fork of TelegramGallery (com.library.tangxiaolv:telegramgallery 1.0.x, JCenter only, not on
// Maven Central): the library's entry point; init() keeps the application context the album loader reads the
// device's media with.
package com.tangxiaolv.telegramgallery;

import android.app.Application;
import android.content.Context;

public class Gallery {

    static volatile Context applicationContext;

    public static void init(Application application) {
        applicationContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return applicationContext;
    }
}
