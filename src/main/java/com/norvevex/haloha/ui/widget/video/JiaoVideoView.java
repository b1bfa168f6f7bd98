package com.norvevex.haloha.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player. A VideoCallBack can be set directly or passed among the setUp
 * objects (after the title); it hears completion and the player's back button. The static
 * autoBackWhenComplete decides whether a fullscreen or tiny player leaves that mode by itself
 * when the video ends.
 */
public class JiaoVideoView extends JZVideoPlayerStandard {

    public static boolean autoBackWhenComplete = true;

    private VideoCallBack videoCallBack;

    public JiaoVideoView(Context context) {
        super(context);
    }

    public JiaoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCallBack getVideoCallBack() {
        return videoCallBack;
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        if (objects != null) {
            for (Object object : objects) {
                if (object instanceof VideoCallBack) {
                    videoCallBack = (VideoCallBack) object;
                }
            }
        }
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backButton && videoCallBack != null) {
            videoCallBack.onBackPress();
        }
    }

    @Override
    public void onAutoCompletion() {
        if (autoBackWhenComplete) {
            super.onAutoCompletion();
        } else {
            // The player's own completion steps, without leaving fullscreen or tiny mode.
            onEvent(JZUserAction.ON_AUTO_COMPLETE);
            dismissVolumeDialog();
            dismissProgressDialog();
            dismissBrightnessDialog();
            onStateAutoComplete();
            JZMediaManager.instance().releaseMediaPlayer();
            JZUtils.saveProgress(getContext(), JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex), 0);
            cancelDismissControlViewTimer();
        }
        if (videoCallBack != null) {
            videoCallBack.onComplete();
        }
    }
}
