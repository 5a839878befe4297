/*
 * Connects a StartFragment's view fields and click handlers to the views of its inflated layout,
 * and undoes that on unbind. The constructor looks up each id in the source view and casts it to
 * the field's type; for each of the five clickable ids it also keeps the view and installs a
 * DebouncingOnClickListener that calls the matching fragment method. unbind works once: it nulls
 * the fragment fields, detaches the five listeners and drops target, so a second call throws
 * IllegalStateException.
 */
package taldator.internetsecurity.main;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class StartFragment_ViewBinding<T extends StartFragment> implements Unbinder {
    /**
     * Set to null by unbind; null marks the bindings as already released.
     */
    protected T target;

    /**
     * Kept only so unbind can remove this view's click listener.
     */
    private View viewSelectScanType;

    private View viewStartScanButton;

    private View viewUpdateButton;

    private View viewScanReportButton;

    private View viewAppEnabledButton;

    @UiThread
    public StartFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, quoting the description text, if the id is missing from the
        // layout, and castView throws on a type mismatch, so a broken layout fails at bind time
        // rather than on first use.
        view = Utils.findRequiredView(source, R.id.select_scan_type, "field 'selectScanType' and method 'openSelectDialog'");
        target.selectScanType = Utils.castView(view, R.id.select_scan_type, "field 'selectScanType'", LinearLayout.class);
        viewSelectScanType = view;
        // The debouncing listener filters rapid repeated clicks before calling openSelectDialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openSelectDialog();
            }
        });
        // The label takes no clicks, so only the field is set and no view is kept.
        target.currentScanTypeView = Utils.findRequiredViewAsType(source, R.id.current_scan_type_view, "field 'currentScanTypeView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.start_scan_button, "field 'startScanButton' and method 'startScanning'");
        target.startScanButton = Utils.castView(view, R.id.start_scan_button, "field 'startScanButton'", TextView.class);
        viewStartScanButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startScanning();
            }
        });
        view = Utils.findRequiredView(source, R.id.update_button, "field 'updateButton' and method 'updateAvEngine'");
        target.updateButton = Utils.castView(view, R.id.update_button, "field 'updateButton'", LinearLayout.class);
        viewUpdateButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateAvEngine();
            }
        });
        view = Utils.findRequiredView(source, R.id.scan_report_button, "field 'scanReportButton' and method 'goToLastReport'");
        target.scanReportButton = Utils.castView(view, R.id.scan_report_button, "field 'scanReportButton'", LinearLayout.class);
        viewScanReportButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToLastReport();
            }
        });
        view = Utils.findRequiredView(source, R.id.app_enabled_button, "field 'appEnabledButton' and method 'toggleRealTimeService'");
        target.appEnabledButton = Utils.castView(view, R.id.app_enabled_button, "field 'appEnabledButton'", LinearLayout.class);
        viewAppEnabledButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toggleRealTimeService();
            }
        });
        // These views are not clickable; the update and status callbacks in StartFragment redraw
        // them.
        target.updateImage = Utils.findRequiredViewAsType(source, R.id.update_image, "field 'updateImage'", ImageView.class);
        target.updateProgress = Utils.findRequiredViewAsType(source, R.id.update_progressbar, "field 'updateProgress'", ProgressBar.class);
        target.serviceStatusImage = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_icon, "field 'serviceStatusImage'", ImageView.class);
        target.serviceStatusText = Utils.findRequiredViewAsType(source, R.id.app_enabled_state_text, "field 'serviceStatusText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because target was set to null at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // With these fields null, the null checks in onUpdateStarted and onUpdateFailed skip their
        // work.
        target.selectScanType = null;

        target.currentScanTypeView = null;

        target.startScanButton = null;

        target.updateButton = null;

        target.scanReportButton = null;

        target.appEnabledButton = null;

        target.updateImage = null;

        target.updateProgress = null;

        target.serviceStatusImage = null;

        target.serviceStatusText = null;


        // Removing the listeners stops clicks from reaching the fragment after unbind.
        viewSelectScanType.setOnClickListener(null);
        viewSelectScanType = null;

        viewStartScanButton.setOnClickListener(null);
        viewStartScanButton = null;

        viewUpdateButton.setOnClickListener(null);
        viewUpdateButton = null;

        viewScanReportButton.setOnClickListener(null);
        viewScanReportButton = null;

        viewAppEnabledButton.setOnClickListener(null);
        viewAppEnabledButton = null;


        // Done last, so a repeated call is caught by the check at the top.
        this.target = null;
    }
}
