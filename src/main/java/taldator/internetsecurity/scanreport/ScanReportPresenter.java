/*
 * Connects a ThreatRepository to a ScanReportView: each load method shows loading, asks the
 * repository and passes the answer on in the callback. The two report loads share one callback,
 * which hides loading before handing over the item, and resolving threats ends with the view asked
 * to reload the last report.
 */
package taldator.internetsecurity.scanreport;

import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.repository.ThreatRepository;

import java.util.List;

/**
 * Loads reports and their threats from the repository into the report view, and resolves the
 * threats the user chose.
 */
public class ScanReportPresenter {

    private final ThreatRepository repository;
    private final ScanReportContract.ScanReportView view;

    public ScanReportPresenter(ThreatRepository repository, ScanReportContract.ScanReportView view) {
        this.repository = repository;
        this.view = view;
    }

    /**
     * The newest report (null when there is none) goes to onReportLoaded.
     */
    public void loadLastReport() {
        view.showLoading();
        // The answer goes through reportCallback, which its field initializer sets before the
        // constructor body runs, so it is never null here.
        repository.getLatestItem(reportCallback);
    }

    /**
     * The report with that id (null when there is none) goes to onReportLoaded.
     */
    public void loadReport(long id) {
        view.showLoading();
        repository.getItemById(id, reportCallback);
    }

    /**
     * The report's threats go to onThreatsLoaded.
     */
    public void loadThreats(long id) {
        // No loading indicator here, unlike the report loads.
        repository.getThreatsByItemId(id, new ThreatRepository.ThreatListCallback() {
            @Override
            public void onThreats(List<ReportItem> threats) {
                view.onThreatsLoaded(threats);
            }
        });
    }

    /**
     * Carries out the resolution each threat holds, then has the view reload the last report.
     */
    public void resolveThreats(List<ReportItem> threats) {
        repository.resolveThreats(threats, new ThreatRepository.ResultCountCallback() {
            @Override
            public void onResolved(int result) {
                view.reloadLastReport();
            }
        });
    }

    private final ThreatRepository.ItemCallback reportCallback = new ThreatRepository.ItemCallback() {
        @Override
        public void onItem(HistoryItem item) {
            view.hideLoading();
            view.onReportLoaded(item);
        }
    };
}
