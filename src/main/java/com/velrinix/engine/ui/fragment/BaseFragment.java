/*
 * BaseFragment pairs each overridden lifecycle callback with a call to a BaseFragmentDelegate, and
 * answers back presses, callback lookups, status queries and the task context from that delegate.
 * Around this it adds requireView, a reused Toast for messages, empty hooks for subclasses, and
 * BaseTask, a Task bound to the fragment's task context.
 */
package com.velrinix.engine.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;

@SuppressWarnings("unused")
public class BaseFragment extends Fragment implements BaseFragmentAware, BaseFragmentDelegate.BaseFragmentDelegateCallbacks {
    /**
     * Created at field initialization, before any lifecycle callback runs, and given this fragment
     * twice: once as the fragment and once as the BaseFragmentDelegateCallbacks receiver.
     */
    private BaseFragmentDelegate mDelegate = new BaseFragmentDelegate(this, this);

    @Override
    public void onAttach(Activity activity) {
        // Each callback calls super first and the delegate second, from onAttach through onDetach.
        // The delegate therefore acts after Fragment's own handling, and a new override should
        // keep that order.
        super.onAttach(activity);
        this.mDelegate.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        this.mDelegate.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // Fragment itself has no such callback, so there is no super call and the answer comes
        // only from the delegate.
        return this.mDelegate.onBackPressed();
    }

    @Override
    public <T> T getFragmentCallback(Class<T> tClass) {
        return this.mDelegate.getFragmentCallback(tClass);
    }

    /**
     * The status queries below all come from the delegate, which receives every lifecycle step
     * above.
     */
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
        // This defers the runnable until the delegate's status reaches the given step.
        this.mDelegate.runOnResumedStatus(status, runnable);
    }

    @Override
    public TaskContext getTaskContext() {
        return this.mDelegate.getTaskContext();
    }

    /**
     * The fragment's view, for callers that need it to exist.
     *
     * @throws IllegalStateException before onCreateView or after onDestroyView
     */
    public final View requireView() {
        // getView() is null before onCreateView returns a view and after onDestroyView, which is
        // the case this check turns into an exception.
        final View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    private Toast mToast;

    /**
     * Shows the message in a Toast. One Toast is reused, so a new message replaces the text of
     * the one still shown. Nothing is shown once the fragment is detached.
     */
    public void showMessage(String message) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        // The first call builds the Toast on the application context, so the cached Toast does not
        // hold the fragment's activity. Later calls only swap the text and show it again.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Receives a picked and cropped avatar; empty here, for subclasses.
     */
    protected void onAvatarGeted(Bitmap bitmap, Uri uri) {
    }

    /**
     * Empty here, so a subclass overrides only the orientation handling it needs.
     */
    @Override
    public void onOrientationChanged(int orientation, boolean isConfigChanged) {

    }

    protected abstract class BaseTask<Result> extends Task<Result> {

        /**
         * The context is read from the delegate when the task is constructed. Through it,
         * execute() does nothing once that context is destroyed, and results wait while it is
         * paused.
         */
        public BaseTask() {
            this(BaseFragment.this.getTaskContext());
        }

        public BaseTask(TaskContext context) {
            super(context);
        }
    }
}
