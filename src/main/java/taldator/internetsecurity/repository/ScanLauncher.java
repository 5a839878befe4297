/*
 * Starts, configures and stops scans by sending Intents to ScanningService through startService;
 * the service reads the "scan_type" and "service_action" extras to decide what to do. A single
 * lazily created instance keeps the application context. A full scan sends action 1 with scan type
 * 1, a plain scan sends only the type, and stopping sends ScanningService.ACTION_STOP.
 */
package taldator.internetsecurity.repository;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.scanner.ScanningService;

/**
 * Starts scans through the ScanningService.
 */

public class ScanLauncher implements ScanController {
  private static ScanLauncher instance = null;
  private final Context context;
  private static final String logTag = ScanLauncher.class.getSimpleName();

  private ScanLauncher(Context context) {
    this.context = context;
  }

  /**
   * Synchronized, so concurrent first calls still create only one launcher.
   */
  public static synchronized ScanLauncher getInstance() {
    if (instance == null) {
      Log.i(logTag, "create REPO_INSTANCE ");
      instance = new ScanLauncher(AVApplication.getAppContext());
    }
    Log.i(logTag, "return REPO_INSTANCE");
    return instance;
  }


  @Override
  public void startScan(int scanType) {
    Intent startIntent = new Intent(context, ScanningService.class);
    startIntent.putExtra("scan_type", scanType);
    context.startService(startIntent);
  }

  @Override
  public void startFullScan() {
    Intent serviceIntent = new Intent(context, ScanningService.class);
    serviceIntent.putExtra("service_action", 1);
    serviceIntent.putExtra("scan_type", 1);
    context.startService(serviceIntent);
  }

  @Override
  public void stopScan() {
    Intent serviceIntent = new Intent(context, ScanningService.class);
    serviceIntent.putExtra("service_action", ScanningService.ACTION_STOP);
    context.startService(serviceIntent);
  }

}
