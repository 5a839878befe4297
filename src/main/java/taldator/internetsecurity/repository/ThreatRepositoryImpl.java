/*
 * Implements ThreatRepository on top of ThreatDatabase. Each public method posts its work to
 * AppExecutors.background and builds a new ThreatDatabase from AVApplication.getAppContext().
 * Results reach the callback through AppExecutors.runOnMainThread. The two resolve methods call
 * ReportItem.resolve on each item whose status is not 5. On success they mark the threats and
 * raise the report's deleted or ignored counter through updateItemCount. The only shared state is
 * the constructor's context, which is used for resolving and for toasts.
 */
package taldator.internetsecurity.repository;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.R;
import taldator.internetsecurity.database.ThreatDatabase;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.utilities.AppExecutors;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreatRepositoryImpl implements ThreatRepository {

    private static final String TAG = ThreatRepositoryImpl.class.getSimpleName();

    /**
     * Passed to ReportItem.resolve and to Toast; database access uses the application context
     * instead.
     */
    private final Context context;

    public ThreatRepositoryImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getLatestItem(ItemCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh ThreatDatabase is built for every call rather than kept in a field. The
                // item is handed to cb without any check.
                final HistoryItem item = new ThreatDatabase(
                        AVApplication.getAppContext()).getLatestItem();
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onItem(item);
                    }
                });
            }
        });
    }

    @Override
    public void getItemById(final long id, final ItemCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                final HistoryItem item = new ThreatDatabase(
                        AVApplication.getAppContext()).getItemById(id);
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onItem(item);
                    }
                });
            }
        });
    }

    @Override
    public void getThreatsByItemId(final long id, final ThreatListCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {

                // The list comes straight from the database and is passed on without a copy or a
                // check.
                final List<ReportItem> threats = new ThreatDatabase(
                        AVApplication.getAppContext()).getThreatsByItemId(id);

                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onThreats(threats);
                    }
                });
            }
        });
    }

    @Override
    public void resolveThreat(final ReportItem item,final ResultCountCallback cb){
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                //items of status 5 (no resolution chosen) are not resolved here
                if (item.getStatus() != 5){
                    // Created before resolve so that the anonymous callback can capture it as a
                    // final local.
                    final ThreatDatabase db = new ThreatDatabase(AVApplication.getAppContext());
                    //resolve the item and pass it on to the callback
                    item.resolve(context, new ReportItem.ResolveCallback() {
                        @Override
                        public void onResolved(boolean result) {
                            Log.e(TAG, "onThreatResolved: item " + result);
                            //the operation is actually succesful
                            if (result){
                                //mark the item's threats with its status (1:deleted/0:ignored)
                                db.markResolved(item.getPackageName(), item.getStatus());
                                //update item's resolution count
                                updateItemCount(db, item);
                            }
                            //couldn't resolve the item
                            else{
                                // A failure here only shows a toast: nothing is marked and the
                                // counters are unchanged.
                                Toast.makeText(context, R.string.unable_to_resolve_some_items, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

                //return the item's status to the callback
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // cb gets the item's status, not a success flag. A deleted item reports 1
                        // even if resolving failed.
                        cb.onResolved(item.getStatus());
                    }
                });
            }
        });
    }

    @Override
    public void resolveThreats(final List<ReportItem> items, final ResultCountCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                // The anonymous callbacks need a final holder they can increment, so the counter
                // is an AtomicInteger.
                final AtomicInteger failures = new AtomicInteger();

                //iterate over items
                for (ReportItem item : items) {
                    // Status 5 items are neither resolved nor counted as failures.
                    if (item.getStatus() != 5) {
                        // One ThreatDatabase per resolved item, captured by that item's callback.
                        final ThreatDatabase db = new ThreatDatabase(AVApplication.getAppContext());
                        //resolve item
                        item.resolve(context, new ReportItem.ResolveCallback() {
                            @Override
                            public void onResolved(boolean result) {
                                Log.e(TAG, "onThreatResolved: items " + result);
                                //success
                                if (result){
                                    //mark the item's threats with its status (1:deleted/0:ignored)
                                    db.markResolved(item.getPackageName(), item.getStatus());
                                    //update item's resolution count
                                    updateItemCount(db, item);
                                }
                                //fail
                                else{
                                    failures.incrementAndGet();
                                }
                            }
                        });
                    }
                }
                //show a toast if some items couldn't be resolved
                if (failures.get() > 0) {
                    Toast.makeText(context, R.string.unable_to_resolve, Toast.LENGTH_SHORT).show();
                }

                //return to callback
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike resolveThreat, cb gets the failure count. With three items, one
                        // in status 5, one resolved and one failing, it receives 1.
                        cb.onResolved(failures.get());
                    }
                });
            }
        });
    }

    /**
     * Status 1 adds one to the deleted count and status 0 adds one to the ignored count. Example: a
     * deleted count of 3 is written back as 4. Any other status leaves updatedCount at 0, so nothing
     * is written.
     */
    private void updateItemCount(ThreatDatabase db, ReportItem item){
        //get the item's report from the database
        HistoryItem report = db.getItemById(item.getId());
        int updatedCount = 0;
        //increase the relevant counter:
        if (item.getStatus() == 1) {
            // The count is reread from the database for each threat, so two deleted threats of one
            // report move a stored 3 to 5.
            updatedCount = report.getDeletedCount() + 1;
        } else if (item.getStatus() == 0){
            updatedCount = report.getIgnoredCount() + 1;
        }
        //update the database if needed
        if (updatedCount > 0) {
            // The status goes along with the new value, so the database gets 1 with the deleted
            // count or 0 with the ignored count.
            db.updateCount(item.getId(),
                    updatedCount, item.getStatus());
        }
    }

    @Override
    public void deleteItems(final List<HistoryItem> items, final CountCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {

                ThreatDatabase db = new ThreatDatabase(AVApplication.getAppContext());
                //iterate over the list of items
                int counter = 0;
                for (HistoryItem item : items) {
                    // Unchecked items are neither counted nor deleted.
                    if (item.isChecked()) {
                        // The count is taken before deleteItem runs, while the item still exists.
                        counter += db.getCountForItem(item.getId());
                        db.deleteItem(item.getId());
                    }
                }
                // The sum of the counts of the selected items. It is 0 when nothing is selected.
                final int result = counter;
                //pass the count to callback
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCount(result);
                    }
                });
            }
        });
    }

    @Override
    public void countSince(final int days, final CountCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {

                // Counts back from now: days 0 keeps today's date, and days 7 gives the date one
                // week earlier.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -days);
                // Only the calendar date is kept, so the time of day is dropped and the cutoff
                // falls on a whole day.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String from_date = sdf.format(cal.getTime());

                final int count = new ThreatDatabase(
                        AVApplication.getAppContext()).countSince(from_date);

                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onCount(count);
                    }
                });

            }
        });
    }

    @Override
    public void getAllItems(final ItemListCallback cb) {
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                // Every stored history item, handed over unfiltered.
                final List<HistoryItem> items = new ThreatDatabase(
                        AVApplication.getAppContext()).getAllItems();
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onItems(items);
                    }
                });
            }
        });
    }

    @Override
    public void clear(){
        // No callback, so callers get no signal when the clear has finished.
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                new ThreatDatabase(AVApplication.getAppContext()).clear();
            }
        });
    }
}
