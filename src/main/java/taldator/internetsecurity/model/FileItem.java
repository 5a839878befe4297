/*
 * A file or folder of device storage, together with the static helpers that list a folder and give
 * the starting root. loadEntries turns each child File into a FileItem with a path and an icon
 * number, and iconFor picks the number. Only the tick can change; name, path and icon are fixed.
 */
package taldator.internetsecurity.model;

import android.content.Context;
import android.os.Environment;

import taldator.internetsecurity.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A file or folder on the device's storage, as the file and folder scan page lists it. The icon
 * is a drawable resource, or 1 for an image file (FileAdapter then shows a thumbnail).
 */
public class FileItem {

    private final String name;
    private final String path;
    /**
     * A drawable resource id, or 1 for an image; callers tell folders apart by comparing it with
     * R.drawable.ic_folder.
     */
    private final int iconResId;
    /**
     * The row's tick, and the only field that can change.
     */
    private boolean checked;

    public FileItem(String name, String path, int iconResId) {
        this.name = name;
        this.path = path;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The folder's children, folders first, then by name; an unreadable folder gives an empty list.
     */
    public static List<FileItem> loadEntries(Context context, FileItem folder) {
        List<FileItem> entries = new ArrayList<>();
        // listFiles returns null when the path is not a folder or cannot be read, and that case
        // gives the empty list below.
        File[] children = new File(folder.getPath()).listFiles();
        if (children == null) {
            return entries;
        }
        // Folders come before files, then names are compared ignoring case. For example, the
        // folder "Music" and the files "b.txt" and "a.jpg" sort as Music, a.jpg, b.txt.
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File child : children) {
            // Uses the absolute path, which FileAndFolderScanFragment matches its ticks against.
            entries.add(new FileItem(child.getName(), child.getAbsolutePath(), iconFor(child)));
        }
        return entries;
    }

    /**
     * The storage root, where browsing starts.
     */
    public static FileItem createDefault(Context context) {
        // The root of shared external storage, used as the bottom of the browse stack.
        File root = Environment.getExternalStorageDirectory();
        return new FileItem(root.getName(), root.getAbsolutePath(), R.drawable.ic_folder);
    }

    private static int iconFor(File file) {
        if (file.isDirectory()) {
            return R.drawable.ic_folder;
        }
        // The type is guessed from the file name alone, without reading the file; "photo.png"
        // gives image/png and so icon 1.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type != null && type.startsWith("image/")) {
            return 1;
        }
        // Any name with no image type guessed, including no type at all, gets the plain file icon.
        return R.drawable.ic_file;
    }
}
