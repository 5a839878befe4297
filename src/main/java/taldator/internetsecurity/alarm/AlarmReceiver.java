/*
 * Runs the schedule check asynchronously inside the broadcast, so it must close the pending result
 * itself once the callback is done.
 */
package taldator.internetsecurity.alarm;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.model.ScanSchedule;
import taldator.internetsecurity.repository.AppRepository;
import taldator.internetsecurity.repository.ReportRepository;
import taldator.internetsecurity.repository.ScanLauncher;

import java.util.Calendar;

/**
 * Fired by the scan alarm: starts a scheduled scan when today is a scheduled day and the trial
 * check passes, then sets the next alarm (alarms fire once).
 */
public class AlarmReceiver extends BroadcastReceiver {

    /** How often the alarm repeats where alarms repeat: a day. */
    public static final long REPEAT_INTERVAL = AlarmManager.INTERVAL_DAY;

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called in the
        // callback.
        final PendingResult result = goAsync();
        AppRepository.getInstance().loadSchedule(new ReportRepository.ReportCallback() {
            @Override
            public void onSchedule(ScanSchedule schedule) {
                // Calendar's DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the schedule's
                // days must use those values.
                int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                if (schedule.getDays().contains(today) && AVApplication.isTrialValid()) {
                    ScanLauncher.getInstance().startScan(0);
                }
                // Runs whether or not a scan started, so one skipped day doesn't end the chain of
                // alarms.
                AppRepository.getInstance().scheduleScanAlarms(schedule);
                result.finish();
            }
        });
    }
}
