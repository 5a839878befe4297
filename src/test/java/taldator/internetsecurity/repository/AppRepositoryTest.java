/*
 * Tests for the AppRepository singleton: its asynchronous loaders for the installed and store
 * versions, the store-page intent, and saving settings through the shared preferences. Each load
 * hands its value to a callback, and the test reads it only after TestSupport.settle has run the
 * pending work. setUp resets the shared state, and tearDown removes the proxy system properties
 * that the store-version test sets.
 */
package taldator.internetsecurity.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.TestSupport;
import taldator.internetsecurity.model.ProtectionSettings;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    /**
     * Holds the last value any callback delivered. It starts as null, so a callback that never
     * runs makes the following assertion compare against null.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final ReportRepository.StringCallback toResult = new ReportRepository.StringCallback() {
        @Override
        public void onString(String value) {
            result.set(value);
        }
    };

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so the proxy must be cleared or later network
        // code in the same run would use it too.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void installedVersionIsTheManifestVersionName() {
        // The loader reports the manifest's version name, "1.0" in the test build.
        AppRepository.getInstance().loadAppVersion(toResult);
        TestSupport.settle();
        assertEquals("1.0", result.get());
    }

    @Test
    public void storeVersionIsEmptyWhenTheStoreCannotBeReached() {
        // the request goes to a closed port on this machine, so nothing leaves it
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        AppRepository.getInstance().loadStoreVersion(toResult);
        TestSupport.settle();
        // A store that cannot be reached yields an empty string rather than an error or a missing
        // callback.
        assertEquals("", result.get());
    }

    @Test
    public void clearOpensTheStorePageInANewTask() {
        // The page is opened without an activity, so the test reads the intent from the
        // Application's shadow.
        AppRepository.getInstance().openStorePage();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppFlags.Links.launchUrl, intent.getDataString());
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context
        // such as the Application.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void settingsAreReadBackFromThePreferences() {
        ReportRepository.EntryCallback toResult = new ReportRepository.EntryCallback() {
            @Override
            public void onEntry(ProtectionSettings settings) {
                result.set(settings);
            }
        };
        AppRepository repository = AppRepository.getInstance();
        // Defaults when nothing is stored: scan behaviour off, active protection on, update
        // interval 4.
        repository.loadSettings(toResult);
        TestSupport.settle();
        ProtectionSettings fresh = (ProtectionSettings) result.get();
        assertFalse(fresh.isScanBehavior());
        assertTrue(fresh.isActiveProtection());
        assertEquals(4, fresh.getUpdateInterval());

        // The callbacks are deliberately empty; only what is read back from the preferences
        // afterwards is checked.
        repository.setProtectionActive(false, new ReportRepository.FlagCallback() {
            @Override
            public void onFlag(boolean set) {
            }
        });
        repository.setUpdateInterval(2, new ReportRepository.IntCallback() {
            @Override
            public void onInt(int i) {
            }
        });
        // Loading again after the two writes must return the new values, showing that they were
        // persisted and not just held in memory.
        repository.loadSettings(toResult);
        TestSupport.settle();
        ProtectionSettings stored = (ProtectionSettings) result.get();
        assertFalse(stored.isActiveProtection());
        assertEquals(2, stored.getUpdateInterval());
    }
}
