package com.velrinix.toolkit.assist.task;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lifecycle the tasks of one owner (fragment, manager, provider) are bound to. A new context
 * runs its tasks at once. While paused, finished tasks keep their results until resume(), which
 * also runs again the finished tasks that asked to be refreshed. destroy() ends every task: none
 * of them reports anything afterwards. Called on the main thread, like the tasks' callbacks.
 */
public class TaskContext {

    private final Set<Task<?>> mTasks = new LinkedHashSet<>();
    private final List<Runnable> mPendingResults = new ArrayList<>();
    private boolean mPaused;
    private boolean mDestroyed;

    public TaskContext() {
    }

    /**
     * Makes a destroyed context usable again, for an owner created anew.
     */
    public void create() {
        mDestroyed = false;
    }

    public void resume() {
        if (mDestroyed) {
            return;
        }
        final boolean wasPaused = mPaused;
        mPaused = false;

        // Refreshed first: a task whose report is still held is running, so it is not run again.
        if (wasPaused) {
            for (Task<?> task : mTasks.toArray(new Task<?>[0])) {
                task.refresh();
            }
        }

        final Runnable[] results = mPendingResults.toArray(new Runnable[0]);
        mPendingResults.clear();
        for (Runnable result : results) {
            result.run();
        }
    }

    public void pause() {
        if (!mDestroyed) {
            mPaused = true;
        }
    }

    public void destroy() {
        mDestroyed = true;
        mPaused = false;
        mPendingResults.clear();
        final Task<?>[] tasks = mTasks.toArray(new Task<?>[0]);
        mTasks.clear();
        for (Task<?> task : tasks) {
            task.destroy();
        }
    }

    boolean isDestroyed() {
        return mDestroyed;
    }

    void attach(Task<?> task) {
        mTasks.add(task);
    }

    void detach(Task<?> task) {
        mTasks.remove(task);
    }

    /**
     * Runs the delivery now, or keeps it for resume() while the context is paused.
     */
    void deliver(Runnable result) {
        if (mDestroyed) {
            return;
        }
        if (mPaused) {
            mPendingResults.add(result);
        } else {
            result.run();
        }
    }
}
