package com.velrinix.toolkit.assist.task.impl;

import android.os.AsyncTask;

import com.velrinix.toolkit.assist.job.JobExecutor;
import com.velrinix.toolkit.assist.job.JobInterruptedException;
import com.velrinix.toolkit.assist.task.Task;
import com.velrinix.toolkit.assist.task.TaskContext;

import java.util.concurrent.Executor;

/**
 * A Task whose background work is a sequence of jobs run through a JobExecutor. Destroying the
 * task cancels that executor, so the sequence stops at its next job with a
 * JobInterruptedException.
 */
public abstract class JobTask<Result> extends Task<Result> {

    private Executor mJobsExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    private volatile JobExecutor mJobExecutor;
    private volatile boolean mDestroyed;

    public JobTask(TaskContext context) {
        super(context);
    }

    @Override
    public void setExecutor(Executor executor) {
        super.setExecutor(executor);
        if (executor != null) {
            mJobsExecutor = executor;
        }
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        super.destroy();
        final JobExecutor jobExecutor = mJobExecutor;
        if (jobExecutor != null) {
            jobExecutor.cancel();
        }
    }

    @Override
    protected final Result doInBackground() throws Exception {
        final JobExecutor jobExecutor = new JobExecutor(mJobsExecutor);
        mJobExecutor = jobExecutor;
        if (mDestroyed) {
            jobExecutor.cancel();
        }
        return doInBackground(jobExecutor);
    }

    protected abstract Result doInBackground(JobExecutor executor) throws JobInterruptedException;
}
