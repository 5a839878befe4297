/*
 * Lists FileItem entries as rows with an icon, a name and a checkbox, and reports taps and
 * selection changes to the scan fragment's listener. RecyclerView inflates a row through
 * onCreateViewHolder and then fills it from files through onBindViewHolder. Selection is kept on
 * each FileItem's checked flag, not in the views, so recycled rows show the right state.
 * getSelectedFiles and markSelected read and write that same flag, and setFiles or markSelected
 * redraw the rows.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import taldator.internetsecurity.R;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.main.FileAndFolderScanFragment;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter {

    private List<FileItem> files;
    private Context context;
    private final FileAndFolderScanFragment.FileActionListener listener;
    private static final String TAG = FileAdapter.class.getSimpleName();

    /**
     * The list is held by reference, so checked flags set through this adapter are visible to any
     * other holder of the same list.
     */
    public FileAdapter(List<FileItem> files, FileAndFolderScanFragment.FileActionListener listener, Context context) {
        this.files = files;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((FileItemHolder) holder, i);
    }

    public FileItemHolder createItemHolder (ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.file_and_folder_single_row, parent, false);
        return new FileItemHolder(v);
    }

    public void bindItemHolder(FileItemHolder holder, final int position) {

        final FileItem fileItem =  files.get(position);
        holder.name.setText(fileItem.getName());

        // Icon value 1 means a thumbnail of the file itself is shown; any other value is a drawable resource
        if (fileItem.getIconResId() != 1) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(fileItem.getIconResId()));
        } else {
            Picasso.with(context)
                    .load("file://" + fileItem.getPath())
                    .resize(30, 30)
                    .centerCrop()
                    .into(holder.icon);
        }
        // The checkbox is reset from the model on every bind, so a recycled row does not keep the
        // previous item's tick.
        holder.checkBox.setChecked(fileItem.isChecked());
        holder.checkBox.setTag(files.get(position));
        // The model flag decides the toggle, not the checkbox's own state. An unchecked item
        // becomes checked and is reported through onFileSelected, and a checked item becomes
        // unchecked and is reported through onFileDeselected. Each tap therefore fires exactly one
        // of the two listener calls.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fileItem.isChecked()) {
                    fileItem.setChecked(true);
                    listener.onFileSelected(fileItem);
                } else {
                    fileItem.setChecked(false);
                    listener.onFileDeselected(fileItem);
                }
            }
        });
        holder.data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFileClicked(fileItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns the held list itself, so changes to it alter the adapter's data without a redraw.
     */
    public List<FileItem> getFiles() {
        return files;
    }

    /**
     * Scans every file in list order and collects the checked ones into a new list, which is empty
     * when nothing is checked.
     */
    public List<FileItem> getSelectedFiles() {
        List<FileItem> selectedFiles = new ArrayList<>();
        for (FileItem f : files) {
            if (f.isChecked()) {
                selectedFiles.add(f);
            }
        }
        return selectedFiles;
    }

    public void setFiles(List<FileItem> fileList) {
        files = fileList;
        notifyDataSetChanged();
    }

    /**
     * Each file first loses its check, then regains it if any entry in selectedFiles has an equal
     * path. Matching by path lets items from a different list instance match. For example, with
     * files at paths a, b and c, a checked, and selectedFiles holding only b, the result is b
     * checked and a and c unchecked. Duplicate paths in files are all checked.
     */
    public void markSelected(List<FileItem> selectedFiles) {
        for (FileItem fileItem : files) {
            fileItem.setChecked(false);
            for (FileItem f : selectedFiles) {
                if (fileItem.getPath().equals(f.getPath())) {
                    fileItem.setChecked(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    static class FileItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.file_data) LinearLayout data;

        @BindView(R.id.file_icon) ImageView icon;

        @BindView(R.id.file_name) TextView name;

        @BindView(R.id.check_box_select) CheckBox checkBox;

        public FileItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
