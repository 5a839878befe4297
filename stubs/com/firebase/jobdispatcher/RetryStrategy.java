package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

/**
 * Stand-in for Firebase JobDispatcher's RetryStrategy (a plain stand-in written from its
 * callers): how a job that asked to be rescheduled backs off.
 */
public final class RetryStrategy {

    /** Exponential back-off from 30 s. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL =
            new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    private final int policy;
    /**
     * Keeps no maximum back-off, unlike the library's RetryStrategy, which has one.
     */
    private final int initialBackoff;

    private RetryStrategy(int policy, int initialBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
    }

    /** A JobInfo back-off policy. */
    public int getPolicy() {
        return policy;
    }

    /** In seconds. */
    public int getInitialBackoff() {
        return initialBackoff;
    }
}
