/*
 * Reuses ReportAdapter's row binding for stored reports and adds a status label in place of the
 * check box.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.view.View;

import taldator.internetsecurity.model.ReportItem;

import java.util.List;

/**
 * A stored report's threats, read-only: each row shows the threat's title, description and
 * status label, never a check box.
 */
public class ReportHistoryAdapter extends ReportAdapter {

    public ReportHistoryAdapter(Context context, List<ReportItem> reports) {
        super(context, reports, null);
    }

    @Override
    public void bindItemHolder(MyViewHolder holder, int i) {
        // Runs first, so the visibility and label set below win over whatever the parent's binding
        // set.
        super.bindItemHolder(holder, i);
        holder.checkBox.setVisibility(View.GONE);
        holder.resolvedLabel.setVisibility(View.VISIBLE);
        holder.resolvedLabel.setText(reports.get(i).getStatusLabel());
    }
}
