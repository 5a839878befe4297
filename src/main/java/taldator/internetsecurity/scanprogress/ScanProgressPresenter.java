/*
 * Forwards the progress screen's start and stop requests to the ScanController it is given, and
 * holds the view alongside it. ScanProgressFragment builds it with the ScanLauncher instance.
 */
package taldator.internetsecurity.scanprogress;

import taldator.internetsecurity.repository.ScanController;

public class ScanProgressPresenter {

    private final ScanController scanner;
    private final ScanProgressContract.ScanProgressView view;

    public ScanProgressPresenter(ScanController scanner, ScanProgressContract.ScanProgressView view) {
        this.scanner = scanner;
        this.view = view;
    }

    /**
     * scanType is passed through unchanged.
     */
    public void startScan(int scanType) {
        scanner.startScan(scanType);
    }

    public void stopScan() {
        scanner.stopScan();
    }
}
