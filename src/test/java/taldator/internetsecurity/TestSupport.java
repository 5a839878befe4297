/*
 * Undoes static state between Robolectric tests and drives asynchronous work until it is done.
 * reset nulls each listed class's static instance field by reflection, clears ScanningService's
 * running flag, the progress fragment's start flag and the pager's shared fragment list; it must
 * run before a test builds anything. settle repeats three steps fifteen times: drain the
 * background executor, wait out a running scan, and advance the main looper's fake clock.
 */
package taldator.internetsecurity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import taldator.internetsecurity.adapters.MainPagerAdapter;
import taldator.internetsecurity.scanner.ScanningService;
import taldator.internetsecurity.scanprogress.ScanProgressFragment;
import taldator.internetsecurity.utilities.AppExecutors;

/**
 * Shared by the tests: forgets the singletons that hold the previous test's application, and lets
 * the background thread and the main looper run until both are idle.
 */
public final class TestSupport {

    /**
     * Each class must declare a static field named instance; a missing class or field becomes an
     * AssertionError in reset, so renaming one of these singletons fails every test at setup.
     */
    private static final String[] SINGLETONS = {
            "taldator.internetsecurity.repository.AppRepository",
            "taldator.internetsecurity.repository.ScanLauncher",
            "taldator.internetsecurity.repository.AppInfoRepository",
            "taldator.internetsecurity.database.ScanDatabase",
            "taldator.engine.ScanEngine"};

    private TestSupport() {
    }

    /** Call first in every test (@Before). */
    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                // Passing null as the target works only because the field is static; nulling it
                // drops the object that still refers to the previous test's application.
                Field field = Class.forName(name).getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        try {
            Field running = ScanningService.class.getDeclaredField("running");
            running.setAccessible(true);
            running.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ScanProgressFragment.startScanOnCreate = false;
        MainPagerAdapter.getFragments().clear();
    }

    /**
     * Runs background and main-thread work, with 100 ms of fake time a round, until settled; a
     * running scan (on a thread of its own) is let finish first.
     */
    public static void settle() {
        // Fifteen rounds of 100 ms give 1.5 s of fake main-looper time in all; work posted to run
        // further ahead than that is not reached by one settle call.
        for (int i = 0; i < 15; i++) {
            drainBackground();
            awaitScan();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets the main looper run the scan's posts until the scan has ended. */
    private static void awaitScan() {
        // At least 5 ms per poll over 4000 polls gives the 20 s bound in the message; each poll
        // first runs whatever the scan thread has posted to the main looper so far, then sleeps so
        // that thread can move on.
        for (int i = 0; ScanningService.isRunning(); i++) {
            if (i == 4000) {
                throw new AssertionError("scan did not end in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void drainBackground() {
        // Works as a barrier: the latch counts down only when the background executor reaches this
        // task, so tasks queued ahead of it have at least been taken; work they queue in turn is
        // covered by the next settle round.
        final CountDownLatch latch = new CountDownLatch(1);
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        try {
            // The 20 s timeout turns a stuck background task into a test failure instead of a
            // hang.
            if (!latch.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("background thread did not settle");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
