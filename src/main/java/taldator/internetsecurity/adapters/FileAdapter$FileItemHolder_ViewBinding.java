/*
 * Looks up the four views of a file row (click area, icon, name and selection checkbox) inside the
 * inflated source view and stores them, type-checked, on the holder's fields. unbind clears those
 * fields once.
 */
package taldator.internetsecurity.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import taldator.internetsecurity.R;

public class FileAdapter$FileItemHolder_ViewBinding<T extends FileAdapter.FileItemHolder> implements Unbinder {
  protected T target;

  public FileAdapter$FileItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.data = Utils.findRequiredViewAsType(source, R.id.file_data, "field 'data'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'name'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box_select, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because target is nulled on the first call before the holder's
    // fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.data = null;
    target.icon = null;
    target.name = null;
    target.checkBox = null;
  }
}
