/*
 * Settings screen contract: displays fetched push tags and supplies the user and app tags to send.
 */
package com.norvevex.haloha.presenter;

import com.norvevex.haloha.presenter.base.IView;

public interface SettingView extends IView {
    String RECOMMEND_TAG = "recommended";
    String RECOMMEND_TAG_UNCHECKED = "-" + RECOMMEND_TAG;
    void onResponse(String tags);
    String getuTags();

    String getaTags();
}
