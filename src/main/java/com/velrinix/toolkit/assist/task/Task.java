package com.velrinix.toolkit.assist.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A background job bound to a TaskContext, in the manner of AsyncTask. execute() asks
 * onPreExecute on the calling thread, runs doInBackground on the executor, then reports on the
 * main thread through onPostExecute, or onError when doInBackground threw. The context holds the
 * report while it is paused and drops it once destroyed. A task whose refreshable() answers true
 * stays in its context and runs again, with refreshing set, when the context resumes from a pause.
 */
public abstract class Task<Result> {

    private final TaskContext mTaskContext;
    private Executor mExecutor;
    private Handler mHandler;
    private volatile boolean mDestroyed;
    private boolean mRunning;

    public Task(TaskContext context) {
        mTaskContext = context;
    }

    public void setExecutor(Executor executor) {
        mExecutor = executor;
    }

    public void execute() {
        execute(false);
    }

    /**
     * Ends the task: a running doInBackground goes on, but nothing is reported.
     */
    public void destroy() {
        mDestroyed = true;
        if (mTaskContext != null) {
            mTaskContext.detach(this);
        }
    }

    protected boolean onPreExecute(boolean refreshing) {
        return true;
    }

    protected abstract Result doInBackground() throws Exception;

    protected boolean refreshable(Result result, TaskError error) {
        return false;
    }

    protected void onError(TaskError error, boolean refreshing) {
    }

    protected void onPostExecute(Result result, boolean refreshing) {
    }

    void refresh() {
        execute(true);
    }

    private void execute(final boolean refreshing) {
        if (mDestroyed || mRunning || (mTaskContext != null && mTaskContext.isDestroyed())) {
            return;
        }
        if (!onPreExecute(refreshing)) {
            return;
        }
        mRunning = true;
        if (mTaskContext != null) {
            mTaskContext.attach(this);
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        final Executor executor = mExecutor != null ? mExecutor : AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                TaskError error = null;
                try {
                    result = doInBackground();
                } catch (Throwable t) {
                    error = TaskError.from(t);
                }
                final Result r = result;
                final TaskError e = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Runnable report = new Runnable() {
                            @Override
                            public void run() {
                                report(r, e, refreshing);
                            }
                        };
                        if (mTaskContext != null) {
                            mTaskContext.deliver(report);
                        } else {
                            report.run();
                        }
                    }
                });
            }
        });
    }

    private void report(Result result, TaskError error, boolean refreshing) {
        mRunning = false;
        if (mDestroyed) {
            return;
        }
        if (error != null) {
            onError(error, refreshing);
        } else {
            onPostExecute(result, refreshing);
        }
        if (mTaskContext != null && !refreshable(result, error)) {
            mTaskContext.detach(this);
        }
    }
}
