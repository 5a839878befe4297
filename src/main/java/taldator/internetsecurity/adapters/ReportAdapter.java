/*
 * Lists ReportItem threats with a title and description. Each row shows either a checkbox, for
 * items whose status is 5, or a status label, for all others. Checking a box only flips the item's
 * checked flag, and getSelectedReports later collects the flagged items. setReports refills the
 * held list in place and redraws.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import taldator.internetsecurity.R;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.scanreport.ScanReportFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is public and is mutated in place by setReports, so it is shared with whoever
     * passed it to the constructor.
     */
    public List<ReportItem> reports;
    private final ScanReportFragment.ReportActionListener listener;
    private static final String TAG = ReportAdapter.class.getSimpleName();

    public ReportAdapter(Context context, List<ReportItem> reports, ScanReportFragment.ReportActionListener listener) {
        this.reports = reports;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((MyViewHolder) holder, i);
    }

    public MyViewHolder createItemHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.report_single_row_layout, parent, false);
        return new MyViewHolder(v);
    }

    public void bindItemHolder(MyViewHolder holder, int i) {

        final ReportItem reportItem = reports.get(i);
        // Marking the holder not recyclable keeps RecyclerView from reusing it for another
        // position. Each row therefore keeps its own views and listeners, and rows that scroll
        // away are discarded instead of rebound.
        holder.setIsRecyclable(false);
        holder.title.setText(reportItem.getTitle());
        holder.description.setText(reportItem.getDescription());
        if (reportItem.getStatus() == 5) { // Not resolved
            holder.resolvedLabel.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(reportItem.isChecked());
            // The tap only flips the item's flag, with no listener call, and getSelectedReports
            // reads that flag later.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!reportItem.isChecked()) {
                        reportItem.setChecked(true);
                    } else {
                        reportItem.setChecked(false);
                    }
                }
            });
        } else {
            // For any status other than 5 the checkbox is hidden and the label shows the item's
            // status text.
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.resolvedLabel.setVisibility(View.VISIBLE);
            holder.resolvedLabel.setText(reportItem.getStatusLabel());
        }
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * The current list is cleared and refilled rather than replaced, so the list object passed to
     * the constructor ends up holding newReports' items.
     */
    public void setReports(List<ReportItem> newReports) {
        reports.clear();
        reports.addAll(newReports);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list with the checked reports in display order. It is empty when nothing is
     * checked.
     */
    public List<ReportItem> getSelectedReports() {
        List<ReportItem> selectedReports = new ArrayList<>();
        for (ReportItem report : reports) {
            if (report.isChecked()) {
                selectedReports.add(report);
            }
        }
        return selectedReports;
    }

     static class MyViewHolder extends RecyclerView.ViewHolder {

         @BindView(R.id.check_box_resolve) CheckBox checkBox;

         @BindView(R.id.threat_title) TextView title;

         @BindView(R.id.threat_description) TextView description;

         @BindView(R.id.resolved_label) TextView resolvedLabel;

         /**
          * This field holds the same view that the base ViewHolder keeps in its own itemView
          * field, and it hides that field inside this class.
          */
         View itemView;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }


    }
}
