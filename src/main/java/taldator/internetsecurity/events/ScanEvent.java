/*
 * The shared, read-only payload of the scan progress, completed and interrupted events. All four
 * values are fixed in the constructor and only have getters.
 */
package taldator.internetsecurity.events;

/**
 * The counts of a scan that the progress, completed and interrupted events carry. The progress is
 * a percent of the scan's items.
 */
public abstract class ScanEvent {

    private final int issuesFound;
    /**
     * A percent of the scan's items, so for example 50 of 200 items gives 25.
     */
    private final float progress;
    /**
     * The item the scan was on when the event was made.
     */
    private final String currentFile;
    private final int filesCount;

    /**
     * The constructor is package-private, so only event classes in this package can extend
     * ScanEvent.
     */
    ScanEvent(int issuesFound, float progress, String currentFile, int filesCount) {
        this.issuesFound = issuesFound;
        this.progress = progress;
        this.currentFile = currentFile;
        this.filesCount = filesCount;
    }

    public int getIssuesFound() {
        return issuesFound;
    }

    public float getProgress() {
        return progress;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public int getFilesCount() {
        return filesCount;
    }
}
