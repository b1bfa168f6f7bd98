/*
 * Tracks whether the application has finished initializing and tells registered listeners once
 * each time that state is first reached. notifyApplicationInitialized sets the flag and dispatches
 * only when it was false, and invalidate clears it so the next notify dispatches again. The
 * listener set, the flag and the dispatch snapshot are all guarded by this object's monitor.
 */
package com.velrinix.engine.application.manager;

import android.app.Application;

import com.velrinix.engine.application.BaseManager;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ApplicationManager extends BaseManager {

    public interface OnApplicationInitializedListener {

        void onApplicationInitialized(ApplicationManager manager);
    }

    /**
     * Created on first registration. The LinkedHashSet keeps registration order for dispatch and
     * ignores a second registration of the same listener.
     */
    private Set<OnApplicationInitializedListener> mOnApplicationInitializedListeners;

    private boolean mApplicationInitialized;

    /**
     * Looks up the shared instance by its registry key and casts it.
     */
    public static ApplicationManager getDefault() {
        return (ApplicationManager) BaseManager.NLManagers.getManager("lib.manager.application");
    }

    @Override
    protected void onCreate(final Application application) {
        super.onCreate(application);
    }

    public void registerOnApplicationInitializedListener(final OnApplicationInitializedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnApplicationInitializedListeners == null) {
                    mOnApplicationInitializedListeners = new LinkedHashSet<>();
                }

                mOnApplicationInitializedListeners.add(listener);
            }
        }
    }

    public void unregisterOnApplicationInitializedListener(final OnApplicationInitializedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (mOnApplicationInitializedListeners != null) {
                    mOnApplicationInitializedListeners.remove(listener);
                }
            }
        }
    }

    public synchronized boolean isApplicationInitialized() {
        return mApplicationInitialized;
    }

    /**
     * Clears the flag without notifying anyone, so a later notifyApplicationInitialized fires the
     * listeners again.
     */
    public synchronized void invalidate() {
        mApplicationInitialized = false;
    }

    public synchronized void notifyApplicationInitialized() {
        if (!mApplicationInitialized) {
            mApplicationInitialized = true;
            // Runs while this method still holds the monitor, so listener callbacks execute under
            // the lock.
            onApplicationInitialized();
        }
    }

    protected void onApplicationInitialized() {
        final Object[] listeners;

        synchronized (this) {
            final Set<OnApplicationInitializedListener> listenerSet = mOnApplicationInitializedListeners;

            if (listenerSet != null && listenerSet.size() > 0) {
                // The listeners are copied to an array, so a listener that registers or
                // unregisters during dispatch does not change the loop in progress.
                listeners = listenerSet.toArray();

            } else {
                listeners = null;
            }
        }

        if (listeners != null) {
            for (Object listener: listeners) {
                ((OnApplicationInitializedListener) listener).onApplicationInitialized(this);
            }
        }
    }
}
