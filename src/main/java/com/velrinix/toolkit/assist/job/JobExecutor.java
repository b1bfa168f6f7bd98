/*
 * Drives Job instances and lets one cancel() stop them all. submit records the job in mJobs, then
 * runs it on the main thread, inline when already there, or on the worker executor. The wrapping
 * runnable removes the job again once it ends. await blocks on the job's own monitor, which
 * finishJob and Job.cancel notify, so cancel wakes waiters, which then throw.
 */
package com.velrinix.toolkit.assist.job;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Runs the jobs of one JobTask. ForegroundJobs go to the main thread, BackgroundJobs to the
 * worker executor. execute() waits for the job, submit() does not, await() waits for a submitted
 * one. After cancel() every running job is cancelled and every call throws
 * JobInterruptedException.
 */
public class JobExecutor {

    private final Executor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Jobs submitted and not yet ended; cancel reaches only jobs in this set. Access is guarded by
     * the set's own lock.
     */
    private final Set<Job> mJobs = new LinkedHashSet<>();
    private volatile boolean mCancelled;

    public JobExecutor(Executor executor) {
        mExecutor = executor;
    }

    public void execute(Job job) throws JobInterruptedException {
        submit(job);
        await(job);
    }

    public void submit(final Job job) throws JobInterruptedException {
        synchronized (mJobs) {
            if (mCancelled) {
                throw new JobInterruptedException();
            }
            mJobs.add(job);
        }
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                // A job queued before cancel but run after it is marked finished without onStart
                // being called.
                if (mCancelled) {
                    job.finishJob();
                } else {
                    job.start();
                }
                synchronized (mJobs) {
                    mJobs.remove(job);
                }
            }
        };
        if (job instanceof Job.ForegroundJob) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Runs inline, so calling execute for a ForegroundJob on the main thread returns
                // only after onStart does.
                run.run();
            } else {
                mHandler.post(run);
            }
        } else {
            mExecutor.execute(run);
        }
    }

    public <J extends Job> J await(J job) throws JobInterruptedException {
        synchronized (job) {
            while (!job.isFinished()) {
                if (mCancelled) {
                    throw new JobInterruptedException();
                }
                try {
                    job.wait();
                } catch (InterruptedException e) {
                    throw new JobInterruptedException(e);
                }
            }
        }
        return job;
    }

    public void cancel() {
        final Job[] jobs;
        synchronized (mJobs) {
            mCancelled = true;
            jobs = mJobs.toArray(new Job[0]);
        }
        for (Job job : jobs) {
            job.cancel();
        }
    }
}
