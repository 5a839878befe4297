package taldator.internetsecurity.repository;

/**
 * Starts scans.
 */

public interface ScanController {
  /**
   * Passes the scan type through to the scanner.
   */
  void startScan(int scanType);

  /**
   * Starts a full scan.
   */
  void startFullScan();

  /**
   * Stops the running scan.
   */
  void stopScan();
}
