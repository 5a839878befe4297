/*
 * Base page for the main pager. It implements every TabView callback as a no-op, so a page
 * overrides only what it needs. It keeps a parent MainView for sending requests back and retains
 * its instance across configuration changes.
 */
package taldator.internetsecurity.main;

import android.os.Bundle;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionStatus;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;

import java.util.List;

public class TabFragment extends BaseFragment implements MainScreen.TabView {

    private static final String TAG = TabFragment.class.getSimpleName();

    /**
     * Stays null until setParent is called, so getParent returns null before then.
     */
    private MainScreen.MainView parent;

    public void setParent(MainScreen.MainView parent) {
        this.parent = parent;
    }

    public MainScreen.MainView getParent() {
        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void updateStatus(ProtectionStatus status) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onUpdateStarted() {

    }

    @Override
    public void onUpdateFailed() {

    }

    @Override
    public void onScheduleSaved(int days) {

    }

    @Override
    public void onScheduleLoaded(ScanSchedule schedule) {

    }

    @Override
    public void onItemsFound(List<FileItem> items) {

    }

    @Override
    public void onScanReportSaved(int count) {

    }

    @Override
    public void onScanReportLoaded(ScanReport report) {

    }

    @Override
    public boolean isProtectionOn() {
        // Returning false means a back press on page 2 goes to page 1 unless a subclass reports
        // protection on.
        return false;
    }
}
