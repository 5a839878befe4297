/*
 * One threat found by a scan, with a status that decides both its label and what resolve does.
 * packageName is either a file path or an app package, and resolve tells them apart by a leading
 * path separator. The caller sets the status to the chosen option first, then calls resolve, which
 * reports through the callback.
 */
package taldator.internetsecurity.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import taldator.internetsecurity.R;

import java.io.File;

/**
 * One threat of a stored report. The package name holds an app's package, or a file's path.
 * Status: 5 unresolved, 1 deleted, 0 ignored; a resolution is chosen by setting the status.
 */
public class ReportItem {

    private long id;
    private String packageName;
    private String title;
    private String description;
    /**
     * New items start unresolved (5) until a resolution sets the status.
     */
    private int status = 5;
    private boolean checked;

    public interface ResolveCallback {
        void onResolved(boolean result);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Index 0 ignores the threat, index 1 deletes it.
     */
    public int[] getResolutionOptions() {
        // Each value is the status number itself, so the chosen option can be passed straight to
        // setStatus: 0 ignored, 1 deleted.
        return new int[]{0, 1};
    }

    public int getStatusLabel() {
        // Any status other than 1 or 0, such as 5, is labelled unresolved.
        if (status == 1) {
            return R.string.status_deleted;
        } else if (status == 0) {
            return R.string.status_ignored;
        }
        return R.string.status_unresolved;
    }

    /**
     * Ignoring always succeeds. Deleting removes a file, succeeding when it is gone, or asks the
     * system to uninstall an app, succeeding once asked.
     */
    public void resolve(Context context, ResolveCallback callback) {
        if (status == 1) {
            File file = new File(packageName);
            // A value that starts with the separator, for example "/sdcard/x.apk", is treated as a
            // file; anything else is treated as a package name.
            if (packageName.startsWith(File.separator)) {
                file.delete();
                // Success means the file no longer exists, so a failed delete reports false.
                callback.onResolved(!file.exists());
            } else {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
                // Needed because the context may not be an Activity, and starting an activity from
                // such a context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Reports true once the uninstall screen is asked for, not when the app is
                // actually removed.
                callback.onResolved(true);
            }
        } else {
            // Status 0 (ignore) reports true; an unresolved status of 5 reports false.
            callback.onResolved(status == 0);
        }
    }
}
