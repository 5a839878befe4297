/*
 * A plain holder for the automatic scan's time and days, filled and read by ScheduleFragment.
 */
package taldator.internetsecurity.model;

import java.util.HashSet;

/**
 * When the automatic scan runs: a 12-hour time (Calendar.HOUR), its period (Calendar.AM or PM)
 * and the days of the week (Calendar.MONDAY ...).
 */
public class ScanSchedule {

    /**
     * 0 to 11 as ScheduleFragment fills it, with noon and midnight both stored as 0 and told apart
     * by the period.
     */
    private int hours;
    private int minutes;
    /**
     * ScheduleFragment always stores 0 here.
     */
    private int seconds;
    private int period;
    /**
     * Starts empty, so a new schedule runs on no day until days are set; the getter returns the
     * set itself.
     */
    private HashSet<Integer> days = new HashSet<>();

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public HashSet<Integer> getDays() {
        return days;
    }

    public void setDays(HashSet<Integer> days) {
        this.days = days;
    }
}
