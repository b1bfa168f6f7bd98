// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers, Fabric repository only): a share
// analytics event holding its attributes; the app builds it and never logs it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareEvent {

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public ShareEvent putContentId(String contentId) {
        attributes.put("contentId", contentId);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }

    public ShareEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ShareEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    @Override
    public String toString() {
        return "ShareEvent" + attributes;
    }
}
