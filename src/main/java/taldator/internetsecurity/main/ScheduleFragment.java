/*
 * Edits the automatic scan schedule. onCreateView binds the time picker and seven day boxes, then
 * asks the parent for the stored schedule, which arrives in onScheduleLoaded. Save reads the views
 * back into a ScanSchedule and hands it to the parent, and onScheduleSaved reports the number of
 * days. The picker uses 24-hour time while ScanSchedule stores a 12-hour time with an AM/PM
 * period, so the two methods convert in opposite directions.
 */
package taldator.internetsecurity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import taldator.internetsecurity.R;
import taldator.internetsecurity.model.ScanSchedule;

import java.util.Calendar;
import java.util.HashSet;

/**
 * Automatic scan tab: shows the stored schedule (time and days) in a 24-hour time picker and
 * seven day check boxes, and saves the edited one, which also sets the scan alarm.
 */
public class ScheduleFragment extends TabFragment {

    /**
     * Parallel to DAY_VIEWS: the same index pairs a Calendar day with its box, Monday first.
     */
    private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    private static final int[] DAY_VIEWS = {R.id.schedule_monday, R.id.schedule_tuesday,
            R.id.schedule_wednesday, R.id.schedule_thursday, R.id.schedule_friday,
            R.id.schedule_saturday, R.id.schedule_sunday};

    private TimePicker timePicker;
    /**
     * Filled in onCreateView in the order of DAY_VIEWS.
     */
    private CheckBox[] dayBoxes = new CheckBox[DAYS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        timePicker = (TimePicker) view.findViewById(R.id.schedule_time_picker);
        timePicker.setIs24HourView(true);
        for (int i = 0; i < DAYS.length; i++) {
            dayBoxes[i] = (CheckBox) view.findViewById(DAY_VIEWS[i]);
        }
        view.findViewById(R.id.schedule_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The schedule is built from the views at tap time, not cached.
                getParent().saveSchedule(readSchedule());
            }
        });
        // Loads the stored schedule; it comes back in onScheduleLoaded.
        getParent().loadSchedule();
        return view;
    }

    /**
     * Shows the schedule: its 12-hour time and period as the picker's 24-hour time, and its days.
     */
    @Override
    public void onScheduleLoaded(ScanSchedule schedule) {
        // Adds 12 for PM. For example, 3 PM gives 15, and hours 0 PM gives 12 (noon); 0 AM stays
        // 0.
        int hour = schedule.getHours() + (schedule.getPeriod() == Calendar.PM ? 12 : 0);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(schedule.getMinutes());
        for (int i = 0; i < DAYS.length; i++) {
            // A box is ticked only when its Calendar day is in the stored set; all other boxes are
            // cleared.
            dayBoxes[i].setChecked(schedule.getDays().contains(DAYS[i]));
        }
    }

    /**
     * Tells how many days the saved schedule holds.
     */
    @Override
    public void onScheduleSaved(int days) {
        // The day count picks the plural form and also fills the format argument, so 1 and 3 read
        // differently.
        Toast.makeText(getActivity(), getResources().getQuantityString(
                R.plurals.schedule_days_scheduled, days, days), Toast.LENGTH_SHORT).show();
    }

    /**
     * The schedule the views show, with the picker's 24-hour time as a 12-hour time and period.
     */
    private ScanSchedule readSchedule() {
        int hour = timePicker.getCurrentHour();
        ScanSchedule schedule = new ScanSchedule();
        // 15:30 becomes hours 3 with PM, 12:05 becomes hours 0 with PM, and 0:05 becomes hours 0
        // with AM, which onScheduleLoaded turns back into 15, 12 and 0.
        schedule.setHours(hour % 12);
        schedule.setMinutes(timePicker.getCurrentMinute());
        // The picker has no seconds, so they are always stored as 0.
        schedule.setSeconds(0);
        schedule.setPeriod(hour < 12 ? Calendar.AM : Calendar.PM);
        // A set, so each day appears at most once; with no box ticked the set is empty.
        HashSet<Integer> days = new HashSet<>();
        for (int i = 0; i < DAYS.length; i++) {
            if (dayBoxes[i].isChecked()) {
                days.add(DAYS[i]);
            }
        }
        schedule.setDays(days);
        return schedule;
    }
}
