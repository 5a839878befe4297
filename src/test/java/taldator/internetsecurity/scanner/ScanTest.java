package taldator.internetsecurity.scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.squareup.otto.Subscribe;
import java.io.*;
import java.util.*;
import java.util.zip.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import taldator.internetsecurity.*;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.events.ScanProgressEvent;
import taldator.internetsecurity.model.*;
import taldator.internetsecurity.repository.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanTest {
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    Application app = RuntimeEnvironment.getApplication();
    File root = Environment.getExternalStorageDirectory();
    MainActivity a;
    List<ScanProgressEvent> events = new ArrayList<>();

    @Subscribe public void on(ScanProgressEvent e) { events.add(e); }

    @Before public void setUp() throws IOException {
        TestSupport.reset();
        app.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean("issued_warning", true).commit();
        write("clean.txt", "hello");
    }

    void write(String name, String text) throws IOException {
        File f = new File(root, name);
        f.getParentFile().mkdirs();
        try (Writer w = new FileWriter(f)) { w.write(text); }
    }

    /** Two infected files (one across the engine's 8192-byte read) and an infected app. */
    void plant() throws IOException {
        write("eicar.com", EICAR);
        write("sub/dir/eicar.txt", String.join("", Collections.nCopies(8170, " ")) + EICAR);
        File apk = new File(app.getCacheDir(), "bad.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            zip.write(EICAR.getBytes());
        }
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.bad";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.sourceDir = apk.getPath();
        p.applicationInfo.nonLocalizedLabel = "Bad App";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    Intent next() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(ScanningService.class.getName())) return i;
        return null;
    }

    /** Starts the service as the phone does, right after it is asked to. */
    ServiceController<ScanningService> service() {
        return Robolectric.buildService(ScanningService.class, next()).create().startCommand(0, 1);
    }

    void open() { a = Robolectric.buildActivity(MainActivity.class).setup().get(); }
    void tap(int id) { a.findViewById(id).performClick(); TestSupport.settle(); }
    String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    int shown(int id) { return a.findViewById(id).getVisibility(); }

    View row(String title) {
        RecyclerView list = a.findViewById(R.id.threats_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.threat_title)).getText().toString().equals(title))
                return list.getChildAt(i);
        throw new AssertionError(title);
    }
    String label(String title) { return ((TextView) row(title).findViewById(R.id.resolved_label)).getText().toString(); }

    @Test public void scan() throws IOException {
        plant();
        open();
        BusHolder.bus.register(this);
        a.findViewById(R.id.start_scan_button).performClick();
        TextView issues = a.findViewById(R.id.number_of_issues_found), file = a.findViewById(R.id.current_file),
                files = a.findViewById(R.id.files_scanned);
        View circle = a.findViewById(R.id.custom_progressBar);
        ServiceController<ScanningService> s = service();
        TestSupport.settle();
        ScanProgressEvent last = events.get(events.size() - 1);
        for (ScanProgressEvent e : events) assertEquals(e.getFilesCount() * 100f / last.getFilesCount(), e.getProgress(), 1e-3);
        String path = new File(root, "sub/dir/eicar.txt").getPath();
        assertEquals(path, last.getCurrentFile());
        assertEquals("3", issues.getText().toString());
        assertEquals(path.substring(path.length() - 30), file.getText().toString());
        int n = last.getFilesCount();
        assertEquals(n + " files scanned", files.getText().toString());
        Canvas c = new Canvas();
        circle.draw(c);
        assertEquals(360f, ((ShadowLegacyCanvas) Shadow.extract(c)).getDrawnArc(0).sweepAngle, 0);
        assertEquals("3 issues found", text(R.id.report_first_line));
        assertEquals(n + " files scanned", text(R.id.report_second_line));
        assertEquals("You are in danger", text(R.id.report_third_line));
        for (String t : new String[]{"Bad App", "eicar.com", "eicar.txt"})
            assertEquals(View.VISIBLE, row(t).findViewById(R.id.check_box_resolve).getVisibility());
        ThreatDatabase db = new ThreatDatabase(app);
        HistoryItem r = db.getLatestItem();
        assertEquals("1 3 " + n, r.getType() + " " + r.getIssuesCount() + " " + r.getFilesScanned());
        assertEquals(3, db.getThreatsByItemId(r.getId()).size());
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
        BusHolder.bus.unregister(this);
    }

    @Test public void stop() throws Exception {
        plant();
        File pipe = new File(root, "a_pipe"); // the first file: holds the scan until a writer opens it
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        open();
        BusHolder.bus.register(this);
        a.findViewById(R.id.start_scan_button).performClick();
        ServiceController<ScanningService> s = service();
        while (events.isEmpty() || events.get(events.size() - 1).getIssuesFound() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        a.findViewById(R.id.stop_scan).performClick();
        assertEquals(a.getString(R.string.interrupting), text(R.id.scan_status));
        s.withIntent(next()).startCommand(0, 2);
        Thread writer = new Thread(() -> { try { new FileOutputStream(pipe).close(); } catch (IOException e) { } });
        writer.setDaemon(true);
        writer.start();
        TestSupport.settle();
        HistoryItem r = new ThreatDatabase(app).getLatestItem();
        assertEquals(1, r.getIssuesCount());
        assertEquals("1 issues found", text(R.id.report_first_line));
        assertEquals(r.getFilesScanned() + " files scanned", text(R.id.report_second_line));
        assertEquals("EICAR-Test-File", ((TextView) row("Bad App").findViewById(R.id.threat_description)).getText().toString());
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
        BusHolder.bus.unregister(this);
    }

    @Test public void resolve() throws IOException {
        plant();
        open();
        a.findViewById(R.id.start_scan_button).performClick();
        service();
        TestSupport.settle();
        tap(R.id.delete_threats);
        assertEquals(View.VISIBLE, row("eicar.com").findViewById(R.id.check_box_resolve).getVisibility());
        row("eicar.com").findViewById(R.id.check_box_resolve).performClick();
        row("eicar.txt").findViewById(R.id.check_box_resolve).performClick();
        tap(R.id.delete_threats);
        assertFalse(new File(root, "eicar.com").exists() || new File(root, "sub/dir/eicar.txt").exists());
        assertEquals("Deleted Deleted", label("eicar.com") + " " + label("eicar.txt"));
        assertEquals(View.VISIBLE, shown(R.id.ignore_delete_buttons));
        row("Bad App").findViewById(R.id.check_box_resolve).performClick();
        tap(R.id.ignore_threats);
        assertEquals("Ignored", label("Bad App"));
        assertEquals(View.GONE, shown(R.id.ignore_delete_buttons));
        tap(R.id.back_to_main);
        assertNotNull(a.findViewById(R.id.start_scan_button));
    }

    @Test public void unresolvable() throws IOException {
        File stuck = new File(root, "stuck"); // a folder that is not empty: deleting it fails
        new File(stuck, "inner").mkdirs();
        HistoryItem h = new HistoryItem();
        h.setIssuesCount(2);
        List<ReportItem> threats = new ArrayList<>();
        for (String path : new String[]{stuck.getPath(), "/gone/x.bin"}) {
            ReportItem t = new ReportItem();
            t.setTitle(new File(path).getName());
            t.setPackageName(path);
            threats.add(t);
        }
        long id = new ThreatDatabase(app).insertReport(h, threats);
        open();
        tap(R.id.scan_report_button);
        row("stuck").findViewById(R.id.check_box_resolve).performClick();
        tap(R.id.delete_threats);
        assertEquals("Unable to resolve some threats", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row("stuck").findViewById(R.id.check_box_resolve).getVisibility());
        assertTrue(stuck.exists());
        ThreatRepositoryImpl repository = new ThreatRepositoryImpl(app);
        threats.get(0).setResolution(1);
        threats.get(1).setResolution(0);
        repository.resolveThreat(threats.get(0), r -> { });
        repository.resolveThreat(threats.get(1), r -> { });
        TestSupport.settle();
        assertEquals("Unable to resolve the threat", ShadowToast.getTextOfLatestToast());
        ThreatDatabase db = new ThreatDatabase(app);
        assertEquals("5 0", db.getThreatsByItemId(id).get(0).getStatus() + " " + db.getThreatsByItemId(id).get(1).getStatus());
        assertEquals("0 1", db.getItemById(id).getDeletedCount() + " " + db.getItemById(id).getIgnoredCount());
    }

    @Test public void lastReportAndFullScan() {
        open();
        tap(R.id.scan_report_button);
        assertEquals("No data available", text(R.id.error_message));
        ScanLauncher.getInstance().startFullScan();
        service();
        TestSupport.settle();
        a.onBackPressed();
        TestSupport.settle();
        tap(R.id.scan_report_button);
        HistoryItem r = new ThreatDatabase(app).getLatestItem();
        assertEquals("1 0", r.getType() + " " + r.getIssuesCount());
        assertEquals(View.VISIBLE, shown(R.id.last_present_no_issues));
        assertEquals(r.getFilesScanned() + " files scanned", text(R.id.report_second_line_no_issues));
        assertEquals(View.VISIBLE, shown(R.id.back_to_main));
    }

    @Test public void trialOver() {
        app.getSharedPreferences("state_shared_preferences", 0).edit()
                .putLong("trial_start", System.currentTimeMillis() - 15 * 86400000L).commit();
        open();
        tap(R.id.start_scan_button);
        assertEquals("Your trial has expired", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
