/*
 * Exercises scan scheduling from end to end: the Automatic scan tab's time picker and weekday
 * boxes, what saving writes to shared preferences and to AlarmManager, and what happens when
 * Robolectric fires the alarm. setUp resets the singletons and stores issued_warning as true; each
 * test then drives the UI or AppRepository and calls TestSupport.settle before checking. onlyAlarm
 * is the shared check that exactly one exact RTC_WAKEUP alarm aimed at AlarmReceiver is set, so
 * every path must replace the alarm, never add a second one.
 */
package taldator.internetsecurity.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.TestSupport;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.model.ScanSchedule;
import taldator.internetsecurity.repository.AppRepository;
import taldator.internetsecurity.scanner.ScanningService;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Index order runs Monday to Sunday, unlike Calendar.DAY_OF_WEEK, where Sunday is 1; shown and
     * the click indices in the tests rely on this order.
     */
    private static final int[] BOXES = {R.id.schedule_monday, R.id.schedule_tuesday, R.id.schedule_wednesday,
            R.id.schedule_thursday, R.id.schedule_friday, R.id.schedule_saturday, R.id.schedule_sunday};
    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    /**
     * Calendar.DAY_OF_WEEK from the real clock, 1 for Sunday through 7 for Saturday, read when the
     * test object is built.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("state_shared_preferences", 0);
        prefs.edit().putBoolean("issued_warning", true).commit();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private Activity openTab() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_automatic_scan).performClick();
        TestSupport.settle();
        return activity;
    }

    /** The picker's time as HH:mm and the seven boxes, Monday first, as 1 (checked) or 0. */
    private static String shown(Activity activity) {
        TimePicker picker = activity.findViewById(R.id.schedule_time_picker);
        // getHour is 0 to 23, so 6:30 PM shows as 18:30.
        StringBuilder text = new StringBuilder(String.format("%02d:%02d ", picker.getHour(), picker.getMinute()));
        for (int id : BOXES) {
            text.append(((CheckBox) activity.findViewById(id)).isChecked() ? 1 : 0);
        }
        return text.toString();
    }

    /** The one alarm set: exact, waking, for AlarmReceiver; returns its time. */
    private long onlyAlarm() {
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // WINDOW_EXACT shows the alarm was set through an exact-time call, not with an inexact
        // window.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.getTriggerAtMs();
    }

    @Test
    public void savingTheScheduleSetsOneAlarm() {
        Activity activity = openTab();
        // Before any save the tab shows 10:00 with Monday and Friday ticked, at positions 0 and 4.
        assertEquals("10:00 1000100", shown(activity));
        TimePicker picker = activity.findViewById(R.id.schedule_time_picker);
        picker.setHour(18);
        picker.setMinute(30);
        // Clicks toggle: Monday and Friday go off and Tuesday, Thursday and Sunday go on, giving
        // 0101001, the three days the toast reports.
        for (int i : new int[]{0, 1, 3, 4, 6}) {
            activity.findViewById(BOXES[i]).performClick();
        }
        activity.findViewById(R.id.schedule_save).performClick();
        TestSupport.settle();
        assertEquals("3 days scheduled", ShadowToast.getTextOfLatestToast());
        // Preferences hold a 12-hour clock: 18:30 is stored as hours 6, minutes 30 and period 1,
        // the value of Calendar.PM. The defaults given to getBoolean are the opposite of the
        // expected values, so a missing key fails the check.
        assertEquals("6:30 1 false true", prefs.getInt("hours", 0) + ":" + prefs.getInt("minutes", 0) + " "
                + prefs.getInt("period", 0) + " " + prefs.getBoolean("monday", true) + " " + prefs.getBoolean("sunday", false));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(onlyAlarm());
        // %tT formats HH:mm:ss, so the seconds must be zero as well.
        assertEquals("18:30:00", String.format("%tT", at));
        // Although only three days are ticked, the alarm lies within the next day;
        // alarmOnAnotherDayOrAfterTheTrialOnlySetsTheNextAlarm shows that the day is checked when
        // the alarm fires.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis()
                && at.getTimeInMillis() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);

        // A new activity reads the saved schedule back, and saving it again must still leave one
        // alarm, not two.
        Activity reopened = openTab();
        assertEquals("18:30 0101001", shown(reopened));
        reopened.findViewById(R.id.schedule_save).performClick();
        TestSupport.settle();
        onlyAlarm();
    }

    /** Stores a schedule of those days, sets its alarm and fires it as the phone does. */
    private void fireAlarm(Integer... days) {
        // Only the days are set; the time fields keep whatever a new ScanSchedule starts with.
        ScanSchedule schedule = new ScanSchedule();
        // Days are Calendar.DAY_OF_WEEK numbers, the same form as today.
        schedule.setDays(new HashSet<>(java.util.Arrays.asList(days)));
        AppRepository.getInstance().saveSchedule(schedule, count -> { });
        TestSupport.settle();
        // Delivers the alarm's PendingIntent as the system would, which reaches AlarmReceiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.settle();
    }

    @Test
    public void alarmOnAScheduledDayRunsAScheduledScan() {
        fireAlarm(today);
        Intent scan = shadowOf(app).getNextStartedService();
        // A scheduled scan carries scan_type 0, and the stored history entry has the same type;
        // the selected-files scan in FileScanTest uses 3.
        assertEquals(0, scan.getIntExtra("scan_type", -1));
        // Robolectric records the service start but does not run the service, so the test builds
        // it from the captured intent.
        Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
        TestSupport.settle();
        ThreatDatabase db = new ThreatDatabase(app);
        assertEquals(0, db.getLatestItem().getType());
        db.close();
        onlyAlarm();
    }

    @Test
    public void alarmOnAnotherDayOrAfterTheTrialOnlySetsTheNextAlarm() {
        // today % 7 + 1 is tomorrow in DAY_OF_WEEK terms: Saturday (7) wraps to Sunday (1), and
        // Sunday (1) gives Monday (2).
        fireAlarm(today % 7 + 1);
        assertNull(shadowOf(app).getNextStartedService());
        onlyAlarm();
        // Puts the trial start 15 days back; after that, an alarm even on a ticked day starts no
        // scan but still leaves the next alarm set.
        prefs.edit().putLong("trial_start", System.currentTimeMillis() - 15 * AlarmManager.INTERVAL_DAY).commit();
        fireAlarm(today);
        assertNull(shadowOf(app).getNextStartedService());
        onlyAlarm();
    }

    @Test
    public void aTimeAlreadyPastTodayGoesToTomorrow() {
        // One hour before now, a time already past today, and one hour after.
        for (long offset : new long[]{-3600000, 3600000}) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(System.currentTimeMillis() + offset);
            ScanSchedule schedule = new ScanSchedule();
            // Calendar.HOUR is the 12-hour field, 0 to 11, paired with AM_PM as the period,
            // matching how the schedule is stored.
            schedule.setHours(at.get(Calendar.HOUR));
            schedule.setMinutes(at.get(Calendar.MINUTE));
            schedule.setSeconds(at.get(Calendar.SECOND));
            schedule.setPeriod(at.get(Calendar.AM_PM));
            AppRepository.getInstance().scheduleScanAlarms(schedule);
            // A past time moves a full INTERVAL_DAY ahead. The 2000 ms tolerance covers the
            // milliseconds the schedule does not carry and the clock moving between here and
            // scheduleScanAlarms. The second pass must replace the first alarm for onlyAlarm to
            // hold.
            long expected = at.getTimeInMillis() + (offset < 0 ? AlarmManager.INTERVAL_DAY : 0);
            assertEquals(expected, onlyAlarm(), 2000);
        }
    }
}
