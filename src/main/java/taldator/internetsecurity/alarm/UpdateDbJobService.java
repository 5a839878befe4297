/*
 * Runs the definition update for the job dispatcher. onStartJob hands the work to a background
 * executor and returns at once, and the engine's completion callback closes the job.
 */
package taldator.internetsecurity.alarm;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import taldator.engine.EngineListener;
import taldator.engine.ScanEngine;
import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.utilities.AppExecutors;

/**
 * The recurring "update-db-alarm-job": updates the engine's definitions on the background executor
 * and reports the job finished when the update ends (to be retried when it failed).
 */
public class UpdateDbJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        // onStartJob runs on the main thread, so the update, which may also init the engine, is
        // moved off it.
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                // Inits the engine only while getStatus reports 0, so an engine already set up is
                // reused.
                if (ScanEngine.getInstance().getStatus() == 0) {
                    ScanEngine.getInstance().init(AVApplication.getEngineConfig());
                }
                ScanEngine.getInstance().updateDefinitions(new EngineListener() {
                    @Override
                    public void onProgress(String url, int read, int total) {
                    }

                    @Override
                    public void onComplete(Exception e) {
                        // A failed update is retried with the job's back-off.
                        jobFinished(job, e != null);
                    }
                });
            }
        });
        // True tells the dispatcher that the work goes on until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // The running update ends on its own; the next period runs it again.
        return false;
    }
}
