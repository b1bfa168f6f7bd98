/*
 * Holds the shared fragment behavior that BaseDialogFragment and BaseListFragment forward to. That
 * behavior is lifecycle status kept in a StatusHelper, one TaskContext per delegate, and
 * orientation reporting. Each lifecycle method maps to a status value: onCreate and onStop set 1,
 * onStart and onPause set 2, onResume sets 3, and onDestroy sets 0. The TaskContext is created in
 * onCreate, resumed in onResume and when the fragment is shown, paused in onPause and when it is
 * hidden, and destroyed in onDestroy.
 */
package com.velrinix.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velrinix.engine.ui.assist.StatusHelper;
import com.velrinix.toolkit.assist.task.TaskContext;

public class BaseFragmentDelegate implements BaseFragmentAware {
    protected final Fragment mFragment;
    private final BaseFragmentDelegateCallbacks mCallbacks;
    private final StatusHelper mStatusHelper;
    private final TaskContext mTaskContext;
    /**
     * The last orientation passed on; it stays 0 until onActivityCreated reports the first one.
     */
    private int mOrientation;

    public BaseFragmentDelegate(Fragment fragment, BaseFragmentDelegateCallbacks callbacks) {
        this.mFragment = fragment;
        this.mCallbacks = callbacks;
        this.mStatusHelper = new StatusHelper();
        // The context is built once and is final, so after onDestroy destroys it, the delegate has
        // no other context to hand out.
        this.mTaskContext = new TaskContext();
    }

    public void onAttach(Activity activity) {

    }

    public void onCreate(Bundle savedInstanceState) {
        this.mStatusHelper.onStatusChanged(1);
        this.mTaskContext.create();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // isConfigChanged is false here, so this first report is always forwarded, even when it
        // equals mOrientation.
        this.onOrientationChanged(this.mFragment.getResources().getConfiguration().orientation, false);
    }

    public void onStart() {
        this.mStatusHelper.onStatusChanged(2);
    }

    public void onResume() {
        this.mStatusHelper.onStatusChanged(3);
        this.mTaskContext.resume();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        this.onOrientationChanged(newConfig.orientation, true);
    }

    public void onHiddenChanged(boolean hidden) {
        // Only the task context reacts to hiding; the status helper keeps its current value.
        if (hidden) {
            this.mTaskContext.pause();
        } else {
            this.mTaskContext.resume();
        }
    }

    public void onPause() {
        this.mStatusHelper.onStatusChanged(2);
        this.mTaskContext.pause();
    }

    public void onStop() {
        this.mStatusHelper.onStatusChanged(1);
    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onDestroyView() {

    }

    public void onDestroy() {
        this.mStatusHelper.onStatusChanged(0);
        this.mTaskContext.destroy();
    }

    public void onDetach() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public <T> T getFragmentCallback(Class<T> tClass) {
        // Returns the fragment itself when its runtime class is tClass or a subtype of it. For
        // example, a fragment class that also implements Runnable returns itself for
        // Runnable.class and null for String.class.
        return tClass.isAssignableFrom(this.mFragment.getClass()) ? (T) this.mFragment : null;
    }

    @Override
    public int getFragmentStatus() {
        return this.mStatusHelper.getStatus();
    }

    @Override
    public boolean isFragmentStarted() {
        return this.mStatusHelper.isStarted();
    }

    @Override
    public boolean isFragmentResumed() {
        return this.mStatusHelper.isResumed();
    }

    @Override
    public boolean isFragmentPaused() {
        return this.mStatusHelper.isPaused();
    }

    @Override
    public boolean isFragmentStopped() {
        return this.mStatusHelper.isStopped();
    }

    @Override
    public boolean isFragmentDestroyed() {
        return this.mStatusHelper.isDestroyed();
    }

    @Override
    public void runOnResumedStatus(int status, Runnable runnable) {
        this.mStatusHelper.runOnResumedStatus(status, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return this.mTaskContext;
    }
    protected void onOrientationChanged(int orientation, boolean isConfigChanged) {
        // For example, with mOrientation at 1, a configuration change reporting 1 returns early,
        // while one reporting 2 stores 2 and forwards it.
        if (isConfigChanged && (this.mOrientation == orientation)) {
            return;
        }
        this.mOrientation = orientation;
        if (this.mCallbacks != null) {
            this.mCallbacks.onOrientationChanged(orientation, isConfigChanged);
        }
    }
    public interface BaseFragmentDelegateCallbacks {
        void onOrientationChanged(int orientation, boolean isConfigChanged);
    }
}
