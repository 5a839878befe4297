/*
 * The scan event posted after each item; it holds the running counts.
 */
package taldator.internetsecurity.events;

/**
 * Posted on the bus after each item of a running scan: the counts so far.
 */
public class ScanProgressEvent extends ScanEvent {

    /**
     * Passes the running counts to ScanEvent unchanged.
     */
    public ScanProgressEvent(int issuesFound, float progress, String currentFile, int filesCount) {
        super(issuesFound, progress, currentFile, filesCount);
    }
}
