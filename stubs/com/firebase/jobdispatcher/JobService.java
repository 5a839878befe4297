/*
 * Extends the framework JobService here, unlike the library's JobService, which extends
 * android.app.Service.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobService (a plain stand-in written from its callers):
 * a framework JobService whose calls are bridged to onStartJob/onStopJob with this package's
 * JobParameters, and back through jobFinished.
 */
public abstract class JobService extends android.app.job.JobService {

    /** True when the job goes on in the background and jobFinished will be called. */
    public abstract boolean onStartJob(JobParameters job);

    /** True when the stopped job should be run again. */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.params, needsReschedule);
    }

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
