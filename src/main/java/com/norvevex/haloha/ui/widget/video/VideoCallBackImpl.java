/*
 * No-op VideoCallBack, so callers override only the events they need.
 */
package com.norvevex.haloha.ui.widget.video;

import android.view.View;

public class VideoCallBackImpl implements VideoCallBack{
    @Override
    public void onComplete() {

    }

    @Override
    public void onBackPress() {

    }

    @Override
    public void onShare(View view) {

    }
}
