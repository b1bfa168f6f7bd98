/*
 * Lets callers ask a fragment for its lifecycle status, its TaskContext, back-press handling, or
 * the fragment itself cast to a callback interface it implements.
 */
package com.velrinix.engine.ui.fragment;

import com.velrinix.toolkit.assist.task.TaskContextProvider;

@SuppressWarnings("unused")
public interface BaseFragmentAware extends TaskContextProvider {
    <T> T getFragmentCallback(Class<T> tClass);
    int getFragmentStatus();
    boolean isFragmentStarted();
    boolean isFragmentResumed();
    boolean isFragmentPaused();
    boolean isFragmentStopped();
    boolean isFragmentDestroyed();
    void runOnResumedStatus(int status, Runnable runnable);
    boolean onBackPressed();
}
