package com.alvotra.android;

import android.net.Uri;

/**
 * Receives the deep link that the collector returns with an accepted event.
 */
public interface AlvoTraAttributionListener {
    void onAttributionListener(Uri deepLink);
}
