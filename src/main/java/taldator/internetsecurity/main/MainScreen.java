/*
 * Contracts between MainFragment and its tab pages. MainView is what a tab calls on its parent to
 * start work, switch pages or toggle protection. TabView is what the parent calls on each page:
 * the scan callbacks plus status updates and a protection check used in back handling.
 */
package taldator.internetsecurity.main;

import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionStatus;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;

public interface MainScreen {

    interface MainView{
        void saveSchedule(ScanSchedule schedule);
        void loadSchedule();
        void updateDatabase();
        void listFolder(FileItem folder);
        void saveScanReport(ScanReport report);
        void loadScanReport();
        void selectPage(int position);
        void toggleProtection();
        ProtectionStatus getStatus();

    }

    interface TabView extends ScanView.ScanListener {
        void updateStatus(ProtectionStatus status);
        boolean isProtectionOn();
    }
}
