/*
 * Turns per-activity lifecycle callbacks into app-wide UI events. It counts the activities created
 * and started inside one ActivityLifecycleCallbacks registered on the Application. Each
 * registration has its own counters, so two registrations count independently.
 */
package com.velrinix.engine.application.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Folds the callbacks of every activity into three events of the app's UI as a whole: started
 * when the first activity starts, stopped when the last started one stops, destroyed when the
 * last created one is destroyed.
 */
public class ApplicationCompat {

    private ApplicationCompat() {
    }

    public interface ApplicationUILifecycleCallbacks {

        void onApplicationUIStarted(Activity activity);

        void onApplicationUIStopped(Activity activity);

        void onApplicationUIDestroyed(Activity activity);
    }

    public static void registerActivityLifecycleCallbacks(Application application,
            final ApplicationUILifecycleCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Activities created and not yet destroyed, and activities started and not yet
            // stopped. Both start at zero when registered, so activities already alive then are
            // not counted.
            private int mCreated;
            private int mStarted;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCreated++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the move from 0 to 1 fires.
                // For example, A starts (fires), then B starts (1 to 2, silent).
                if (mStarted++ == 0) {
                    callbacks.onApplicationUIStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps a stop with no matching start from going below zero. Only the
                // move from 1 to 0 fires, with the activity that stopped last; for example, after
                // A and B start, A's stop gives 1 and B's gives 0 and fires.
                if (mStarted > 0 && --mStarted == 0) {
                    callbacks.onApplicationUIStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The same guard and 1-to-0 rule apply to created activities, so the destroyed
                // event comes with the last one destroyed.
                if (mCreated > 0 && --mCreated == 0) {
                    callbacks.onApplicationUIDestroyed(activity);
                }
            }
        });
    }
}
