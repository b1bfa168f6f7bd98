package com.velrinix.toolkit.assist.job;

/**
 * One step run by a JobExecutor: a ForegroundJob runs on the main thread, a BackgroundJob on a
 * worker. The job is finished when onStart returns, or earlier when finishJob() is called, for
 * example from onCancel while onStart is still blocked. The result is a free int; by convention
 * -1 means success and -2 failure.
 */
public abstract class Job {

    public enum Status {
        FINISHED
    }

    private volatile int mJobResult;
    private boolean mFinished;
    private boolean mCancelled;

    protected abstract Status onStart() throws InterruptedException;

    /**
     * Called once when the executor is cancelled while this job has not finished.
     */
    protected void onCancel() {
    }

    protected void setJobResult(int result) {
        mJobResult = result;
    }

    public int getJobResult() {
        return mJobResult;
    }

    protected void finishJob() {
        synchronized (this) {
            mFinished = true;
            notifyAll();
        }
    }

    synchronized boolean isFinished() {
        return mFinished;
    }

    void start() {
        try {
            onStart();
        } catch (InterruptedException e) {
            // interrupted: the job ends with the result it has
        } finally {
            finishJob();
        }
    }

    void cancel() {
        synchronized (this) {
            if (mFinished || mCancelled) {
                return;
            }
            mCancelled = true;
        }
        onCancel();
        synchronized (this) {
            notifyAll();
        }
    }

    public abstract static class ForegroundJob extends Job {
    }

    public abstract static class BackgroundJob extends Job {
    }
}
