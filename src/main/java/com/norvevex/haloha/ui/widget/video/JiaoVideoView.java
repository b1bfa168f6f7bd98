package com.norvevex.haloha.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUserAction;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player. A VideoCallBack can be set directly or passed among the setUp
 * objects (after the title); it hears completion, the player's back button and the share button,
 * which the title bar shows while a callback is set. The static
 * autoBackWhenComplete decides whether a fullscreen or tiny player leaves that mode by itself
 * when the video ends.
 */
public class JiaoVideoView extends JZVideoPlayerStandard {

    public static boolean autoBackWhenComplete = true;

    private VideoCallBack videoCallBack;
    private ImageView shareButton;

    public JiaoVideoView(Context context) {
        super(context);
    }

    public JiaoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        shareButton = new ImageView(context);
        shareButton.setImageResource(android.R.drawable.ic_menu_share);
        shareButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        shareButton.setVisibility(GONE);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCallBack != null) {
                    videoCallBack.onShare(v);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.LEFT_OF, batteryTimeLayout.getId());
        // Against the right edge while the battery and time (fullscreen only) are hidden.
        params.alignWithParent = true;
        topContainer.addView(shareButton, params);
        shareButton.setId(generateViewId());
        ((RelativeLayout.LayoutParams) titleTextView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, shareButton.getId());
    }

    public VideoCallBack getVideoCallBack() {
        return videoCallBack;
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        this.videoCallBack = videoCallBack;
        shareButton.setVisibility(videoCallBack != null ? VISIBLE : GONE);
    }

    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        if (objects != null) {
            for (Object object : objects) {
                if (object instanceof VideoCallBack) {
                    setVideoCallBack((VideoCallBack) object);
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
