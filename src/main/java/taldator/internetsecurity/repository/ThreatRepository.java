/*
 * Declares the asynchronous contract for the threat history: reading history items and their
 * threats, resolving threats, deleting and counting items. Each query hands its result to one of
 * the nested callbacks instead of returning it. Only clear takes no callback.
 */
package taldator.internetsecurity.repository;

import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;

import java.util.List;

public interface ThreatRepository {

    void getLatestItem(ItemCallback cb);

    void getItemById(long id, ItemCallback cb);

    void getThreatsByItemId(long id, ThreatListCallback cb);

    void resolveThreat(ReportItem r, ResultCountCallback cb);

    void resolveThreats(List<ReportItem> r, ResultCountCallback cb);

    void deleteItems(List<HistoryItem> items, CountCallback cb);

    /**
     * The days argument is a look-back span, not a date.
     */
    void countSince(int days, CountCallback cb);

    void getAllItems(ItemListCallback cb);

    void clear();

    interface ItemCallback {
        void onItem(HistoryItem item);
    }

    interface ItemListCallback {
        void onItems(List<HistoryItem> items);
    }

    interface ResultCountCallback {
        void onResolved(int result);
    }

    interface CountCallback {
        void onCount(int count);
    }

    interface ThreatListCallback {
        void onThreats(List<ReportItem> threats);
    }
}
