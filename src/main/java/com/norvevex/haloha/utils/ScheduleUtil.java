/*
 * Runs a task on the creating thread's Looper after a fixed delay: start cancels anything pending
 * and posts the runnable once after countDownInterval milliseconds, while any message delivered to
 * the handler posts it again.
 */
package com.norvevex.haloha.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 循环计时器
 *
 */
public class ScheduleUtil {

    private final int countDownInterval;
    private final Runnable runnable;
    private Handler handler;

    public ScheduleUtil(final int countDownInterval, Runnable runnable) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handler.postDelayed(runnable, countDownInterval);
            }
        };
        this.countDownInterval = countDownInterval;
        this.runnable = runnable;
    }

    public void start() {
        stop();
        handler.postDelayed(runnable, countDownInterval);
    }

    /**
     * Clears every pending callback and message and drops the handler, so the instance cannot be
     * started again afterwards.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
