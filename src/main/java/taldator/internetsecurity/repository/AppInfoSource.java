/*
 * Defines the contract for the app list source: loadApps delivers the apps through
 * AppsLoadedCallback, and the other members take scan results, package changes and listeners.
 */
package taldator.internetsecurity.repository;

import taldator.internetsecurity.model.AppItem;

import java.util.List;

/**
 * Source of the installed apps that the privacy advisor lists.
 */
public interface AppInfoSource {

    /**
     * Told about scanned apps.
     */
    interface AppInfoListener {
    }

    /**
     * Told when a package changed.
     */
    interface PackageChangeCallback {
    }

    /**
     * Receives the loaded apps on the main thread.
     */
    interface AppsLoadedCallback {
        void onLoaded(List<AppItem> apps);
    }

    /**
     * AppInfoListener and PackageChangeCallback declare no methods, so nothing is delivered
     * through them by this interface itself.
     */
    void registerListener(AppInfoListener listener);

    void onAppScanned(AppItem item);

    void onPackageChanged(String packageName, PackageChangeCallback cb);

    void clear();

    /**
     * Loads the installed apps of interest and hands them to the callback.
     */
    void loadApps(AppsLoadedCallback cb);
}
