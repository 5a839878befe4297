/*
 * End-to-end Robolectric tests of the full scan, from the user's Scan tap through ScanningService
 * to the report screen, the threat database and resolving threats. plant() puts two infected files
 * in external storage and installs an apk containing EICAR. The activity then requests the
 * service, and start() builds it from that request, so the tap must come first. The test registers
 * itself on BusHolder.bus in setUp and unregisters in after(), collecting every ScanProgressEvent
 * in order. The fields a, service and events carry state between the helpers within one test.
 */
package taldator.internetsecurity.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.graphics.Canvas;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;
import com.squareup.otto.Subscribe;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import taldator.internetsecurity.*;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.events.ScanProgressEvent;
import taldator.internetsecurity.model.*;
import taldator.internetsecurity.repository.*;

/**
 * LEGACY graphics mode lets the shadow Canvas record drawn arcs, which scan() reads back from the
 * progress ring.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "h640dp")
public class ScanTest {
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    Application app = RuntimeEnvironment.getApplication();
    File root = Environment.getExternalStorageDirectory();
    MainActivity a;
    ServiceController<ScanningService> service;
    /**
     * Progress events in the order they were posted; the last one holds the final file count.
     */
    List<ScanProgressEvent> events = new ArrayList<>();

    @Subscribe public void on(ScanProgressEvent e) { events.add(e); }

    @Before public void setUp() throws IOException {
        TestSupport.reset();
        BusHolder.bus.register(this);
        prefs().putBoolean("issued_warning", true).commit();
        // A clean file is present in every test, so even lastReport's scan has a file to count.
        write("clean.txt", "hi");
    }

    SharedPreferences.Editor prefs() { return app.getSharedPreferences("state_shared_preferences", 0).edit(); }

    @After public void after() { BusHolder.bus.unregister(this); }

    void write(String name, String text) throws IOException {
        // Creates parent folders first, so nested paths such as sub/dir work.
        new File(root, name).getParentFile().mkdirs();
        Files.write(new File(root, name).toPath(), text.getBytes());
    }

    /** Two infected files (one across the engine's 8192-byte read) and an infected app. */
    void plant() throws IOException {
        write("eicar.com", EICAR);
        // %8200s left-pads the 68-character string with spaces to 8200 characters. The string then
        // starts at offset 8132 and ends at 8200, straddling the 8192 boundary.
        write("sub/dir/eicar.txt", String.format("%8200s", EICAR));
        File apk = new File(app.getCacheDir(), "bad.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Unlike the other test files, here the EICAR string sits in an asset entry, not
            // classes.dex.
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            zip.write(EICAR.getBytes());
        }
        PackageInfo p = new PackageInfo();
        ApplicationInfo i = p.applicationInfo = new ApplicationInfo();
        // The label becomes the threat title "Bad App" that row() looks up.
        p.packageName = i.packageName = "com.example.bad";
        i.sourceDir = apk.getPath();
        i.nonLocalizedLabel = "Bad App";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    Intent next() {
        // Discards other started services, such as AppInstalledService, until it reaches a
        // ScanningService request; it returns null when there is none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().endsWith("ScanningService")) return i;
        return null;
    }

    /** Runs the service as the phone does, right after it is asked to. */
    void start() { service = Robolectric.buildService(ScanningService.class, next()).create().startCommand(0, 1); }

    /** Plants, taps Scan and runs the scan: the progress screen. */
    View scan(boolean settle) throws IOException {
        plant();
        open();
        v(R.id.start_scan_button).performClick();
        // The progress screen is captured before the service runs, so the test can still inspect
        // it after the report has replaced it.
        View screen = ((ViewGroup) v(R.id.fragment_container)).getChildAt(0);
        start();
        if (settle) TestSupport.settle();
        return screen;
    }

    ThreatDatabase db() { return new ThreatDatabase(app); }
    View v(int id) { return a.findViewById(id); }
    void open() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); }
    void tap(int id) { v(id).performClick(); TestSupport.settle(); }
    String text(int id) { return text(v(android.R.id.content), id); }
    String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Only rows the RecyclerView has laid out are children, which is why the class asks for an
     * h640dp screen; a missing title fails with that title as the message.
     */
    View row(String title) {
        RecyclerView list = (RecyclerView) v(R.id.threats_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.threat_title).equals(title)) return list.getChildAt(i);
        throw new AssertionError(title);
    }
    /**
     * A threat counts as unresolved while its resolve checkbox is still visible.
     */
    boolean unresolved(String title) { return row(title).findViewById(R.id.check_box_resolve).isShown(); }
    void tick(String title) { row(title).findViewById(R.id.check_box_resolve).performClick(); }
    String label(String title) { return text(row(title), R.id.resolved_label); }

    @Test public void scan() throws IOException {
        View screen = scan(true);
        ScanProgressEvent last = events.get(events.size() - 1);
        // Each event's progress must equal its file count as a percentage of the final count,
        // within 0.001.
        for (ScanProgressEvent e : events) assertEquals(e.getFilesCount() * 100f / last.getFilesCount(), e.getProgress(), 1e-3);
        // n is the final file count as the screens word it, for example "4 files scanned".
        String path = new File(root, "sub/dir/eicar.txt").getPath(), n = last.getFilesCount() + " files scanned";
        // the progress screen's last look
        assertEquals("3 " + path.substring(path.length() - 30) + " " + n, text(screen, R.id.number_of_issues_found)
                + " " + text(screen, R.id.current_file) + " " + text(screen, R.id.files_scanned));
        Canvas c = new Canvas();
        screen.findViewById(R.id.custom_progressBar).draw(c); // the whole ring filled
        // Full progress draws a 360-degree sweep.
        assertEquals(360f, shadowOf(c).getDrawnArc(0).sweepAngle, 0);
        assertEquals("3 issues found " + n + " You are in danger", text(R.id.report_first_line) + " "
                + text(R.id.report_second_line) + " " + text(R.id.report_third_line));
        // All three threats start unresolved: the app and both files.
        assertTrue(unresolved("Bad App") && unresolved("eicar.com") && unresolved("eicar.txt"));
        HistoryItem r = db().getLatestItem();
        // A full scan is stored as type 1, with 3 issues, the same file count, and 3 threat rows.
        assertEquals("1 3 " + n + " 3", r.getType() + " " + r.getIssuesCount() + " " + r.getFilesScanned()
                + " files scanned " + db().getThreatsByItemId(r.getId()).size());
    }

    @Test public void stop() throws Exception {
        File pipe = new File(root, "a_pipe"); // the first file: holds the scan till opened to write
        // mkfifo must exist on the host running the tests; reading a FIFO blocks until some writer
        // opens it.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        // Not settled, so the scan is still running when the stop comes.
        scan(false);
        // Polls until some event reports an issue, idling the main looper so posted events arrive,
        // and sleeping briefly between tries.
        while (events.isEmpty() || events.get(events.size() - 1).getIssuesFound() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        v(R.id.stop_scan).performClick();
        assertEquals("Interrupting…", text(R.id.scan_status));
        // The stop button's request reaches the running service as its second start command.
        service.withIntent(next()).startCommand(0, 2);
        // Opening the FIFO for writing and closing it at once gives the blocked reader end of
        // file.
        Thread w = new Thread(() -> { try { new FileOutputStream(pipe).close(); } catch (IOException e) { } });
        w.setDaemon(true); // frees the scan held at the pipe
        w.start();
        TestSupport.settle();
        HistoryItem r = db().getLatestItem();
        // Only the issue found before the stop is recorded.
        assertEquals("1 issues found " + r.getFilesScanned() + " files scanned",
                text(R.id.report_first_line) + " " + text(R.id.report_second_line));
        // The service ends itself once the interrupted scan is done.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test public void resolve() throws IOException {
        scan(true);
        tap(R.id.delete_threats); // nothing ticked
        assertTrue(unresolved("eicar.com") && unresolved("eicar.txt"));
        tick("eicar.com");
        tick("eicar.txt");
        tap(R.id.delete_threats);
        // Both ticked files are removed from storage, including the nested one.
        assertFalse(new File(root, "eicar.com").exists() || new File(root, "sub/dir/eicar.txt").exists());
        assertEquals("Deleted Deleted", label("eicar.com") + " " + label("eicar.txt"));
        tick("Bad App");
        tap(R.id.ignore_threats);
        assertEquals("Ignored", label("Bad App"));
        // Once every threat is resolved, the ignore and delete buttons are hidden and only the way
        // back remains.
        assertTrue(!v(R.id.ignore_delete_buttons).isShown() && v(R.id.back_to_main).isShown());
        tap(R.id.back_to_main);
        assertNotNull(v(R.id.start_scan_button));
    }

    @Test public void unresolvable() throws IOException {
        scan(true);
        File stuck = new File(root, "eicar.com"); // now a folder that is not empty: deleting it fails
        stuck.delete();
        new File(stuck, "x").mkdirs();
        tick("eicar.com");
        tap(R.id.delete_threats);
        // Failing to delete one of the ticked threats shows this toast and leaves both the row and
        // the folder in place.
        assertEquals("Unable to resolve some threats", ShadowToast.getTextOfLatestToast());
        assertTrue(unresolved("eicar.com") && stuck.exists());
        // one item at a time: an ignore succeeds, the same delete fails
        long id = db().getLatestItem().getId();
        List<ReportItem> t = db().getThreatsByItemId(id); // Bad App, eicar.com, eicar.txt
        // The test sets the first two stored threats to statuses 0 and 1 and resolves each one
        // separately through the repository.
        t.get(0).setStatus(0);
        t.get(1).setStatus(1);
        for (ReportItem x : t.subList(0, 2)) new ThreatRepositoryImpl(app).resolveThreat(x, c -> { });
        TestSupport.settle();
        assertEquals("Unable to resolve the threat", ShadowToast.getTextOfLatestToast());
        t = db().getThreatsByItemId(id);
        // After resolving, the stored statuses read 0 and 5, and the last toast reports a single
        // failure.
        assertEquals("0 5", t.get(0).getStatus() + " " + t.get(1).getStatus());
    }

    @Test public void lastReport() {
        open();
        tap(R.id.scan_report_button);
        // Before any scan has run, the report screen has nothing to show.
        assertEquals("No data available", text(R.id.error_message));
        // Only clean.txt is planted, so this full scan finds nothing.
        ScanLauncher.getInstance().startFullScan();
        start();
        TestSupport.settle();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get(); // the user comes back to the app
        tap(R.id.scan_report_button);
        HistoryItem r = db().getLatestItem();
        // The stored report is a full scan (type 1) with zero issues, shown on the no-issues
        // layout.
        assertEquals("1 0", r.getType() + " " + r.getIssuesCount());
        assertTrue(v(R.id.last_present_no_issues).isShown() && v(R.id.back_to_main).isShown());
        assertEquals(r.getFilesScanned() + " files scanned", text(R.id.report_second_line_no_issues));
        Bundle saved = new Bundle(); // the process dies in the background and the screen is restored
        // Saving state and then destroying the activity mimics the process dying in the
        // background; the next activity is built from that bundle.
        c.saveInstanceState(saved).pause().stop().destroy();
        a = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        TestSupport.settle();
        // The restored screen shows the same report as before.
        assertEquals(r.getFilesScanned() + " files scanned", text(R.id.report_second_line_no_issues));
    }

    @Test public void trialOver() {
        // A stamp 15 days back is past the trial, so tapping Scan only shows a toast.
        prefs().putLong("trial_start", System.currentTimeMillis() - 15 * 86400000L).commit();
        open();
        tap(R.id.start_scan_button);
        assertEquals("Your trial has expired", ShadowToast.getTextOfLatestToast());
        // No ScanningService request is made when the trial has expired.
        assertNull(next());
    }
}
