/*
 * SequenceTask, a JobTask<Integer>, runs jobs through the given JobExecutor inside doInBackground,
 * which runs on the Executor set in its constructor. MainThreadJob records the thread it runs on
 * and sets the result -1. BlockingJob holds its worker thread until onCancel releases it.
 * runMainLooperUntil pumps the Robolectric main looper while waiting for a condition. One test
 * checks that a paused TaskContext withholds onPostExecute until resume. The other checks that
 * destroy cancels the running job, that execute then throws JobInterruptedException, and that
 * neither callback is called.
 */
package com.velrinix.toolkit.assist.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velrinix.toolkit.assist.job.Job;
import com.velrinix.toolkit.assist.job.JobExecutor;
import com.velrinix.toolkit.assist.job.JobInterruptedException;
import com.velrinix.toolkit.assist.task.impl.JobTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The job sequence the launch runs on: foreground jobs on the main thread, background jobs on a
 * worker, the report held while the context is paused, and nothing reported once destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobTaskTest {

    /**
     * A foreground job; the first test checks that onStart runs on the main looper's thread.
     */
    static class MainThreadJob extends Job.ForegroundJob {
        Thread thread;

        @Override
        protected Status onStart() {
            thread = Thread.currentThread();
            setJobResult(-1);
            return Status.FINISHED;
        }
    }

    /**
     * Blocks its worker thread on `release` until onCancel counts it down.
     */
    static class BlockingJob extends Job.BackgroundJob {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected Status onStart() throws InterruptedException {
            // Signals the test that the job is running, so destroy happens mid-job.
            started.countDown();
            release.await();
            return Status.FINISHED;
        }

        @Override
        protected void onCancel() {
            // Sets the result and finishes the job before releasing the latch, so the result is -2
            // by the time onStart returns.
            setJobResult(-2);
            finishJob();
            release.countDown();
        }
    }

    static class SequenceTask extends JobTask<Integer> {
        final MainThreadJob foreground = new MainThreadJob();
        final BlockingJob blocking;
        volatile Exception thrown;
        Integer result;
        TaskError error;

        SequenceTask(TaskContext context, BlockingJob blocking, Executor executor) {
            super(context);
            // The executor must be set before execute so that doInBackground runs on it.
            setExecutor(executor);
            this.blocking = blocking;
        }

        @Override
        protected Integer doInBackground(JobExecutor executor) throws JobInterruptedException {
            try {
                executor.execute(foreground);
                // With no blocking job only the foreground job runs; otherwise the blocking job
                // runs and a second foreground job follows it.
                if (blocking != null) {
                    executor.execute(blocking);
                    executor.execute(new MainThreadJob());
                }
                return foreground.getJobResult();
            } catch (JobInterruptedException e) {
                // Records the interruption so the test can wait for it, then rethrows it so the
                // task ends without reporting.
                thrown = e;
                throw e;
            }
        }

        @Override
        protected void onPostExecute(Integer result, boolean refreshing) {
            this.result = result;
        }

        @Override
        protected void onError(TaskError error, boolean refreshing) {
            this.error = error;
        }
    }

    /**
     * Up to 200 rounds of 10 ms (about 2 s), idling the main looper each round; it never fails on
     * timeout, and callers assert afterwards.
     */
    private static void runMainLooperUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void foregroundJobOnMainThreadAndReportHeldWhilePaused() throws Exception {
        final TaskContext context = new TaskContext();
        // Paused before execute, so any report must wait for resume.
        context.pause();
        final CountDownLatch backgroundDone = new CountDownLatch(1);
        // Each runnable gets its own thread, and the latch counts down only after the whole
        // background run returns.
        final SequenceTask task = new SequenceTask(context, null, runnable -> new Thread(() -> {
            runnable.run();
            backgroundDone.countDown();
        }).start());
        task.execute();

        runMainLooperUntil(() -> backgroundDone.getCount() == 0);
        // A final idle runs anything posted after the background thread finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), task.foreground.thread);
        // Still null because the paused context holds the report.
        assertNull(task.result);

        context.resume();
        // The report arrives during resume itself, without another looper idle.
        assertEquals(Integer.valueOf(-1), task.result);
    }

    @Test
    public void destroyCancelsRunningJobAndReportsNothing() throws Exception {
        final BlockingJob blocking = new BlockingJob();
        // A cached pool supplies worker threads, so the blocking job cannot stall the main looper.
        final SequenceTask task = new SequenceTask(new TaskContext(), blocking, Executors.newCachedThreadPool());
        task.execute();
        runMainLooperUntil(() -> blocking.started.getCount() == 0);

        // destroy must cancel the blocking job; otherwise `thrown` never gets set.
        task.destroy();
        runMainLooperUntil(() -> task.thrown != null);
        shadowOf(Looper.getMainLooper()).idle();

        // -2 shows that onCancel ran.
        assertEquals(-2, blocking.getJobResult());
        assertTrue(task.thrown instanceof JobInterruptedException);
        // Neither onPostExecute nor onError was called after destroy.
        assertNull(task.result);
        assertNull(task.error);
    }
}
