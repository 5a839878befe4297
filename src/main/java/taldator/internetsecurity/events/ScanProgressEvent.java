package taldator.internetsecurity.events;

/**
 * Posted on the bus after each item of a running scan: the counts so far.
 * The progress is a percent of the scan's items.
 */
public class ScanProgressEvent {

    private final int issuesFound;
    private final float progress;
    private final String currentFile;
    private final int filesCount;

    public ScanProgressEvent(int issuesFound, float progress, String currentFile, int filesCount) {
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
