/*
 * Shows past scan entries as rows with date, time, duration, issue count and a checkbox. Deleted
 * items are filtered out both in the constructor and in setItems. The bind step formats the
 * timestamp and duration through AppExecutors helpers, and keeps the checked state on each
 * HistoryItem. Checkbox taps toggle that flag and tell HistoryActionListener about the change, and
 * row taps report the item itself.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import taldator.internetsecurity.R;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.history.HistoryFragment;
import taldator.internetsecurity.utilities.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists past scans. Deleted items are dropped, so adapter positions index the filtered list,
 * not the list passed in.
 */
public class HistoryAdapter extends RecyclerView.Adapter {

    private List<HistoryItem> items;
    private Context context;
    private final HistoryFragment.HistoryActionListener listener;
    private static final String TAG = HistoryAdapter.class.getSimpleName();

    /**
     * Builds a new list with the items whose isDeleted() is false, keeping their order, and leaves
     * the caller's list unchanged. For example, [A, B (deleted), C] becomes [A, C], so position 1
     * binds C.
     */
    public HistoryAdapter(Context context, List<HistoryItem> items, HistoryFragment.HistoryActionListener listener) {
        this.listener = listener;
        this.context = context;
        int listSize = items.size();
        List<HistoryItem> cleanedItems = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            if (!items.get(i).isDeleted()) {
                cleanedItems.add(items.get(i));
            }
        }
        this.items = cleanedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((HistoryItemHolder) holder, i);
    }

    public HistoryItemHolder createItemHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.history_single_row_layout, parent, false);
        return new HistoryItemHolder(v);
    }

    /**
     * Each bind is logged at info level, so scrolling writes one log line per row shown.
     */
    public void bindItemHolder(HistoryItemHolder holder, final int i) {
        Log.i(TAG, "onBindViewHolder: ");
        final HistoryItem item = items.get(i);
        // Date and time both come from the same timestamp, formatted twice by the AppExecutors
        // helpers.
        holder.date.setText(AppExecutors.formatDate(item.getTimestamp()));
        holder.time.setText(AppExecutors.formatTime(item.getTimestamp()));
        holder.duration.setText(AppExecutors.formatDuration(item.getDuration()));
        // Appending a space turns the int count into a String. Passing the int alone would call
        // setText(int) and look it up as a resource id.
        holder.issues.setText(item.getIssuesCount() + " ");
        holder.checkBox.setChecked(item.isChecked());
        holder.checkBox.setTag(item);
        // The item's flag, not the checkbox state, decides the toggle. Each tap flips the flag and
        // fires exactly one of onItemSelected or onItemDeselected.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isChecked()) {
                    item.setChecked(true);
                    listener.onItemSelected(item);
                } else {
                    item.setChecked(false);
                    listener.onItemDeselected(item);
                }
            }
        });
        // The tap handler captures the bound item, so the listener receives the HistoryItem the
        // row showed, not a position.
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the filtered list held by the adapter, not the list given to the constructor or to
     * setItems.
     */
    public List<HistoryItem> getItems() {
        return items;
    }

    /**
     * Applies the same deleted-item filter as the constructor before redrawing all rows. An empty
     * or all-deleted list leaves the view empty.
     */
    public void setItems(List<HistoryItem> historyList) {
        int listSize = historyList.size();
        List<HistoryItem> cleanedItems = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            if (!historyList.get(i).isDeleted()) {
                cleanedItems.add(historyList.get(i));
            }
        }
        items = cleanedItems;
        notifyDataSetChanged();
    }

    /**
     * The id is read from the filtered list at that position. RecyclerView uses it as the row's id
     * when stable ids are enabled.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    static class HistoryItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.clickableArea) LinearLayout clickArea;

        @BindView(R.id.scan_date) TextView date;

        @BindView(R.id.scan_time) TextView time;

        @BindView(R.id.scan_duration) TextView duration;

        @BindView(R.id.issues) TextView issues;

        @BindView(R.id.check_box_delete) CheckBox checkBox;

        public HistoryItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
