package com.firebase.jobdispatcher;

/**
 * Stand-in for Firebase JobDispatcher's Driver (a plain stand-in written from its callers): the
 * scheduler that jobs are handed to.
 */
public interface Driver {

    /** Schedules the job; FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS when it is scheduled. */
    int schedule(Job job);

    /** Cancels the job with the tag; FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS when done. */
    int cancel(String tag);
}
