/*
 * Persists the file and folder scan page in two tables of one SQLite file: the browse stack by
 * position from the bottom, and the file rows in insertion order with a checked flag. A caller
 * saving a fresh state calls clear first, then saveStack and saveEntries. loadStack rebuilds the
 * stack, and loadList returns only the checked files.
 */
package taldator.internetsecurity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import taldator.internetsecurity.model.FileItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the file and folder scan page's state: the folder stack being browsed and the selected
 * files, which the custom scan reads.
 */
public class ScanDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "scan.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_STACK = "stack";
    private static final String TABLE_ENTRIES = "entries";

    private static ScanDatabase instance;

    private ScanDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized ScanDatabase getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton never holds an activity.
            instance = new ScanDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STACK + " (position INTEGER PRIMARY KEY, name TEXT, "
                + "path TEXT, icon INTEGER)");
        // The autoincrement id gives loadList its insertion order.
        db.execSQL("CREATE TABLE " + TABLE_ENTRIES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, path TEXT, icon INTEGER, checked INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, so stored state is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ENTRIES);
        onCreate(db);
    }

    /**
     * Forgets the stored stack and files.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_STACK, null, null);
        db.delete(TABLE_ENTRIES, null, null);
    }

    /**
     * Stores the stack from bottom to top.
     */
    public void saveStack(Stack<FileItem> stack) {
        // Needs clear first: position is the primary key, so a row for an index already stored is
        // rejected rather than replaced.
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < stack.size(); i++) {
            FileItem item = stack.get(i);
            ContentValues values = new ContentValues();
            // Index 0 is the bottom, the first item pushed, since Stack.get follows push order.
            values.put("position", i);
            values.put("name", item.getName());
            values.put("path", item.getPath());
            values.put("icon", item.getIconResId());
            db.insert(TABLE_STACK, null, values);
        }
    }

    /**
     * Stores the files; returns how many rows were written.
     */
    public long saveEntries(List<FileItem> entries) {
        SQLiteDatabase db = getWritableDatabase();
        long written = 0;
        for (FileItem item : entries) {
            ContentValues values = new ContentValues();
            values.put("name", item.getName());
            values.put("path", item.getPath());
            values.put("icon", item.getIconResId());
            values.put("checked", item.isChecked() ? 1 : 0);
            // insert returns -1 for a failed row, and that row is left out of the count: three
            // items with one failure return 2.
            if (db.insert(TABLE_ENTRIES, null, values) != -1) {
                written++;
            }
        }
        return written;
    }

    /**
     * The stored stack, in the order it was saved.
     */
    public Stack<FileItem> loadStack() {
        Stack<FileItem> stack = new Stack<>();
        // Ordering by position and pushing in that order rebuilds the same stack: rows 0, 1 and 2
        // for root, a and b push root first and leave b on top.
        Cursor cursor = getReadableDatabase().query(TABLE_STACK, new String[]{"name", "path", "icon"},
                null, null, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                stack.push(new FileItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2)));
            }
        } finally {
            cursor.close();
        }
        return stack;
    }

    /**
     * The stored files that are checked, in the order they were saved.
     */
    public List<FileItem> loadList() {
        List<FileItem> list = new ArrayList<>();
        // Unchecked rows are stored but never read back here; the id order keeps insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE_ENTRIES, new String[]{"name", "path", "icon"},
                "checked = ?", new String[]{"1"}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                FileItem item = new FileItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
                // The checked column isn't read, so the flag is set here; every row matched it.
                item.setChecked(true);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
