package com.norvevex.haloha.assist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Decides what a link tapped in an in-app web page does: web links load in the same WebView,
 * links of any other scheme (mailto:, tel:, market:, app links) go to the app that handles them.
 */
public class WebviewHelper {

    /**
     * Always handles the URL itself and returns true. mediaItem is the item the page belongs to,
     * if any; plain links do not need it. Throws ActivityNotFoundException when no app takes a
     * non-web link.
     */
    public boolean handleUrl(WebView webView, String url, Activity activity, Object mediaItem) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            webView.loadUrl(url);
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        return true;
    }
}
