/*
 * Keeps a receiver for package-added broadcasts registered for as long as the service lives and,
 * for each fresh install, starts ScanningService with scan_type 2 and the package name. The
 * receiver is registered in onCreate and unregistered in onDestroy; onStartCommand does no work.
 */
package taldator.internetsecurity.realtime;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.scanner.ScanningService;

/**
 * Real-time protection: while it runs, each newly installed app (not a replaced one) is scanned
 * by ScanningService as a real-time scan, as long as the trial check passes. Sticky.
 */
public class AppInstalledService extends Service {

    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skipped: updates of an installed app (EXTRA_REPLACING), broadcasts without a data
            // URI, and any install while AVApplication.isTrialValid is false.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null
                    || !AVApplication.isTrialValid()) {
                return;
            }
            Intent scan = new Intent(AppInstalledService.this, ScanningService.class);
            scan.putExtra("scan_type", 2);
            // The broadcast's data is a package: URI, so its scheme-specific part is the package
            // name.
            scan.putExtra("package_name", intent.getData().getSchemeSpecificPart());
            startService(scan);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it and onCreate registers the receiver
        // again; the intent may then be null, which does no harm since it is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
