/*
 * Keeps scan history in SQLite: a reports table with a row per scan, and a threats table whose
 * rows point back to their report through report_id. insertReport writes a report and its threats
 * in one transaction. The readers build HistoryItem and ReportItem objects from cursors, and the
 * updaters change threat statuses, report counts or the deleted flag. Every public method ends by
 * closing the helper in a finally block, so the next call reopens the database, and each returned
 * value is read before that close.
 */
package taldator.internetsecurity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores the scan reports (one row a scan) and their threats. Each call opens the database and
 * closes it again, so callers never close it.
 */
public class ThreatDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "threats.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_REPORTS = "reports";
    private static final String TABLE_THREATS = "threats";
    /**
     * This column order fixes the cursor indices 0 to 8 that queryReports reads, so both must
     * change together.
     */
    private static final String REPORT_COLUMNS = "id, type, timestamp, duration, files_scanned, "
            + "issues_count, deleted, deleted_count, ignored_count";

    /**
     * Not a singleton: every caller makes its own helper, which each method closes again.
     */
    public ThreatDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The defaults cover rows written without those columns; insertReport always sets them.
        db.execSQL("CREATE TABLE " + TABLE_REPORTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type INTEGER, timestamp INTEGER, duration INTEGER, files_scanned INTEGER, "
                + "issues_count INTEGER, deleted INTEGER DEFAULT 0, deleted_count INTEGER DEFAULT 0, "
                + "ignored_count INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_THREATS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "report_id INTEGER, package_name TEXT, title TEXT, description TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THREATS);
        onCreate(db);
    }

    /**
     * Stores a scan with its threats; the report and each threat get the new report's id, which is
     * returned.
     */
    public long insertReport(HistoryItem report, List<ReportItem> threats) {
        SQLiteDatabase db = getWritableDatabase();
        // The report and all its threats are stored together or not at all. If any step throws,
        // endTransaction without setTransactionSuccessful rolls every row back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("type", report.getType());
            values.put("timestamp", report.getTimestamp());
            values.put("duration", report.getDuration());
            values.put("files_scanned", report.getFilesScanned());
            values.put("issues_count", report.getIssuesCount());
            values.put("deleted", report.isDeleted() ? 1 : 0);
            values.put("deleted_count", report.getDeletedCount());
            values.put("ignored_count", report.getIgnoredCount());
            // The new row id, or -1 if the insert failed, is what the report and its threats
            // receive.
            long id = db.insert(TABLE_REPORTS, null, values);
            report.setId(id);
            for (ReportItem threat : threats) {
                // A threat's id field holds its report's id, not its own row id;
                // getThreatsByItemId reads it back the same way.
                threat.setId(id);
                ContentValues row = new ContentValues();
                row.put("report_id", id);
                row.put("package_name", threat.getPackageName());
                row.put("title", threat.getTitle());
                row.put("description", threat.getDescription());
                row.put("status", threat.getStatus());
                db.insert(TABLE_THREATS, null, row);
            }
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
            // Closes only after the transaction has ended, on success and on failure.
            close();
        }
    }

    /**
     * The newest report, a deleted one too, or null when none is stored.
     */
    public HistoryItem getLatestItem() {
        List<HistoryItem> items = queryReports("SELECT " + REPORT_COLUMNS + " FROM " + TABLE_REPORTS
                + " ORDER BY timestamp DESC, id DESC LIMIT 1", null);
        // An empty table gives an empty list, hence null.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * The report with that id, or null.
     */
    public HistoryItem getItemById(long id) {
        List<HistoryItem> items = queryReports("SELECT " + REPORT_COLUMNS + " FROM " + TABLE_REPORTS
                + " WHERE id = ?", new String[]{String.valueOf(id)});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Every report, deleted ones too (the history hides those), newest first.
     */
    public List<HistoryItem> getAllItems() {
        return queryReports("SELECT " + REPORT_COLUMNS + " FROM " + TABLE_REPORTS
                + " ORDER BY timestamp DESC, id DESC", null);
    }

    /**
     * The threats of a report, in the order they were found.
     */
    public List<ReportItem> getThreatsByItemId(long id) {
        List<ReportItem> threats = new ArrayList<>();
        // Ordering by row id returns the threats in insertion order, the order insertReport
        // received them in.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT report_id, package_name, title, "
                + "description, status FROM " + TABLE_THREATS + " WHERE report_id = ? ORDER BY id",
                new String[]{String.valueOf(id)});
        try {
            while (cursor.moveToNext()) {
                ReportItem threat = new ReportItem();
                threat.setId(cursor.getLong(0));
                threat.setPackageName(cursor.getString(1));
                threat.setTitle(cursor.getString(2));
                threat.setDescription(cursor.getString(3));
                threat.setStatus(cursor.getInt(4));
                threats.add(threat);
            }
        } finally {
            cursor.close();
            close();
        }
        return threats;
    }

    /**
     * The unresolved threats of that package or path take the status (1 deleted, 0 ignored).
     */
    public void markResolved(String packageName, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        try {
            // Only rows whose status is still 5 change, so a threat already set to 1 or 0 keeps
            // its status. Every such row for that package changes, across all reports.
            getWritableDatabase().update(TABLE_THREATS, values, "package_name = ? AND status = 5",
                    new String[]{packageName});
        } finally {
            // Runs even when update throws, so the database never stays open after this call.
            close();
        }
    }

    /**
     * Writes a report's deleted count (type 1) or ignored count (type 0).
     */
    public void updateCount(long id, int count, int type) {
        ContentValues values = new ContentValues();
        // Any type other than 1, not only 0, writes ignored_count.
        values.put(type == 1 ? "deleted_count" : "ignored_count", count);
        try {
            getWritableDatabase().update(TABLE_REPORTS, values, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            close();
        }
    }

    /**
     * How many threats the report holds.
     */
    public int getCountForItem(long id) {
        try {
            // The count is computed before the finally block closes the database.
            return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM "
                    + TABLE_THREATS + " WHERE report_id = ?", new String[]{String.valueOf(id)});
        } finally {
            close();
        }
    }

    /**
     * Marks the report deleted; it stays stored, so the last-report screen can say so.
     */
    public void deleteItem(long id) {
        ContentValues values = new ContentValues();
        // Soft delete: getLatestItem and getAllItems still return the row, with isDeleted true.
        values.put("deleted", 1);
        try {
            getWritableDatabase().update(TABLE_REPORTS, values, "id = ?",
                    new String[]{String.valueOf(id)});
        } finally {
            close();
        }
    }

    /**
     * How many threats the scans found from the start of that day (yyyy-MM-dd, local time) on.
     */
    public int countSince(String date) {
        long from;
        try {
            // Parsed in the default time zone, so from is the epoch millisecond of local midnight.
            // Locale.US fixes how the digits are parsed, whatever the user's locale.
            from = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            // Unparseable input becomes an IllegalArgumentException whose message is the input.
            throw new IllegalArgumentException(date, e);
        }
        try {
            return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM "
                    + TABLE_THREATS + " t JOIN " + TABLE_REPORTS + " r ON t.report_id = r.id"
                    + " WHERE r.timestamp >= ?", new String[]{String.valueOf(from)});
        } finally {
            close();
        }
    }

    /**
     * Forgets every report and threat.
     */
    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_THREATS, null, null);
            db.delete(TABLE_REPORTS, null, null);
        } finally {
            close();
        }
    }

    /**
     * Shared by the report readers: maps each row by the column indices of REPORT_COLUMNS and
     * closes the database after the cursor.
     */
    private List<HistoryItem> queryReports(String sql, String[] args) {
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.setId(cursor.getLong(0));
                item.setType(cursor.getInt(1));
                item.setTimestamp(cursor.getLong(2));
                item.setDuration(cursor.getLong(3));
                item.setFilesScanned(cursor.getInt(4));
                item.setIssuesCount(cursor.getInt(5));
                // The flag is stored as 1 or 0; any value other than 1 reads as not deleted.
                item.setDeleted(cursor.getInt(6) == 1);
                item.setDeletedCount(cursor.getInt(7));
                item.setIgnoredCount(cursor.getInt(8));
                items.add(item);
            }
        } finally {
            cursor.close();
            close();
        }
        return items;
    }
}
