package com.velrinix.toolkit.assist.job;

/**
 * Thrown to the thread waiting on a JobExecutor once that executor is cancelled or the waiting
 * thread is interrupted.
 */
public class JobInterruptedException extends Exception {

    private static final long serialVersionUID = 2946870262914733735L;

    public JobInterruptedException() {
        super();
    }

    public JobInterruptedException(Throwable cause) {
        super(cause);
    }
}
