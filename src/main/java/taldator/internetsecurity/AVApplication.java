/*
 * Holds the running Application in a static field so any code can reach the app context, and works
 * out the trial state from a stamp in the "state_shared_preferences" store. getServiceState reads
 * that stamp on each call, and isTrialValid builds on it. Every static method needs onCreate to
 * have run first, since they all go through the stored instance.
 */
package taldator.internetsecurity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import taldator.engine.EngineConfig;
import taldator.internetsecurity.status.ServiceState;

/**
 * Application object: keeps its instance for static access, and answers the trial state. The trial
 * runs 14 days from the "trial_start" stamp that StartFragment writes on the first start.
 */
public class AVApplication extends Application {

    private static final int TRIAL_DAYS = 14;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Set in onCreate and null until then, so getAppContext and everything built on it fails if
     * called earlier.
     */
    private static AVApplication instance;
    private static boolean serviceEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AVApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static EngineConfig getEngineConfig() {
        // Builds a new EngineConfig on every call; nothing is cached.
        return new EngineConfig(getAppContext());
    }

    /**
     * TRIAL with 14 days while no trial start is stamped; then 14 less the whole days since the
     * stamp while that is above 0, else EXPIRED.
     */
    public static ServiceState getServiceState() {
        SharedPreferences prefs = getAppContext().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE);
        if (!prefs.contains("trial_start")) {
            return new ServiceState(ServiceState.TRIAL, TRIAL_DAYS);
        }
        // Counts whole days by integer division. A stamp 3.5 days old gives 3, so 11 days are
        // left; at exactly 14 days old it gives 0 left, and the state is EXPIRED.
        long daysSince = (System.currentTimeMillis() - prefs.getLong("trial_start", 0)) / DAY_MILLIS;
        long daysLeft = TRIAL_DAYS - daysSince;
        if (daysLeft > 0) {
            // a stamp in the future (a clock set back) never gives more than the 14 days
            return new ServiceState(ServiceState.TRIAL, (int) Math.min(daysLeft, TRIAL_DAYS));
        }
        return new ServiceState(ServiceState.EXPIRED, 0);
    }

    public static boolean isTrialValid() {
        int state = getServiceState().getState();
        // ACTIVE is accepted too, though getServiceState here only returns TRIAL or EXPIRED.
        return state == ServiceState.TRIAL || state == ServiceState.ACTIVE;
    }

    public static void setServiceEnabled(boolean enabled) {
        serviceEnabled = enabled;
    }

    /**
     * Real-time protection keeps a service running, which a low-RAM device is not asked to do.
     */
    public static boolean isProtectionSupported() {
        ActivityManager manager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return !manager.isLowRamDevice();
    }
}
