/*
 * Looks up the three views of an application row inside the inflated source view and stores them,
 * type-checked, on the holder's fields. unbind later clears those fields, and it may run once per
 * binding.
 */
package taldator.internetsecurity.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class ApplicationAdapter$ApplicationItemHolder_ViewBinding<T extends ApplicationAdapter.ApplicationItemHolder> implements Unbinder {
  protected T target;

  public ApplicationAdapter$ApplicationItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.buttonListApp = Utils.findRequiredViewAsType(source, R.id.button_app, "field 'buttonListApp'", LinearLayout.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_list_icon, "field 'appIcon'", ImageView.class);
    target.appListName = Utils.findRequiredViewAsType(source, R.id.app_list_name, "field 'appListName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws here, because the first call sets target to null on the next
    // line before it clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonListApp = null;
    target.appIcon = null;
    target.appListName = null;
  }
}
