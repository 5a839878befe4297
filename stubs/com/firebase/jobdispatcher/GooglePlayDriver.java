/*
 * Needs no Google Play services, unlike the library's GooglePlayDriver, which schedules through
 * them rather than the framework JobScheduler.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver (a plain stand-in written from its
 * callers): hands the jobs on to the framework's JobScheduler. A job's id is its tag's hash; a
 * recurring job runs periodically, every windowEnd seconds with the window as its flex.
 */
public class GooglePlayDriver implements Driver {

    static final String EXTRA_TAG = "tag";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = scheduler();
        int id = job.getTag().hashCode();
        if (!job.shouldReplaceCurrent() && scheduler.getPendingJob(id) != null) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(EXTRA_TAG, job.getTag());
        JobInfo.Builder builder = new JobInfo.Builder(id, new ComponentName(context, job.getService()))
                .setExtras(extras)
                .setPersisted(job.getLifetime() == Lifetime.FOREVER)
                .setBackoffCriteria(job.getRetryStrategy().getInitialBackoff() * 1000L,
                        job.getRetryStrategy().getPolicy());
        Trigger trigger = job.getTrigger();
        if (job.isRecurring()) {
            builder.setPeriodic(trigger.getWindowEnd() * 1000L,
                    (trigger.getWindowEnd() - trigger.getWindowStart()) * 1000L);
        } else {
            builder.setMinimumLatency(trigger.getWindowStart() * 1000L)
                    .setOverrideDeadline(trigger.getWindowEnd() * 1000L);
        }
        for (int constraint : job.getConstraints()) {
            if (constraint == Constraint.ON_UNMETERED_NETWORK) {
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
            }
        }
        return scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }

    @Override
    public int cancel(String tag) {
        scheduler().cancel(tag.hashCode());
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
