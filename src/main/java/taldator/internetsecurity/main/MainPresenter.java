/*
 * Carries MainView requests to a ReportRepository and to the scan engine, and reports the results
 * to a ScanListener. Each repository call shows loading first. In its callback the result is
 * handed to the listener before loading is hidden. Database updates skip the loading calls, run on
 * the background executor, and post a failure back to the main thread.
 */
package taldator.internetsecurity.main;

import taldator.engine.EngineListener;
import taldator.engine.ScanEngine;
import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;
import taldator.internetsecurity.repository.ReportRepository;
import taldator.internetsecurity.utilities.AppExecutors;

import java.util.List;

public class MainPresenter {

    private static final String TAG = MainPresenter.class.getSimpleName();
    /**
     * MainFragment passes itself here, so every result is relayed through it to the pages.
     */
    private ScanView.ScanListener view;
    private ReportRepository repository;

    public MainPresenter(ReportRepository repository, ScanView.ScanListener view){
        this.repository = repository;
        this.view = view;
    }

    public void saveSchedule(ScanSchedule schedule){
        view.showLoading();
        // The result is delivered before hideLoading, and every repository method below uses the
        // same order.
        repository.saveSchedule(schedule, new ReportRepository.CountCallback() {
            @Override
            public void onCount(int days) {
                view.onScheduleSaved(days);
                view.hideLoading();
            }
        });
    }

    public void loadSchedule(){
        view.showLoading();
        repository.loadSchedule(new ReportRepository.ReportCallback() {
            @Override
            public void onSchedule(ScanSchedule schedule) {
                view.onScheduleLoaded(schedule);
                view.hideLoading();
            }
        });
    }

    public void listFolder(FileItem folder){
        view.showLoading();
        repository.listFolder(folder, new ReportRepository.EntryListCallback() {
            @Override
            public void onEntries(List<FileItem> items) {
                view.onItemsFound(items);
                view.hideLoading();
            }
        });
    }

    public void saveScanReport(ScanReport report){
        view.showLoading();
        repository.saveScanReport(report, new ReportRepository.CountCallback2() {
            @Override
            public void onCount(int count) {
                view.onScanReportSaved(count);
                view.hideLoading();
            }
        });
    }

    public void updateDatabase(){
        // onUpdateStarted fires on the caller's thread before any background work. Updates use no
        // showLoading or hideLoading calls.
        view.onUpdateStarted();
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                // When getStatus() returns 0, the engine is initialized before the definitions are
                // updated.
                if (ScanEngine.getInstance().getStatus() == 0) {
                    ScanEngine.getInstance().initialize(AVApplication.getAppContext());
                }
                // Only errors reach the view: onProgress is empty and no success call is made
                // here.
                ScanEngine.getInstance().updateDefinitions(new EngineListener() {
                    @Override
                    public void onProgress(String value, int nVal, int size) {

                    }

                    @Override
                    public void onError(Exception ex) {
                        // On error the engine is initialized again, and onUpdateFailed is posted
                        // to the main thread because the listener touches fragments.
                        ScanEngine.getInstance().initialize(AVApplication.getAppContext());
                        AppExecutors.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.onUpdateFailed();
                            }
                        });
                    }
                });
            }
        });
    }

    public void loadScanReport(){
        view.showLoading();
        repository.loadScanReport(new ReportRepository.ItemCallback() {
            @Override
            public void onItem(ScanReport report) {
                view.onScanReportLoaded(report);
                view.hideLoading();
            }
        });
    }

}
