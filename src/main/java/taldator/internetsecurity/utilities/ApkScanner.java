/*
 * Opens an APK as a zip archive and feeds each entry's stream to ScanEngine, starting the engine
 * first if its status is 0. Results live in two places: the returned ScanProgress counts the
 * entries with a threat, and threatName, read later through getThreatName, keeps the first threat
 * name. ScanningService reads only the latter.
 */
package taldator.internetsecurity.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import taldator.engine.EngineListener;
import taldator.engine.ScanEngine;
import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.repository.ScanProgress;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs the scan engine over each entry of an app's APK.
 */
public class ApkScanner {

    private final Context context;
    private final String packageName;
    private final String apkPath;
    private final EngineListener listener;
    /**
     * Set by scan at the first threat and not changed by later ones.
     */
    private String threatName;

    /**
     * A null apkPath scans the package's own APK; a null listener is told nothing.
     */
    public ApkScanner(Context context, String packageName, String apkPath, EngineListener listener) {
        this.context = context;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.listener = listener;
    }

    /**
     * Scans every entry, telling the listener onProgress(entry, entries done, entries in all).
     * The returned progress counts the entries that hold a threat.
     */
    public ScanProgress scan() throws IOException, PackageManager.NameNotFoundException {
        ScanEngine engine = ScanEngine.getInstance();
        if (engine.getStatus() == 0) {
            engine.init(AVApplication.getEngineConfig());
        }
        // The package lookup happens only for a null apkPath, and only then can
        // NameNotFoundException be thrown.
        String path = apkPath != null ? apkPath
                : context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        ScanProgress progress = new ScanProgress();
        progress.setCurrentPackage(packageName);
        // A path that is not a zip archive throws IOException before any entry is read.
        ZipFile apk = new ZipFile(path);
        try {
            int done = 0;
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                progress.setCurrentFile(entry.getName());
                InputStream in = apk.getInputStream(entry);
                try {
                    String threat = engine.scan(in);
                    if (threat != null) {
                        // Later threats still raise the count below, so an APK with three infected
                        // entries returns 3 but names only the first.
                        if (threatName == null) {
                            threatName = threat;
                        }
                        progress.setProgress(progress.getProgress() + 1);
                    }
                } finally {
                    // Each entry stream is closed even when the engine throws, and the archive in
                    // the outer finally, so a failing scan leaves neither open.
                    in.close();
                }
                done++;
                if (listener != null) {
                    // Example: in an APK of 40 entries the tenth call is onProgress(name, 10, 40).
                    listener.onProgress(entry.getName(), done, apk.size());
                }
            }
        } finally {
            apk.close();
        }
        // Reached only when every entry was read; an exception skips it.
        progress.setFinished(true);
        return progress;
    }

    /**
     * The name of the first threat the scan found, or null.
     */
    public String getThreatName() {
        return threatName;
    }
}
