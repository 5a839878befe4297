/*
 * The scan event posted once a scan has finished; it adds nothing to ScanEvent's counts.
 */
package taldator.internetsecurity.events;

/**
 * Posted on the bus when a scan has gone through all its items: the final counts.
 * The progress is a percent of the scan's items.
 */
public class ScanCompletedEvent extends ScanEvent {

    /**
     * Passes all four counts to ScanEvent unchanged.
     */
    public ScanCompletedEvent(int issuesFound, float progress, String currentFile, int filesCount) {
        super(issuesFound, progress, currentFile, filesCount);
    }
}
