/*
 * Binds ScanReportFragment's eleven layout fields and three click handlers. The back button is
 * both a field and a handler, while the delete and ignore buttons are held only here for their
 * listeners. unbind nulls the fields, detaches all three listeners and clears target, so a later
 * unbind throws.
 */
package taldator.internetsecurity.scanreport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class ScanReportFragment_ViewBinding<T extends ScanReportFragment> implements Unbinder {
  protected T target;

  /**
   * These three views are kept so unbind can remove their click listeners.
   */
  private View viewBackToMain;

  private View viewDeleteThreats;

  private View viewIgnoreThreats;

  public ScanReportFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted description when the id is absent or the view
    // has another type, so a layout mismatch fails at bind time.
    target.lastPresent = Utils.findRequiredViewAsType(source, R.id.last_present, "field 'lastPresent'", LinearLayout.class);
    target.lastPresentNoIssues = Utils.findRequiredViewAsType(source, R.id.last_present_no_issues, "field 'lastPresentNoIssues'", LinearLayout.class);
    target.errorMsg = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorMsg'", TextView.class);
    target.reportIcon = Utils.findRequiredViewAsType(source, R.id.report_icon, "field 'reportIcon'", ImageView.class);
    target.reportFirstLine = Utils.findRequiredViewAsType(source, R.id.report_first_line, "field 'reportFirstLine'", TextView.class);
    target.reportSecondLine = Utils.findRequiredViewAsType(source, R.id.report_second_line, "field 'reportSecondLine'", TextView.class);
    target.secondLineNoIssues = Utils.findRequiredViewAsType(source, R.id.report_second_line_no_issues, "field 'secondLineNoIssues'", TextView.class);
    target.reportThirdLine = Utils.findRequiredViewAsType(source, R.id.report_third_line, "field 'reportThirdLine'", TextView.class);
    target.threatsList = Utils.findRequiredViewAsType(source, R.id.threats_list, "field 'threatsList'", RecyclerView.class);
    target.deleteIgnoreButtons = Utils.findRequiredViewAsType(source, R.id.ignore_delete_buttons, "field 'deleteIgnoreButtons'", LinearLayout.class);
    // One lookup gives both the backToMain field and the goToMain click target.
    view = Utils.findRequiredView(source, R.id.back_to_main, "field 'backToMain' and method 'goToMain'");
    target.backToMain = Utils.castView(view, R.id.back_to_main, "field 'backToMain'", TextView.class);
    viewBackToMain = view;
    // Debounced listeners drop taps that follow too quickly, so one burst of taps triggers one
    // navigation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToMain();
      }
    });
    // delete_threats and ignore_threats have no fields. The clicked view is passed on to the
    // fragment's handler.
    view = Utils.findRequiredView(source, R.id.delete_threats, "method 'deleteSelectedThreats'");
    viewDeleteThreats = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteSelectedThreats(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ignore_threats, "method 'ignoreSelectedThreats'");
    viewIgnoreThreats = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ignoreSelectedThreats(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag; once cleared, further unbind calls throw
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.lastPresent = null;
    target.lastPresentNoIssues = null;
    target.errorMsg = null;
    target.reportIcon = null;
    target.reportFirstLine = null;
    target.reportSecondLine = null;
    target.secondLineNoIssues = null;
    target.reportThirdLine = null;
    target.threatsList = null;
    target.deleteIgnoreButtons = null;
    target.backToMain = null;

    // Detaching each listener releases its reference to target, so the views can no longer call
    // into the fragment.
    viewBackToMain.setOnClickListener(null);
    viewBackToMain = null;
    viewDeleteThreats.setOnClickListener(null);
    viewDeleteThreats = null;
    viewIgnoreThreats.setOnClickListener(null);
    viewIgnoreThreats = null;

    this.target = null;
  }
}
