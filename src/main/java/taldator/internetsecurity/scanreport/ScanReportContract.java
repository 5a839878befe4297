/*
 * Declares the callbacks that ScanReportFragment and ScanReportHistoryFragment implement to
 * receive a loaded report, its threat list and reload requests; both pass themselves to
 * ScanReportPresenter.
 */
package taldator.internetsecurity.scanreport;

import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;

import java.util.List;

public interface ScanReportContract {

    interface ScanReportView {

        void showLoading();

        void hideLoading();

        void onReportLoaded(HistoryItem report);

        void onThreatsLoaded(List<ReportItem> reports);

        void reloadLastReport();
    }

}
