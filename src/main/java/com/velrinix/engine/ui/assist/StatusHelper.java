package com.velrinix.engine.ui.assist;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the lifecycle step of an activity or fragment: 0 destroyed (also before creation),
 * 1 created or stopped, 2 started or paused, 3 resumed. The queries compare against these steps.
 */
public class StatusHelper {

    private int mStatus;
    private final SparseArray<List<Runnable>> mPending = new SparseArray<>();

    public void onStatusChanged(int status) {
        mStatus = status;
        if (status <= 0) {
            mPending.clear();
            return;
        }
        for (int i = 0; i < mPending.size(); ) {
            final int waitedStatus = mPending.keyAt(i);
            if (waitedStatus <= status) {
                final List<Runnable> runnables = mPending.valueAt(i);
                mPending.removeAt(i);
                for (Runnable runnable : runnables) {
                    runnable.run();
                }
            } else {
                i++;
            }
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isStarted() {
        return mStatus >= 2;
    }

    public boolean isResumed() {
        return mStatus >= 3;
    }

    public boolean isPaused() {
        return mStatus < 3;
    }

    public boolean isStopped() {
        return mStatus < 2;
    }

    public boolean isDestroyed() {
        return mStatus <= 0;
    }

    /**
     * Runs the runnable now if the status has reached the given step, else when it does. Runnables
     * still waiting are dropped on destroy.
     */
    public void runOnResumedStatus(int status, Runnable runnable) {
        if (mStatus >= status) {
            runnable.run();
            return;
        }
        List<Runnable> runnables = mPending.get(status);
        if (runnables == null) {
            runnables = new ArrayList<>(1);
            mPending.put(status, runnables);
        }
        runnables.add(runnable);
    }
}
