/*
 * A plain holder for one stored scan: its id, type, time values, counts and two flags. The deleted
 * flag marks stored rows the history list leaves out, and checked carries the list's tick to the
 * delete action.
 */
package taldator.internetsecurity.model;

/**
 * One stored scan. Type: 0 scheduled, 1 on demand, 2 real time, 3 custom.
 */
public class HistoryItem {

    /**
     * The stored row's id.
     */
    private long id;
    /**
     * One of the four codes in the class comment, from 0 to 3.
     */
    private int type;
    private long timestamp;
    private long duration;
    private int filesScanned;
    private int issuesCount;
    /**
     * Set on stored scans that HistoryFragment's adapter does not show.
     */
    private boolean deleted;
    /**
     * A count of the scan's threats, stored next to the ignored count.
     */
    private int deletedCount;
    private int ignoredCount;
    /**
     * The history row's tick; HistoryFragment hands the items with this flag to the repository
     * when deleting.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFilesScanned() {
        return filesScanned;
    }

    public void setFilesScanned(int filesScanned) {
        this.filesScanned = filesScanned;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public void setDeletedCount(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    public int getIgnoredCount() {
        return ignoredCount;
    }

    public void setIgnoredCount(int ignoredCount) {
        this.ignoredCount = ignoredCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
