/*
 * Covers scan history: reports written straight into ThreatDatabase and then listed, opened and
 * deleted on MainActivity's history screen, ThreatRepositoryImpl's count and clear, and
 * HistoryAdapter's filtering of deleted items. scan() stores one HistoryItem with one ReportItem
 * per threat name and keeps the returned id. Expected dates and times are formatted with the same
 * AppExecutors helpers as the screen, so the checks do not depend on locale.
 */
package taldator.internetsecurity.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.TestSupport;
import taldator.internetsecurity.adapters.HistoryAdapter;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.repository.ThreatRepositoryImpl;
import taldator.internetsecurity.utilities.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final long DAY = 86400000L;
    private Application app;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean("issued_warning", true).commit();
    }

    private HistoryItem scan(int type, long time, int files, String... threats) {
        HistoryItem item = new HistoryItem();
        item.setType(type);
        item.setTimestamp(time);
        // 75000 ms is why every row shows a duration of 1:15.
        item.setDuration(75000);
        item.setFilesScanned(files);
        item.setIssuesCount(threats.length);
        List<ReportItem> list = new ArrayList<>();
        for (String t : threats) {
            ReportItem r = new ReportItem();
            r.setPackageName("/sdcard/" + t);
            r.setTitle(t);
            r.setDescription("EICAR-Test-File");
            list.add(r);
        }
        ThreatDatabase db = new ThreatDatabase(app);
        // insertReport returns the stored id, which is copied back into the item.
        item.setId(db.insertReport(item, list));
        db.close();
        return item;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String row(View v) {
        return text(v, R.id.scan_date) + " " + text(v, R.id.scan_time) + " " + text(v, R.id.scan_duration)
                + " " + text(v, R.id.issues);
    }

    private static String when(long t) {
        return AppExecutors.formatDate(t) + " " + AppExecutors.formatTime(t);
    }

    @Test
    public void historyListsOpensAndDeletes() {
        scan(0, now - 2 * DAY, 100);
        scan(1, now - DAY, 40, "bad.txt");
        scan(3, now - 3600000, 7);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 1 opens the history list.
        shadowOf(a).clickMenuItem(1);
        TestSupport.settle();
        RecyclerView list = a.findViewById(R.id.history_list);
        // Rows come newest first: the report from an hour ago, then one day old, then two days
        // old.
        assertEquals(3, list.getChildCount());
        assertEquals(when(now - 3600000) + " 1:15 0 ", row(list.getChildAt(0)));
        assertEquals(when(now - DAY) + " 1:15 1 ", row(list.getChildAt(1)));
        assertEquals(when(now - 2 * DAY) + " 1:15 0 ", row(list.getChildAt(2)));

        // Opens the one-day-old report, the only one with a threat.
        list.getChildAt(1).findViewById(R.id.clickableArea).performClick();
        TestSupport.settle();
        View report = a.getWindow().getDecorView();
        assertEquals(when(now - DAY), text(report, R.id.report_first_line));
        assertEquals("40 files scanned", text(report, R.id.report_second_line));
        // Type 1 is labelled as an on-demand scan.
        assertEquals("On-demand scan: 1 issues", text(report, R.id.report_third_line));
        View threat = ((RecyclerView) a.findViewById(R.id.threats_list)).getChildAt(0);
        assertEquals("bad.txt", text(threat, R.id.threat_title));
        assertEquals("Unresolved", text(threat, R.id.resolved_label));
        // A report opened from history shows the threat as unresolved and hides the resolve box.
        assertEquals(View.GONE, threat.findViewById(R.id.check_box_resolve).getVisibility());

        a.onBackPressed();
        TestSupport.settle();
        list = a.findViewById(R.id.history_list);
        // Delete with nothing ticked removes nothing.
        a.findViewById(R.id.delete_selected_button).performClick();
        TestSupport.settle();
        assertEquals(3, list.getChildCount());
        // Ticks the newest and the oldest rows, leaving only the one-day-old report.
        list.getChildAt(0).findViewById(R.id.check_box_delete).performClick();
        list.getChildAt(2).findViewById(R.id.check_box_delete).performClick();
        a.findViewById(R.id.delete_selected_button).performClick();
        TestSupport.settle();
        assertEquals(1, list.getChildCount());
        assertEquals(when(now - DAY) + " 1:15 1 ", row(list.getChildAt(0)));

        a.onBackPressed();
        TestSupport.settle();
        // The report button opens the newest report, which was just deleted, so an error message
        // is shown instead.
        a.findViewById(R.id.scan_report_button).performClick();
        TestSupport.settle();
        assertEquals("The last report was deleted", text(report, R.id.error_message));
    }

    @Test
    public void countSinceCountsRecentThreatsAndClearEmpties() {
        scan(1, now, 5, "new.apk");
        scan(0, now - 10 * DAY, 5, "old1.apk", "old2.apk");
        ThreatRepositoryImpl repo = new ThreatRepositoryImpl(app);
        // Sentinels of -1 show if a callback never ran.
        final int[] seen = {-1, -1};
        // Counts threats in reports from the last seven days: the two in the ten-day-old report
        // are left out, so the count is 1.
        repo.countSince(7, c -> seen[0] = c);
        // clear is queued before getAllItems, and both results are read after settle; the empty
        // list shows clear had run by then.
        repo.clear();
        repo.getAllItems(items -> seen[1] = items.size());
        TestSupport.settle();
        assertEquals(1, seen[0]);
        assertEquals(0, seen[1]);
    }

    @Test
    public void adapterHidesDeletedReports() {
        HistoryItem shown = new HistoryItem();
        HistoryItem deleted = new HistoryItem();
        deleted.setDeleted(true);
        // Deleted items are dropped when the adapter is built and on every setItems.
        HistoryAdapter adapter = new HistoryAdapter(app, Arrays.asList(deleted, shown), null);
        assertEquals(Arrays.asList(shown), adapter.getItems());
        // The same item given twice is kept twice: only deleted items are filtered out, not
        // duplicates.
        adapter.setItems(Arrays.asList(shown, deleted, shown));
        assertEquals(2, adapter.getItemCount());
        adapter.setItems(Arrays.asList(deleted));
        assertEquals(0, adapter.getItemCount());
    }
}
