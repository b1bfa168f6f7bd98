package com.norvevex.haloha.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.velrinix.engine.application.manager.ConfigurationManager;

/**
 * Countdown on the "get code" button: while it runs the button is disabled and shows the seconds
 * left; when it ends or is reset the button is enabled again with its label.
 */
public class TimeCountUtil extends CountDownTimer {

    private final TextView mButton;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, TextView button) {
        super(millisInFuture, countDownInterval);
        mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        mButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mButton.setEnabled(true);
        mButton.setText(ConfigurationManager.NLConfigurations.NLLocalization.getString("hl.ui.getcode"));
    }

    /**
     * Stops the countdown and makes the button usable at once.
     */
    public void reset() {
        cancel();
        onFinish();
    }
}
