/*
 * Callbacks a video view reports to its host: playback end, back press, share.
 */
package com.norvevex.haloha.ui.widget.video;

import android.view.View;

public interface VideoCallBack {

    void onComplete();

    void onBackPress();

    void onShare(View view);
}
