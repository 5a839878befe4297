/*
 * Declares the asynchronous store for scan reports, schedules, protection settings and version
 * information. The three load methods take callbacks with mismatched names: loadSchedule takes
 * ReportCallback, loadScanReport takes ItemCallback and loadSettings takes EntryCallback. Only
 * openStorePage has no callback.
 */
package taldator.internetsecurity.repository;

import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionSettings;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;

import java.util.Date;
import java.util.List;

/**
 * Async storage of the settings, the scan schedule and the file selection, and the app's and the
 * engine's versions. Each call returns its result through one of the nested single-method
 * callbacks.
 */
public interface ReportRepository {

    void loadStoreVersion(StringCallback cb);

    /**
     * DateCallback hands back two values together: a version string and a Date.
     */
    void loadEngineState(DateCallback cb);

    void waitForUpdate(BooleanCallback cb);

    void loadSchedule(ReportCallback cb);

    void loadScanReport(ItemCallback cb);

    void loadSettings(EntryCallback cb);

    void listFolder(FileItem folder, EntryListCallback cb);

    /**
     * CountCallback2 has the same shape as CountCallback but is a separate type, so a
     * CountCallback instance cannot be passed here.
     */
    void saveScanReport(ScanReport report, CountCallback2 cb);

    void saveSchedule(ScanSchedule schedule, CountCallback cb);

    /**
     * loadAppVersion shares StringCallback with loadStoreVersion, so one callback class can serve
     * both.
     */
    void loadAppVersion(StringCallback cb);

    void setProtectionActive(boolean active, FlagCallback cb);

    /**
     * Gives the caller no completion or failure signal.
     */
    void openStorePage();

    void setUpdateInterval(int interval, IntCallback cb);

    interface BooleanCallback {
        void onBoolean(boolean result);
    }

    interface StringCallback {
        void onString(String result);
    }

    interface DateCallback {
        void onDate(String version, Date updateDate);
    }

    interface IntCallback {
        void onInt(int i);
    }

    interface FlagCallback{
        void onFlag(boolean set);
    }

    interface ReportCallback {
        void onSchedule(ScanSchedule schedule);
    }

    interface EntryListCallback {
        void onEntries(List<FileItem> items);
    }

    interface ItemCallback {
        void onItem(ScanReport item);
    }

    interface EntryCallback {
        void onEntry(ProtectionSettings entry);
    }

    interface CountCallback {
        void onCount(int result);
    }

    interface CountCallback2 {
        void onCount(int result);
    }
}
