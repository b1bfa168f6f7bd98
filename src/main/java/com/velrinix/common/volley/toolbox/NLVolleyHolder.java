/*
 * Sends requests built by the subclass's newRequest, either once or repeatedly on a Handler,
 * through the shared NLVolley queue, which must be initialised first. Each request is tagged with
 * the holder, so cancel drops both the scheduled runnable and any queued or in-flight request.
 * resume and pause toggle an active flag and, through onActiveChanged, start or stop the repeating
 * runnable. The loaded flag is only stored for callers.
 */
package com.velrinix.common.volley.toolbox;

import android.os.Handler;

import com.android.volley.Request;
import com.velrinix.common.volley.NLVolley;

public abstract class NLVolleyHolder {
    private Handler mHandler;
    /**
     * A value of zero or less makes the runnable send once without rescheduling.
     */
    private long mInterval = 10 * 60 * 1000; // 10分鐘
    private boolean mActive;
    private boolean mLoaded;

    public NLVolleyHolder(Handler handler) {
        mHandler = handler;
    }

    /**
     * Handler() binds to the calling thread's Looper, so this constructor must run on a Looper
     * thread.
     */
    public NLVolleyHolder() {
        this(new Handler());
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            NLVolley.getRequestQueue().add(newRequest().setTag(NLVolleyHolder.this));
            // Rescheduling is read on each run, so cancel setting the interval to 0 also stops a
            // run in progress from posting again.
            if(mInterval > 0) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };


    public void refresh(long interval) {
        // cancel resets the interval to 0, so the new interval must be stored after it.
        cancel();
        mInterval = interval;
        mHandler.post(mRunnable);
    }

    public void execute() {
        // Also leaves the interval at 0, so a later resume(false) sends one request and does not
        // repeat.
        cancel();
        NLVolley.getRequestQueue().add(newRequest().setTag(NLVolleyHolder.this));
    }

    public void cancel() {
        mInterval = 0;
        mHandler.removeCallbacks(mRunnable);
        NLVolley.getRequestQueue().cancelAll(this);
    }

    public final NLVolleyHolder resume(boolean refresh) {
        if(!mActive) {
            mActive = true;
            onActiveChanged(true, refresh);
        }
        return this;
    }

    public final NLVolleyHolder pause() {
        if(mActive) {
            mActive = false;
            onActiveChanged(false, false);
        }
        return this;
    }

    public NLVolleyHolder setLoaded(boolean loaded) {
        mLoaded = loaded;
        return this;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * When refresh is true, the first request waits a full interval, 600000 ms by default, while
     * false sends at once. With an interval of 0, both send once immediately.
     */
    protected void onActiveChanged(boolean active, boolean refresh) {
        mHandler.removeCallbacks(mRunnable);
        if(active) {
            if(refresh) {
                mHandler.postDelayed(mRunnable, mInterval);
            } else {
                mHandler.post(mRunnable);
            }
        }
    }

    public abstract Request<?> newRequest();
}
