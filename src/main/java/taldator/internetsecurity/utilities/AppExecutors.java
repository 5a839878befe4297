/*
 * Gives callers two ways to post work: background.execute and executeDelayed go through handler()
 * to one lazily started HandlerThread, and runOnMainThread posts to the main looper. The format
 * helpers build a SimpleDateFormat on every call, in the device's default time zone.
 */
package taldator.internetsecurity.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One background thread with a Looper, so work posted to it runs in order and may show Toasts,
 * and helpers to post to the main thread and to format times.
 */
public class AppExecutors {

    private static HandlerThread thread;

    public static final Background background = new Background();

    public static class Background {

        public void execute(Runnable runnable) {
            handler().post(runnable);
        }

        public void executeDelayed(Runnable runnable, long delayMillis) {
            handler().postDelayed(runnable, delayMillis);
        }
    }

    private static synchronized Handler handler() {
        // Synchronized so two first callers cannot start two threads; a thread that has died is
        // replaced.
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("background");
            thread.start();
        }
        // A new Handler per call; all of them share the one looper, so posts still run in order.
        return new Handler(thread.getLooper());
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A duration as minutes and seconds, e.g. 75000 ms gives "1:15".
     */
    public static String formatDuration(long millis) {
        // Minutes are not wrapped into hours: 3600000 ms gives "60:00".
        return String.format(Locale.US, "%d:%02d", millis / 60000, (millis / 1000) % 60);
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timestamp));
    }

    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timestamp));
    }
}
