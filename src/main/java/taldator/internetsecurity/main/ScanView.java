/*
 * Holds the callback interface through which MainPresenter reports loading state, database-update
 * events, and schedule, folder and scan-report results. MainFragment implements it and relays each
 * call to the page that uses it.
 */
package taldator.internetsecurity.main;

import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;

import java.util.List;

public class ScanView {

    interface ScanListener{
        void showLoading();
        void hideLoading();
        void onUpdateStarted();
        void onUpdateFailed();
        void onScheduleSaved(int days);
        void onScheduleLoaded(ScanSchedule schedule);
        void onItemsFound(List<FileItem> items);
        void onScanReportSaved(int count);
        void onScanReportLoaded(ScanReport report);
    }
}
