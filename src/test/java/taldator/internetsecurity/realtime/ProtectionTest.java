/*
 * Robolectric tests for the protection switch, real-time scanning of newly installed packages by
 * AppInstalledService, first-run registration, and trial-day counting. The tests share state
 * through the "state_shared_preferences" file, mainly the keys active_protection and trial_start.
 * open() builds MainActivity and keeps it in main, which state() and later clicks read, so it must
 * run before them. guard() opens the activity and then builds the service from the start intent
 * the activity produced. install() then broadcasts a package addition and, if a scan service was
 * started, runs it to the end and checks what it stored.
 */
package taldator.internetsecurity.realtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import java.io.*;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;

import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import taldator.internetsecurity.*;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.dialog.*;
import taldator.internetsecurity.model.*;
import taldator.internetsecurity.repository.*;
import taldator.internetsecurity.scanner.ScanningService;
import taldator.internetsecurity.status.ServiceState;

@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {
    /**
     * Milliseconds in a day, 24 * 60 * 60 * 1000, used to move trial_start back by whole days.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("state_shared_preferences", 0);
    }

    private MainActivity open() {
        // Kept in the field so state() and realTimeRules act on the most recently opened activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs whatever the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(Intent i) {
        return i.getComponent().getClassName();
    }

    /**
     * Gives, for example, "true Protection enabled": whether the switch can be pressed, then its
     * status text.
     */
    private String state() {
        return main.findViewById(R.id.app_enabled_button).isEnabled() + " "
                + ((TextView) main.findViewById(R.id.app_enabled_state_text)).getText();
    }

    @Test
    public void protectionSwitch() {
        String service = AppInstalledService.class.getName();
        View button = open().findViewById(R.id.app_enabled_button);
        // Opening the activity with protection on starts AppInstalledService.
        assertEquals(service, name(shadowOf(app).getNextStartedService()));
        click(button);
        assertFalse(prefs.getBoolean("active_protection", true));
        assertEquals(service, name(shadowOf(app).getNextStoppedService()));
        assertEquals("true Protection disabled", state());
        click(button);
        assertTrue(prefs.getBoolean("active_protection", false));
        assertEquals(service, name(shadowOf(app).getNextStartedService()));
        assertEquals("true Protection enabled", state());
        final boolean[] told = {true};
        // The repository path must have the same effect as the button. told starts true, so the
        // assertion passes only if the callback actually runs with false.
        AppRepository.getInstance().setProtectionActive(false, new ReportRepository.FlagCallback() {
            public void onFlag(boolean set) {
                told[0] = set;
            }
        });
        TestSupport.settle();
        assertFalse(told[0] || prefs.getBoolean("active_protection", true));
        assertEquals(service, name(shadowOf(app).getNextStoppedService()));
        // A stamp 15 days back is past the 14-day trial that trialRules pins down, so even with
        // active_protection true the switch is disabled and shows protection as off.
        prefs.edit().putLong("trial_start", System.currentTimeMillis() - 15 * DAY).putBoolean("active_protection", true).commit();
        open();
        assertEquals("false Protection disabled", state());
    }

    private ServiceController<AppInstalledService> guard() {
        open();
        // startCommand(0, 1) delivers the activity's intent as the service's first start, with no
        // flags.
        return Robolectric.buildService(AppInstalledService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private HistoryItem install(String pkg, String content, boolean replacing) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(content.getBytes("US-ASCII"));
        zip.close();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Both source paths point at the generated apk, so whichever one the scanner reads finds
        // the file.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // EXTRA_REPLACING tells apart a fresh install from an update of an existing package;
        // realTimeRules sends both kinds.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        // Idling delivers the broadcast, so any scan it triggers is already queued as a started
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(app).getNextStartedService();
        // No scan started means the broadcast was ignored; callers assert null to check that rule.
        if (scan == null) {
            return null;
        }
        Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
        // Settles repeatedly until the scan finishes, since one pass may not drain all of its
        // background work.
        while (ScanningService.isRunning()) {
            TestSupport.settle();
        }
        ThreatDatabase db = new ThreatDatabase(app);
        HistoryItem report = db.getAllItems().get(0);
        // Takes the first stored report, which relies on reset leaving the database empty.
        // Real-time reports have type 2, while ScanTest shows full scans stored as type 1.
        assertEquals(2, report.getType());
        // For a clean apk this list is empty and the loop checks nothing; otherwise every threat
        // must name this package with the EICAR-Test-File description.
        for (ReportItem threat : db.getThreatsByItemId(report.getId())) {
            assertEquals(pkg + " EICAR-Test-File", threat.getPackageName() + " " + threat.getDescription());
        }
        db.close();
        return report;
    }

    /**
     * The EICAR antivirus test string, written as the apk's classes.dex contents so the scanner
     * has something to detect.
     */
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Test
    public void realTimeScan() throws Exception {
        guard();
        assertEquals(1, install("com.example.bad", EICAR, false).getIssuesCount());
    }

    @Test
    public void realTimeRules() throws Exception {
        ServiceController<AppInstalledService> guard = guard();
        // A clean new install still produces a report, with zero issues.
        assertEquals(0, install("com.example.clean", "hello", false).getIssuesCount());
        // An update of an existing package, flagged as replacing, starts no scan even when it is
        // infected.
        assertNull(install("com.example.bad", EICAR, true));
        // Switching protection off stops the guard service, which the test then destroys.
        click(main.findViewById(R.id.app_enabled_button));
        assertNotNull(shadowOf(app).getNextStoppedService());
        guard.destroy();
        // With protection off, a new infected install is not scanned.
        assertNull(install("com.example.bad2", EICAR, false));
        // Here the trial stamp is exactly 14 days old, which trialRules shows is expired, and
        // protection is still switched off. A freshly created service then still starts no scan.
        prefs.edit().putLong("trial_start", System.currentTimeMillis() - 14 * DAY).commit();
        Robolectric.buildService(AppInstalledService.class).create();
        assertNull(install("com.example.bad3", EICAR, false));
    }

    @Test
    public void firstRun() throws Exception {
        // The test expects the registration POST to reach this loopback port, where one empty
        // response is waiting for it.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start(InetAddress.getByName("127.0.0.1"), 8472);
        // A fixed ANDROID_ID, so the request body can be compared exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");
        long before = System.currentTimeMillis();
        open();
        // The first open stamps trial_start with the current time.
        assertTrue(prefs.getLong("trial_start", 0) >= before);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof TermsDialog && terms.isShowing());
        terms.findViewById(R.id.terms_accept_button).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email instanceof EmailDialog && !terms.isShowing());
        EditText field = email.findViewById(R.id.email_field);
        // Both an empty address and one with nothing after "@" are refused with the error text,
        // and the dialog stays open.
        for (String bad : new String[]{"", "user@"}) {
            field.setText(bad);
            email.findViewById(R.id.email_ok_button).performClick();
            assertEquals("Enter a valid email address", String.valueOf(field.getError()));
            assertTrue(email.isShowing());
        }
        field.setText("user@example.com");
        email.findViewById(R.id.email_ok_button).performClick();
        assertFalse(email.isShowing());
        // Waits up to ten seconds for the request; if none arrives, request is null and the
        // assertions below fail.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        server.shutdown();
        assertEquals("POST /register", request.getMethod() + " " + request.getPath());
        // The body is form-encoded, so "@" in the email appears as %40.
        assertEquals("email=user%40example.com&android_id=0123abcd", request.getBody().readUtf8());
        MainActivity a = open();
        // On reopening, no new dialog is shown: the latest dialog is still the email dialog from
        // the first run.
        assertSame(email, ShadowDialog.getLatestDialog());
        // A positive mode shows the remaining trial days in the action bar subtitle, and -1 shows
        // the locked message.
        a.setScanMode(5);
        assertEquals("5 days of trial left", a.getActionBar().getSubtitle());
        a.setScanMode(-1);
        assertEquals("Locked: the licence is not valid", a.getActionBar().getSubtitle());
    }

    /**
     * Long.MIN_VALUE means leave trial_start unset; any other value stamps it that many
     * milliseconds in the past. The result reads "state/days left/valid".
     */
    private String trial(long stampAgo) {
        if (stampAgo != Long.MIN_VALUE) {
            prefs.edit().putLong("trial_start", System.currentTimeMillis() - stampAgo).commit();
        }
        ServiceState s = AVApplication.getServiceState();
        return s.getState() + "/" + s.getTrialDays() + "/" + AVApplication.isTrialValid();
    }

    @Test
    public void trialRules() {
        String trial = ServiceState.TRIAL + "/", expired = ServiceState.EXPIRED + "/0/false";
        // With no stamp, the full 14 days are left.
        assertEquals(trial + "14/true", trial(Long.MIN_VALUE));
        assertEquals(trial + "14/true", trial(0));
        // One day plus a second has passed, leaving 13 days; one minute short of 14 days still
        // leaves 1. Both fit 14 minus the whole days elapsed.
        assertEquals(trial + "13/true", trial(DAY + 1000));
        assertEquals(trial + "1/true", trial(14 * DAY - 60000));
        // Exactly 14 days, or far beyond that, gives the expired state with 0 days and an invalid
        // trial.
        assertEquals(expired, trial(14 * DAY));
        assertEquals(expired, trial(400 * DAY));
        // A stamp about 30 days in the future counts as a full, valid 14-day trial.
        assertEquals(trial + "14/true", trial(-30 * DAY + 1));
    }
}
