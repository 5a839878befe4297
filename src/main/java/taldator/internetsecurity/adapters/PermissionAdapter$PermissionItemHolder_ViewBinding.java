/*
 * Looks up a permission row's four views inside the inflated source view: icon, title, description
 * and background container. It stores them, type-checked, on the holder's fields. unbind nulls all
 * four and works only once per binding, since the reference to the holder is cleared before the
 * fields are.
 */
package taldator.internetsecurity.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class PermissionAdapter$PermissionItemHolder_ViewBinding<T extends PermissionAdapter.PermissionItemHolder> implements Unbinder {
  protected T target;

  public PermissionAdapter$PermissionItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
    target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_title, "field 'permissionTitle'", TextView.class);
    target.permissionDescription = Utils.findRequiredViewAsType(source, R.id.permission_description, "field 'permissionDescription'", TextView.class);
    target.permissionBackground = Utils.findRequiredViewAsType(source, R.id.permission_background, "field 'permissionBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The binding drops its target on the first unbind, so a second call reaches this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionIcon = null;
    target.permissionTitle = null;
    target.permissionDescription = null;
    target.permissionBackground = null;
  }
}
