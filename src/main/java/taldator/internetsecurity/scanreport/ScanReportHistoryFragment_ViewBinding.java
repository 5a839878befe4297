/*
 * Binds the history screen's five display fields to the layout, each as a required view of the
 * given type, and nulls them in unbind. No click handlers are wired, so there are no listeners to
 * release.
 */
package taldator.internetsecurity.scanreport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class ScanReportHistoryFragment_ViewBinding<T extends ScanReportHistoryFragment> implements Unbinder {
  protected T target;

  public ScanReportHistoryFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is the only state held here, and null means already unbound, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.reportThirdLine = null;
    target.threatsList = null;

    this.target = null;
  }
}
