/*
 * A list fragment that forwards each lifecycle event to a BaseFragmentDelegate after calling
 * super, and answers every BaseFragmentAware query by delegating too. The delegate tracks
 * lifecycle status and owns the TaskContext that BaseTask instances run on, so that work pauses,
 * resumes and ends with the fragment. Orientation reports come back from the delegate through
 * onOrientationChanged.
 */
package com.velrinix.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;

public class BaseListFragment extends ListFragment implements BaseFragmentAware, BaseFragmentDelegate.BaseFragmentDelegateCallbacks {

    /**
     * Created during field initialization with this as both the fragment to inspect and the
     * orientation listener; the delegate's constructor only stores these references.
     */
    private BaseFragmentDelegate mDelegate = new BaseFragmentDelegate(this, this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mDelegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status becomes 1 and the delegate's TaskContext is created.
        this.mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first onOrientationChanged call, using the current resource orientation.
        this.mDelegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mDelegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status becomes 3 and the task context resumes.
        this.mDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded to onOrientationChanged only if the orientation changed since the last report.
        this.mDelegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Status drops back to 2 and the task context pauses.
        this.mDelegate.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mDelegate.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.mDelegate.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mDelegate.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mDelegate.onDetach();
    }

    @Override
    public boolean onBackPressed() {
        // Always false, because the delegate never consumes the press.
        return this.mDelegate.onBackPressed();
    }

    @Override
    public <T> T getFragmentCallback(Class<T> tClass) {
        // Returns this fragment cast to tClass when it is an instance of that type, and null
        // otherwise.
        return this.mDelegate.getFragmentCallback(tClass);
    }

    @Override
    public int getFragmentStatus() {
        return this.mDelegate.getFragmentStatus();
    }

    @Override
    public boolean isFragmentStarted() {
        return this.mDelegate.isFragmentStarted();
    }

    @Override
    public boolean isFragmentResumed() {
        return this.mDelegate.isFragmentResumed();
    }

    @Override
    public boolean isFragmentPaused() {
        return this.mDelegate.isFragmentPaused();
    }

    @Override
    public boolean isFragmentStopped() {
        return this.mDelegate.isFragmentStopped();
    }

    @Override
    public boolean isFragmentDestroyed() {
        return this.mDelegate.isFragmentDestroyed();
    }

    @Override
    public void runOnResumedStatus(int status, Runnable runnable) {
        this.mDelegate.runOnResumedStatus(status, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return this.mDelegate.getTaskContext();
    }

    /**
     * Does nothing by default; an override can check isConfigChanged to tell the initial report
     * apart from a later change.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean isConfigChanged) {

    }

    protected abstract class BaseTask<Result> extends Task<Result> {

        public BaseTask() {
            // Binds the task to this fragment's delegate context, which is destroyed in onDestroy.
            this(BaseListFragment.this.getTaskContext());
        }

        public BaseTask(TaskContext context) {
            super(context);
        }
    }
}
