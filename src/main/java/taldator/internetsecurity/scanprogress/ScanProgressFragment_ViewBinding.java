/*
 * Connects ScanProgressFragment's bound fields to views in the inflated layout and wires the stop
 * button's click to stopScanning; unbind reverses every assignment. Each lookup is required, so a
 * missing or wrongly typed view fails at bind time with the quoted field name in the message.
 */
package taldator.internetsecurity.scanprogress;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;
import taldator.internetsecurity.views.CircularProgressBar;

public class ScanProgressFragment_ViewBinding<T extends ScanProgressFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the stop button's click listener.
     */
    private View viewStopScan;

    public ScanProgressFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.indeterminateProgressBar = Utils.findRequiredViewAsType(source, R.id.scan_progress_bar, "field 'indeterminateProgressBar'", ProgressBar.class);
        target.progressBarView = Utils.findRequiredViewAsType(source, R.id.custom_progressBar, "field 'progressBarView'", CircularProgressBar.class);
        target.issuesView = Utils.findRequiredViewAsType(source, R.id.number_of_issues_found, "field 'issuesView'", TextView.class);
        target.currentFileView = Utils.findRequiredViewAsType(source, R.id.current_file, "field 'currentFileView'", TextView.class);
        target.filesScanned = Utils.findRequiredViewAsType(source, R.id.files_scanned, "field 'filesScanned'", TextView.class);
        target.scanStatus = Utils.findRequiredViewAsType(source, R.id.scan_status, "field 'scanStatus'", TextView.class);
        // One lookup serves both the stopScan field and the click handler, hence the combined
        // description.
        view = Utils.findRequiredView(source, R.id.stop_scan, "field 'stopScan' and method 'stopScanning'");
        target.stopScan = Utils.castView(view, R.id.stop_scan, "field 'stopScan'", ImageView.class);
        viewStopScan = view;
        // DebouncingOnClickListener drops clicks arriving in quick succession, so rapid taps reach
        // stopScanning once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stopScanning();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target doubles as the bound flag, so a second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.indeterminateProgressBar = null;
        target.progressBarView = null;
        target.issuesView = null;
        target.currentFileView = null;
        target.filesScanned = null;
        target.scanStatus = null;
        target.stopScan = null;

        // Removing the listener drops its reference to target, so the view no longer calls into
        // the fragment.
        viewStopScan.setOnClickListener(null);
        viewStopScan = null;

        this.target = null;
    }
}
