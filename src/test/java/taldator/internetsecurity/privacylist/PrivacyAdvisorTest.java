/*
 * Robolectric tests that fill the shadow package manager with permission definitions and installed
 * packages, then check both the app list and permission detail screens of MainActivity and the
 * scores AppInfoRepository computes. Each test starts from TestSupport.reset, and setUp registers
 * four permissions before any package asks for them. install and apk add packages, some with a
 * zipped apk whose classes.dex holds given text, before the activity or repository reads them.
 * After each click or load, TestSupport.settle runs the pending work, and then texts and find read
 * what the view tree shows.
 */
package taldator.internetsecurity.privacylist;

import static android.content.pm.PermissionInfo.PROTECTION_DANGEROUS;
import static android.content.pm.PermissionInfo.PROTECTION_NORMAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.TestSupport;
import taldator.internetsecurity.model.AppItem;
import taldator.internetsecurity.repository.AppInfoRepository;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAdvisorTest {

    /**
     * Permission names used both to register definitions in setUp and as requested permissions.
     * CAMERA and CONTACTS are registered as dangerous and INTERNET as normal.
     */
    private static final String CAMERA = "android.permission.CAMERA";
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private static final String INTERNET = "android.permission.INTERNET";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // permission() capitalises the first letter for the label, so this yields the title "Take
        // pictures" and the description "take pictures, described" that the detail screen
        // assertion expects.
        permission(CAMERA, "take pictures", PROTECTION_DANGEROUS);
        permission(CONTACTS, "read contacts", PROTECTION_DANGEROUS);
        permission(INTERNET, "use the network", PROTECTION_NORMAL);
        permission("com.example.chat.OWN", "own", PROTECTION_NORMAL);
    }

    /**
     * The tall screen qualifier gives the list room to show every row at once, because texts skips
     * views that are not shown and find only walks the list's current children.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void privacyListsAppsAndTheirPermissions() {
        // Chat asks for two dangerous permissions, one normal one and its own normal permission.
        // Quiet gets an empty varargs array, so it requests nothing.
        install("com.example.chat", "Chat", 0, true, null, CAMERA, CONTACTS, INTERNET, "com.example.chat.OWN");
        install("com.example.quiet", "Quiet", 0, true, null);
        install("com.example.tool", "System tool", ApplicationInfo.FLAG_SYSTEM, true, null);
        install("com.whatsapp", "WhatsApp", ApplicationInfo.FLAG_SYSTEM, true, null);
        // Written with commit before the activity is built, so the value is already stored when
        // the activity starts.
        app.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean("issued_warning", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The assertion that follows shows that menu item 2 opens the installed apps list.
        shadowOf(activity).clickMenuItem(2);
        TestSupport.settle();
        // The expected list leaves out the system-flagged "System tool" but keeps WhatsApp, which
        // carries the same flag, and it starts with an "Internet Security" row.
        assertEquals("Internet Security|Chat|Quiet|WhatsApp", texts(activity.findViewById(R.id.apps_list)));

        ((View) find(activity.findViewById(R.id.apps_list), "Chat").getParent()).performClick();
        TestSupport.settle();
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.app_name)).getText().toString());
        // Sections come dangerous first, each permission as a title then its description, in
        // requested order; the test expects com.example.chat.OWN not to appear even though it is
        // requested and defined as normal.
        assertEquals("Dangerous permissions|Take pictures|take pictures, described|Read contacts|read contacts, described"
                + "|Normal permissions|Use the network|use the network, described",
                texts(activity.findViewById(R.id.permissions_list)));

        // Going back restores the apps list, so find can locate the Quiet row on it.
        activity.onBackPressed();
        TestSupport.settle();
        ((View) find(activity.findViewById(R.id.apps_list), "Quiet").getParent()).performClick();
        TestSupport.settle();
        // An app with no requested permissions leaves nothing to read; texts also returns "" when
        // the list itself is hidden.
        assertEquals("", texts(activity.findViewById(R.id.permissions_list)));
    }

    @Test
    public void scoreAddsDetectionsToDangerousPermissions() throws Exception {
        // RECORD_AUDIO is requested but never registered in setUp, so the package manager has no
        // PermissionInfo for it.
        String unknown = "android.permission.RECORD_AUDIO";
        install("com.example.clean", "Clean", 0, true, apk("clean.apk", "harmless"), CAMERA, unknown, INTERNET);
        // Bad's apk holds the EICAR antivirus test string, while Clean's holds harmless text and
        // both request the same permissions.
        install("com.example.bad", "Bad", 0, true,
                apk("bad.apk", "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"),
                CAMERA, unknown, INTERNET);
        // A disabled package with an apk, used to show that disabled apps are not loaded at all.
        install("com.example.off", "Off", 0, false, apk("off.apk", "harmless"));
        final List<AppItem> apps = new ArrayList<>();
        // The callback appends the loaded items; settle lets the load finish before the list is
        // read.
        AppInfoRepository.getInstance().loadApps(apps::addAll);
        TestSupport.settle();

        AppItem clean = item(apps, "com.example.clean");
        AppItem bad = item(apps, "com.example.bad");
        // Clean scores 1: CAMERA is its only known dangerous permission, RECORD_AUDIO has no
        // definition and INTERNET is normal. Bad scores 1 + 1 detection = 2.
        assertEquals(1, clean.getScore());
        assertEquals(2, bad.getScore());
        assertEquals(1, bad.getRiskLevel());
        // Only the two registered permissions become entries, in requested order; the unregistered
        // one is dropped, which the size check confirms.
        assertEquals("Take pictures|Use the network", clean.getPermissions().get(0).getTitle(app)
                + "|" + clean.getPermissions().get(1).getTitle(app));
        assertEquals(2, clean.getPermissions().size());
        assertNull(item(apps, "com.example.off"));
    }

    /**
     * Registers a PermissionInfo on the shadow package manager. The label must be non-empty, since
     * substring(0, 1) throws on "".
     */
    private void permission(String name, String label, int level) {
        PermissionInfo p = new PermissionInfo();
        p.name = name;
        p.nonLocalizedLabel = label.substring(0, 1).toUpperCase() + label.substring(1);
        p.nonLocalizedDescription = label + ", described";
        p.protectionLevel = level;
        shadowOf(app.getPackageManager()).addPermissionInfo(p);
    }

    /**
     * Builds a PackageInfo by hand and installs it on the shadow package manager; sourceDir stays
     * null when no apk is given, so such packages have no file to scan.
     */
    private void install(String pkg, String label, int flags, boolean enabled, File apk, String... perms) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = perms;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.sourceDir = apk == null ? null : apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes a zip with a single classes.dex entry holding the text as ASCII bytes. The
     * try-with-resources closes the stream, so the file is complete before anything scans it.
     */
    private File apk(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content.getBytes("US-ASCII"));
        }
        return file;
    }

    /**
     * Linear search by package name that returns null when the package is absent, which the test
     * for the disabled app relies on.
     */
    private static AppItem item(List<AppItem> apps, String pkg) {
        for (AppItem a : apps) {
            if (a.getPackageName().equals(pkg)) return a;
        }
        return null;
    }

    /** The shown texts under the view, trimmed, joined by "|". */
    private static String texts(View view) {
        // A hidden view drops its whole subtree, so texts only reports what the user could see.
        if (!view.isShown()) return "";
        // A TextView ends the walk, so a view that is both a TextView and a container contributes
        // only its own text.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder sb = new StringBuilder();
        // The instanceof test sits in the loop condition, so a plain View that is neither a
        // TextView nor a container yields "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            // Empty pieces are skipped and the separator is added only after the first piece, so
            // hidden or blank children never leave doubled or leading "|".
            if (!t.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(t);
        }
        return sb.toString();
    }

    /**
     * Each child of the list must contain an app_list_name view, or getText throws a
     * NullPointerException. The tests click the parent of the returned TextView, which is the row.
     */
    private static TextView find(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView name = group.getChildAt(i).findViewById(R.id.app_list_name);
            if (name.getText().toString().equals(text)) return name;
        }
        // The message names the missing row, so a failed lookup shows which app was not listed.
        throw new AssertionError(text + " not listed");
    }
}
