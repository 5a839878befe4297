/*
 * Checks the definitions update from every entry point against a MockWebServer: the Update
 * button's icon and spinner, the periodic JobScheduler job, and AppRepository's state and wait
 * callbacks. It also checks that ScanEngine turns away bad definition files and finds a match that
 * crosses a read-buffer boundary. The shared listener writes into got, and each test clears the
 * slot it reads before each call. Response bodies are queued before serve starts the server and
 * are handed out one per request, in order.
 */
package taldator.internetsecurity.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.*;
import java.net.InetAddress;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import taldator.engine.EngineListener;
import taldator.engine.ScanEngine;
import taldator.internetsecurity.*;
import taldator.internetsecurity.alarm.UpdateDbJobService;
import taldator.internetsecurity.repository.AppRepository;
import taldator.internetsecurity.repository.ReportRepository;

/** The definitions update: from the Update button, the scheduled job, the repository; the engine's rules. */
@RunWith(RobolectricTestRunner.class)
public class EngineUpdateTest {
    /**
     * The standard antivirus test string, which the bundled definitions report as EICAR-Test-File.
     */
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    // version 2.0 of 2024-06-01, one more signature: "NEWTHREAT"
    private static final String NEWER = "2.0 2024-06-01\nEICAR-Test-File=58354F21\nNew-Threat=4E 45 57 54 48 52 45 41 54\n";
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Slot 0 takes repository results, slot 1 the last onError exception and slot 2 the last
     * onComplete exception.
     */
    private final Object[] got = new Object[3];
    private final EngineListener listener = new EngineListener() {
        @Override public void onProgress(String url, int read, int total) { }
        @Override public void onError(Exception e) { got[1] = e; }
        @Override public void onComplete(Exception e) { got[2] = e; }
    };

    @Before public void setUp() { TestSupport.reset(); }

    @After public void tearDown() throws IOException { server.close(); }

    private void serve(String... bodies) throws IOException {
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body));
        // The update request goes to this fixed loopback port, so nothing answers it until serve
        // has run; the bodies are queued first so the first request already has one.
        server.start(InetAddress.getByName("127.0.0.1"), 8471);
    }

    private String scan(String content) throws IOException {
        // US-ASCII maps each character to one byte, so string offsets equal stream offsets in
        // matchesAcrossReadBuffers.
        return ScanEngine.getInstance().scan(new ByteArrayInputStream(content.getBytes("US-ASCII")));
    }

    private void loadEngineState() {
        AppRepository.getInstance().loadEngineState(new ReportRepository.DateCallback() {
            @Override public void onDate(String version, Date date) { got[0] = version + " " + date.getTime(); }
        });
        TestSupport.settle();
    }

    private void waitForUpdate() {
        // Cleared first, so null afterwards means the callback has not fired.
        got[0] = null;
        AppRepository.getInstance().waitForUpdate(new ReportRepository.BooleanCallback() {
            @Override public void onBoolean(boolean result) { got[0] = result; }
        });
        TestSupport.settle();
    }

    private JobInfo pendingJob(int interval) {
        AppRepository.getInstance().scheduleUpdateAlarms(interval);
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob("update-db-alarm-job".hashCode());
    }

    @Test public void updateButtonFetchesNewerDefinitions() throws Exception {
        app.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean("issued_warning", true).commit();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.update_button);
        View icon = activity.findViewById(R.id.update_image);
        View spinner = activity.findViewById(R.id.update_progressbar);
        // With no server the update fails, and afterwards the icon is back and the spinner hidden.
        button.performClick(); // nothing serves the URL yet
        TestSupport.settle();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        serve(NEWER);
        button.performClick();
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Runs the posted main-thread work, so the update is under way before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick(); // ignored while the update runs
        TestSupport.settle();
        // A single request shows that the click made during the update started no second fetch.
        assertEquals(1, server.getRequestCount());
        loadEngineState();
        // The deprecated Date constructor takes years since 1900 and a zero-based month, which
        // gives local midnight of the date in NEWER's header.
        assertEquals("2.0 " + new Date(124, 5, 1).getTime(), got[0]);
        assertEquals("New-Threat", scan("..NEWTHREAT.."));
    }

    @Test public void scheduledJobUpdatesDefinitions() throws Exception {
        serve(NEWER);
        // Interval 2 is stored under automatic_update; by eachIntervalHasItsWindow it is the
        // six-hour period.
        AppRepository.getInstance().setUpdateInterval(2, new ReportRepository.IntCallback() {
            @Override public void onInt(int i) { }
        });
        TestSupport.settle();
        assertEquals(2, app.getSharedPreferences("state_shared_preferences", 0).getInt("automatic_update", -1));
        JobInfo job = pendingJob(2);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        assertTrue(job.isPersisted() && job.isPeriodic());
        UpdateDbJobService service = Robolectric.buildService(UpdateDbJobService.class).create().get();
        // JobParameters is built directly from the job's id and extras, with the other arguments
        // null or false. Returning true means the job goes on after onStartJob returns, so the
        // finished flag can be checked only after settle.
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null,
                null, 0, false, false, false, null, null, null)));
        TestSupport.settle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals("2.0", ScanEngine.getInstance().getVersion());
        // Interval 0 cancels the job, leaving nothing pending.
        assertNull(pendingJob(0));
    }

    @Test public void repositoryReportsEngineState() throws Exception {
        loadEngineState(); // initialises the engine with the bundled definitions
        assertEquals("1.0 " + new Date(124, 0, 1).getTime(), got[0]);
        waitForUpdate();
        assertNull(got[0]); // no update ended yet
        ScanEngine.getInstance().updateDefinitions(listener); // unreachable
        TestSupport.settle();
        // The failed fetch reports false to the callback that was waiting.
        assertEquals(false, got[0]);
        serve(NEWER);
        waitForUpdate();
        ScanEngine.getInstance().updateDefinitions(listener);
        TestSupport.settle();
        assertEquals(true, got[0]);
        assertEquals(1, ScanEngine.getInstance().getStatus());
    }

    @Test public void malformedDefinitionsAreKeptOut() throws Exception {
        // Four bodies: a pattern with a non-hex digit, a header whose date does not parse, a
        // header with no signatures, then a valid file; only the last one is taken.
        serve("3.0 2024-07-01\nBad=4G\n", "3.0 July\nA=41\n", "3.0 2024-07-01\n", NEWER);
        ScanEngine.getInstance().initialize(app);
        for (int i = 0; i < 3; i++) {
            got[1] = got[2] = null;
            ScanEngine.getInstance().updateDefinitions(listener);
            // The same IOException goes to onError and to onComplete, and the version stays 1.0,
            // so a rejected file replaces nothing and the bundled signatures still match.
            assertSame(got[1], got[2]);
            assertTrue(got[2] instanceof IOException);
            assertEquals("1.0", ScanEngine.getInstance().getVersion());
        }
        assertEquals("EICAR-Test-File", scan(EICAR));
        ScanEngine.getInstance().updateDefinitions(listener);
        // reset drops the engine singleton, so initialize reads the definitions the update stored
        // instead of the bundled 1.0.
        TestSupport.reset(); // as at the next start: the stored definitions load
        ScanEngine.getInstance().initialize(app);
        assertEquals("2.0", ScanEngine.getInstance().getVersion());
    }

    @Test public void matchesAcrossReadBuffers() throws Exception {
        ScanEngine.getInstance().initialize(app);
        char[] filler = new char[20000];
        java.util.Arrays.fill(filler, 'a');
        String clean = new String(filler);
        assertNull(scan(clean));
        // The signature starts 30 bytes before offset 8192, so it straddles that offset, which the
        // test treats as a read-buffer boundary; the all-'a' filler alone matches nothing.
        assertEquals("EICAR-Test-File", scan(clean.substring(0, 8192 - 30) + EICAR + clean));
    }

    @Test public void eachIntervalHasItsWindow() {
        int[] hours = {3, 6, 12, 24, 48};
        for (int i = 0; i < hours.length; i++) {
            // The period is each interval's hours plus 900 s, in ms: interval 1 gives (3 × 3600 +
            // 900) × 1000 = 11,700,000.
            assertEquals((hours[i] * 3600 + 900) * 1000L, pendingJob(i + 1).getIntervalMillis());
        }
    }
}
