package taldator.internetsecurity.repository;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.Log;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.model.AppItem;
import taldator.internetsecurity.model.PermissionItem;
import taldator.internetsecurity.utilities.ApkScanner;
import taldator.internetsecurity.utilities.AppExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads installed apps from the package manager and turns them into scored AppItem objects. The
 * listener and change methods below are empty, so only loadApps does any work.
 */
public class AppInfoRepository implements AppInfoSource {

    private final Context context;

    private static AppInfoRepository instance = null;

    private static String TAG = AppInfoRepository.class.getSimpleName();

    private AppInfoRepository(Context c) {

        this.context = c;
    }

    /**
     * Created lazily on first call and then reused. It is built from the application context, so
     * the instance never holds a caller's Activity.
     */
    public static AppInfoRepository getInstance() {

        if (instance == null) {
            Log.i(TAG, "create REPO_INSTANCE ");
            instance = new AppInfoRepository(AVApplication.getAppContext());
        }

        Log.i(TAG, "return REPO_INSTANCE");
        return instance;
    }

    @Override
    public void registerListener(AppInfoListener listener) {
    }

    @Override
    public void onAppScanned(AppItem item) {
    }

    @Override
    public void onPackageChanged(String packageName, PackageChangeCallback cb) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void loadApps(final AppsLoadedCallback cb) {
        // Package queries and APK scans run on the background executor. The callback is always
        // posted to the main thread with the finished list.
        AppExecutors.background.execute(new Runnable() {
            @Override
            public void run() {

                // get installed apps from the package manager
                PackageManager pkgManager = AVApplication.getAppContext().getPackageManager();
                List<ApplicationInfo> apps = pkgManager.getInstalledApplications(PackageManager.GET_META_DATA);
                final List<AppItem> appItems = new ArrayList<AppItem>();
                //iterate through the list
                for (ApplicationInfo info : apps) {
                    //filter -> system apps that are not in the messenger app list are dropped
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 1 && !MessengerAppList.packageNames.contains(info.packageName)) {
                        continue;
                    }
                    AppItem app = new AppItem();
                    // pkg name
                    app.setPackageName(info.packageName);
                    // label
                    app.setLabel(pkgManager.getApplicationLabel(info).toString());
                    // installer
                    app.setInstaller(pkgManager.getInstallerPackageName(info.packageName));
                    //source directory
                    app.setSourceDir(info.sourceDir);
                    // icon
                    app.setIcon(pkgManager.getApplicationIcon(info));
                    // classify the app
                    classifyApp(app, info);
                    // get permissions list
                    collectPermissions(app);
                    //score the app
                    scoreApp(app);
                    //drop disabled apps whose risk level is 0
                    if (app.getRiskLevel() == 0 && !info.enabled){
                        continue;
                    }
                    //add to list of applications of interest
                    appItems.add(app);
                }
                AppExecutors.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoaded(appItems);
                    }
                });

            }
        });

    }

    /**
     * Adds the scan progress to the score and maps the total to a risk level: 0 for 0, 1 for 1-5,
     * 2 for 6-20, 3 above 20. Example: 3 dangerous permissions plus scan progress 4 gives 7, which
     * is level 2. If the scan throws, the score and risk level stay as they were.
     */
    private AppItem scoreApp(AppItem app){

        try {
            // do the scan
            final ApkScanner scanner = new ApkScanner(context, app.getPackageName(), null, null);

            //scan the apk and return it's score
            ScanProgress progress = scanner.scan();
            //add the scan score to the current score
            int score = app.getScore() + progress.getProgress();
            //update the score
            app.setScore(score);
            //if the score is zero or the risk level is 2, set the rating to 0
            if (app.getScore() == 0 || app.getRiskLevel() == 2) {
                app.setRiskLevel(0);
            }
            //score 1 to 5:
            else if( app.getScore() > 0  &&  app.getScore() <=5 ){
                app.setRiskLevel(1);
            }
            //score 6 to 20:
            else if( app.getScore() > 5  &&  app.getScore() <=20 ){
                app.setRiskLevel(2);
            }
            //score above 20:
            else if( app.getScore() > 20  ){
                app.setRiskLevel(3);
            }

        }catch (Exception e ){
            e.printStackTrace();
        }

        return app;
    }

    /**
     * Builds the app's permission list with dangerous entries first, then normal ones. Permissions
     * rejected by isDangerousPermission are not listed at all. If the package cannot be found, the
     * app gets an empty list.
     */
    private AppItem collectPermissions(AppItem app){
        //get package manager
        PackageManager pkgManager = AVApplication.getAppContext().getPackageManager();
        // create lists for dangerous and other permissions
        List<PermissionItem> dangerous = new ArrayList<PermissionItem>();
        List<PermissionItem> normal = new ArrayList<PermissionItem>();
        //get the perms for the app
        try {
            PackageInfo pi = pkgManager.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            //if the app requested permissions iterate over them
            if (pi.requestedPermissions != null && pi.requestedPermissions.length > 0) {
                //iterate throgh requested permissions
                for (String permission : pi.requestedPermissions) {
                    //if it's dangerous continue verifying
                    try {
                        if (isDangerousPermission(permission)) {
                            PermissionInfo pInfo = pkgManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                            PermissionItem p = new PermissionItem();
                            //set permission name
                            if (pInfo.name != null) {
                                p.setName(pInfo.name);
                            } else {
                                p.setName("n/a");
                            }
                            //set permission description
                            CharSequence description = pInfo.loadDescription(pkgManager);
                            if (description != null ) {
                                p.setDescription(description.toString());
                            } else {
                                p.setDescription("n/a");
                            }
                            //set protection level
                            p.setProtectionLevel(pInfo.protectionLevel);
                            //if the protection level isn't normal add it to the 'bad' items
                            if (pInfo.protectionLevel != PermissionInfo.PROTECTION_NORMAL) {
                                dangerous.add(p);
                            }
                            ///if it's normal, add it to the 'good' items
                            else {
                                normal.add(p);
                            }
                        }
                    } catch (Exception e) {
                        //skip permissions that can't be resolved
                    }
                }
            }
            //catch not found exception
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        //create the permission list and add dangerous and other if they exist
        List<PermissionItem> permissions = new ArrayList<PermissionItem>();
        if( dangerous.size() > 0 ) {
            permissions.addAll(dangerous);
            //the dangerous permission count is the starting score
            app.setScore(dangerous.size());
        }
        if( normal.size() > 0 ){
            permissions.addAll(normal);
        }
        //update the app's permission attribute
        app.setPermissions(permissions);

        return app;
    }

    /**
     * App type: 0 for system, 2 for trusted, 1 for everything else. The system check comes first,
     * so a system package on the trusted list is still 0.
     */
    private AppItem classifyApp(AppItem app, ApplicationInfo appInfo){
        //check if it's a system app
        //if that's the case set app type to 0
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
            app.setAppType(0);
        }
        //if the package is included in the Trusted list set it to 2
        else if (TrustedAppList.trustedPackages.contains(appInfo.packageName)) {
            app.setAppType(2);
        } else {
            //if nothing of the above, set it to 1
            app.setAppType(1);
        }
        return app;
    }

    /**
     * Compares only the text after the last dot, ignoring case, with the string form of every
     * constant in both AppFlags enums. For example, "android.permission.CAMERA" is checked as
     * "CAMERA". A name with no dot is compared whole.
     */
    private boolean isDangerousPermission(String perm) {
        boolean is_dangerous_permission = false;
        String[] perm_pieces = perm.split("\\.");
        String clean_perm_name = perm_pieces[perm_pieces.length - 1];
        for (AppFlags.PermissionType pt : AppFlags.PermissionType.values()) {
            if (clean_perm_name.equalsIgnoreCase(pt.toString())) {
                is_dangerous_permission = true;
            }
        }
        for (AppFlags.ProtectionType pt : AppFlags.ProtectionType.values()) {
            if (clean_perm_name.equalsIgnoreCase(pt.toString())) {
                is_dangerous_permission = true;
            }
        }
        return is_dangerous_permission;
    }


}
