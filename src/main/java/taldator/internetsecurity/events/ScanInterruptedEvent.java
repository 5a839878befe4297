/*
 * The scan event for a scan that stopped early; it holds the counts as they stood at the stop.
 */
package taldator.internetsecurity.events;

/**
 * Posted on the bus when a scan was stopped before its end: the counts up to the stop.
 * The progress is a percent of the scan's items.
 */
public class ScanInterruptedEvent extends ScanEvent {

    /**
     * Passes the counts reached by the stop to ScanEvent unchanged.
     */
    public ScanInterruptedEvent(int issuesFound, float progress, String currentFile, int filesCount) {
        super(issuesFound, progress, currentFile, filesCount);
    }
}
