package taldator.internetsecurity.repository;

import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionSettings;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;

import java.util.Date;
import java.util.List;

/**
 * Async report and schedule storage. Each call returns its result through one of the nested
 * single-method callbacks.
 */
public interface ReportRepository {

    void loadByName(StringCallback cb);

    void loadByDate(DateCallback cb);

    void checkExists(BooleanCallback cb);

    void loadEntries(ReportCallback cb);

    void loadItems(ItemCallback cb);

    void loadDetail(EntryCallback cb);

    void saveReport(FileItem item, EntryListCallback cb);

    void saveItem(ScanReport item, CountCallback2 cb);

    void saveEntry(ScanSchedule entry, CountCallback cb);

    void removeListener(StringCallback cb);

    void setFlag(boolean remove, FlagCallback cb);

    void clear();

    void countThreats(int days, IntCallback cb);

    interface BooleanCallback {
        void onBoolean(boolean result);
    }

    interface StringCallback {
        void onString(String result);
    }

    interface DateCallback {
        void onDate(String event, Date d);
    }

    interface IntCallback {
        void onInt(int i);
    }

    interface FlagCallback{
        void onFlag(boolean set);
    }

    interface ReportCallback {
        void onReport(ScanSchedule entry);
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

    /**
     * Has the same signature as CountCallback but is a separate type, so one cannot be passed
     * where the other is expected.
     */
    interface CountCallback2 {
        void onCount(int result);
    }
}
