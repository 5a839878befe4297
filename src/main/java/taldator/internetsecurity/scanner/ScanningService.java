/*
 * onStartCommand either flags a stop or, when no scan runs, starts one thread that calls scan.
 * scan collects apps and files, walks them while posting start and progress events through post,
 * stores a HistoryItem with its ReportItems in ThreatDatabase, and last posts the end event from
 * the main thread, where it clears the flags and stops the service. The static running flag is
 * read elsewhere through isRunning; scanning is touched only on the main thread, and stopRequested
 * is the one flag the scan thread reads while other code sets it.
 */
package taldator.internetsecurity.scanner;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import taldator.engine.ScanEngine;
import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.BusHolder;
import taldator.internetsecurity.database.ScanDatabase;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.events.ScanCompletedEvent;
import taldator.internetsecurity.events.ScanInterruptedEvent;
import taldator.internetsecurity.events.ScanProgressEvent;
import taldator.internetsecurity.events.ScanStartEvent;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.utilities.ApkScanner;
import taldator.internetsecurity.utilities.AppExecutors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one scan at a time on a thread of its own and posts its progress on the bus (main thread).
 * Extras: "scan_type" (0 scheduled and 1 on demand: the installed non-system apps and the storage;
 * 2 real time: the app "package_name"; 3 custom: the files and folders chosen for it), and
 * "service_action" (2 stops the running scan). The scan is stored, stopped or not, and the service
 * then stops itself.
 */
public class ScanningService extends Service {

    private static final String TAG = ScanningService.class.getSimpleName();
    public static final int ACTION_STOP = 2;

    /**
     * Static and volatile so isRunning gives a current answer whatever thread reads it.
     */
    private static volatile boolean running;
    /**
     * Changed only on the main thread (onStartCommand and the end runnable), so it needs no
     * volatile.
     */
    private boolean scanning;
    /**
     * Volatile: set on the main thread, polled by the scan thread before each item.
     */
    private volatile boolean stopRequested;

    /**
     * True from the service's start until its scan has ended (its end posted on the main thread).
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stop with no scan running ends the service at once; with one running, the scan thread
        // sees the flag before its next item and ends as interrupted.
        if (intent.getIntExtra("service_action", 0) == ACTION_STOP) {
            stopRequested = true;
            if (!scanning) {
                running = false;
                stopSelf();
            }
        } else if (!scanning) {
            scanning = true;
            stopRequested = false;
            // A missing scan_type counts as 1.
            final int type = intent.getIntExtra("scan_type", 1);
            final String packageName = intent.getStringExtra("package_name");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scan(type, packageName);
                }
            }, "scan").start();
        }
        return START_NOT_STICKY;
    }

    /**
     * Goes through the scan's apps, then its files, until done or stopped; then stores the report
     * and posts how it ended.
     */
    private void scan(int type, String packageName) {
        long start = System.currentTimeMillis();
        post(new ScanStartEvent());
        // The engine is started here if its status is 0, the same check ApkScanner makes.
        if (ScanEngine.getInstance().getStatus() == 0) {
            ScanEngine.getInstance().init(AVApplication.getEngineConfig());
        }
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<>();
        List<File> files = new ArrayList<>();
        if (type == 0 || type == 1) {
            for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                // Only apps without FLAG_SYSTEM; the storage walk follows them.
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    apps.add(app);
                }
            }
            collectFiles(Environment.getExternalStorageDirectory(), files);
        } else if (type == 2) {
            try {
                apps.add(pm.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "not installed: " + packageName);
            }
        } else {
            for (FileItem item : ScanDatabase.getInstance(this).loadList()) {
                collectFiles(new File(item.getPath()), files);
            }
        }

        List<ReportItem> threats = new ArrayList<>();
        int total = apps.size() + files.size();
        int done = 0;
        String current = "";
        // One index walks apps first, then files: with 3 apps and 5 files, done 0 to 2 are apps
        // and done 3 to 7 are files 0 to 4.
        while (done < total && !stopRequested) {
            if (done < apps.size()) {
                ApplicationInfo app = apps.get(done);
                current = app.sourceDir;
                ApkScanner scanner = new ApkScanner(this, app.packageName, app.sourceDir, null);
                try {
                    scanner.scan();
                } catch (IOException | PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "cannot scan " + current + ": " + e);
                }
                // Checked even after an exception, so a threat found before the failure is still
                // reported.
                if (scanner.getThreatName() != null) {
                    threats.add(threat(pm.getApplicationLabel(app).toString(),
                            scanner.getThreatName(), app.packageName));
                }
            } else {
                File file = files.get(done - apps.size());
                current = file.getAbsolutePath();
                try {
                    String threat = ScanEngine.getInstance().scanFile(file);
                    if (threat != null) {
                        threats.add(threat(file.getName(), threat, current));
                    }
                } catch (IOException e) {
                    Log.w(TAG, "cannot scan " + current + ": " + e);
                }
            }
            done++;
            // Progress is posted after each item: in the 3 plus 5 example, after the fourth item
            // it reads 4 done and 50 percent.
            post(new ScanProgressEvent(threats.size(), percent(done, total), current, done));
        }

        HistoryItem report = new HistoryItem();
        report.setType(type);
        report.setTimestamp(start);
        report.setDuration(System.currentTimeMillis() - start);
        // done counts apps and files alike, and is what was actually scanned when the scan was
        // stopped.
        report.setFilesScanned(done);
        report.setIssuesCount(threats.size());
        // The report is stored whether the scan finished or was stopped, and before the end event
        // is posted.
        new ThreatDatabase(this).insertReport(report, threats);

        // Fewer items done than collected means a stop request cut the loop.
        final Object end = done < total
                ? new ScanInterruptedEvent(threats.size(), percent(done, total), current, done)
                : new ScanCompletedEvent(threats.size(), percent(done, total), current, done);
        // Ends on the main thread, so whoever reads isRunning there sees the scan end with its event.
        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                running = false;
                BusHolder.bus.post(end);
                stopSelf();
            }
        });
    }

    /**
     * The share of the scan's items done, in percent; a scan of nothing is complete.
     */
    private static float percent(int done, int total) {
        // Example: 4 of 8 gives 50.0; 0 of 0 gives 100.
        return total == 0 ? 100f : done * 100f / total;
    }

    private static ReportItem threat(String title, String threatName, String packageName) {
        ReportItem item = new ReportItem();
        item.setTitle(title);
        item.setDescription(threatName);
        item.setPackageName(packageName);
        item.setStatus(5);
        return item;
    }

    /**
     * Adds the file, or every file under the folder; an unreadable folder adds nothing.
     */
    private static void collectFiles(File file, List<File> files) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                // Sorting by path makes the scan order, and so the progress names, the same from
                // run to run.
                Arrays.sort(children);
                for (File child : children) {
                    collectFiles(child, files);
                }
            }
        } else if (file.exists()) {
            files.add(file);
        }
    }

    private static void post(final Object event) {
        // All events go through the main looper, so they reach the bus in the order posted, and
        // the end runnable queued after them comes last.
        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusHolder.bus.post(event);
            }
        });
    }
}
