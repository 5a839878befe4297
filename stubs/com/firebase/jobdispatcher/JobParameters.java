/*
 * A final class wrapping the framework's parameters here, unlike the library, where JobParameters
 * is an interface.
 */
package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters (a plain stand-in written from its
 * callers): the running job, over the framework's parameters.
 */
public final class JobParameters {

    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }

    public String getTag() {
        return params.getExtras().getString(GooglePlayDriver.EXTRA_TAG);
    }
}
