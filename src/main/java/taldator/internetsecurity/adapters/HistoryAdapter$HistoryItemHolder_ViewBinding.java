/*
 * Looks up the six views of a scan-history row inside the inflated source view: click area, date,
 * time, duration, issue count and delete checkbox. It stores them, type-checked, on the holder's
 * fields. unbind nulls every field and is allowed only once, so a later call fails rather than
 * silently doing nothing.
 */
package taldator.internetsecurity.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class HistoryAdapter$HistoryItemHolder_ViewBinding<T extends HistoryAdapter.HistoryItemHolder> implements Unbinder {
  protected T target;

  public HistoryAdapter$HistoryItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.clickArea = Utils.findRequiredViewAsType(source, R.id.clickableArea, "field 'clickArea'", LinearLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.scan_date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.scan_time, "field 'time'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.scan_duration, "field 'duration'", TextView.class);
    target.issues = Utils.findRequiredViewAsType(source, R.id.issues, "field 'issues'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_delete, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once the first unbind nulls target, any further call throws here before touching the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clickArea = null;
    target.date = null;
    target.time = null;
    target.duration = null;
    target.issues = null;
    target.checkBox = null;
  }
}
