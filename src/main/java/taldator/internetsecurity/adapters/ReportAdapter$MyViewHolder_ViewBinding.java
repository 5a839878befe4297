/*
 * Looks up a report row's views inside the inflated source view: resolve checkbox, threat title,
 * description and resolved label. It stores them, type-checked, on the holder's fields. unbind
 * clears the fields and can run only once per binding.
 */
package taldator.internetsecurity.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class ReportAdapter$MyViewHolder_ViewBinding<T extends ReportAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public ReportAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_resolve, "field 'checkBox'", CheckBox.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.threat_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.threat_description, "field 'description'", TextView.class);
    target.resolvedLabel = Utils.findRequiredViewAsType(source, R.id.resolved_label, "field 'resolvedLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind the target reference is null, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.title = null;
    target.description = null;
    target.resolvedLabel = null;
  }
}
