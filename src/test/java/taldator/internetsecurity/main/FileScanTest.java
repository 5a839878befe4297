/*
 * Drives the file browser and the selected-files scan over a small tree that setUp writes to
 * Robolectric's external storage. The main test browses folders, ticks files in two of them, runs
 * the scan service by hand from the captured intent, then reopens the activity to show that the
 * folder path and the ticks come back from ScanDatabase, and finally checks the trial limit. The
 * other tests check FileItem.loadEntries' order and icons, and ScanDatabase's stack and
 * ticked-file storage directly.
 */
package taldator.internetsecurity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.TestSupport;
import taldator.internetsecurity.database.ScanDatabase;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.scanner.ScanningService;
import taldator.internetsecurity.utilities.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class FileScanTest {
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private Application app;
    private String root;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("state_shared_preferences", 0).edit().putBoolean("issued_warning", true).commit();
        root = Environment.getExternalStorageDirectory().getPath();
        // Path and content pairs; a path ending in / with null content makes an empty folder. Two
        // of the files hold the EICAR string.
        String[] files = {"docs/eicar.com", EICAR, "docs/notes.txt", "hi", "music/virus.txt", EICAR,
                "Photo.png", "png", "a.txt", "a", "empty/", null};
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(root, files[i]);
            (files[i + 1] == null ? file : file.getParentFile()).mkdirs();
            if (files[i + 1] != null) Files.writeString(file.toPath(), files[i + 1]);
        }
    }

    private ActivityController<MainActivity> openFiles() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(activity.findViewById(R.id.tab_files));
        return controller;
    }

    private void click(View view) {
        view.performClick();
        TestSupport.settle();
    }

    /** The listed names, a ticked one with "+". */
    private List<String> shown() {
        RecyclerView list = activity.findViewById(R.id.files_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.check_box_select);
            names.add((box.isChecked() ? "+" : "") + text(list.getChildAt(i), R.id.file_name));
        }
        return names;
    }

    private void tap(String name, int id) {
        RecyclerView list = activity.findViewById(R.id.files_list);
        // Finds the row by its shown name, so a ticked file must be passed with its + prefix.
        click(list.getChildAt(shown().indexOf(name)).findViewById(id));
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private void up() {
        // Tapping the path header goes up one folder.
        click(activity.findViewById(R.id.folder_path));
    }

    private String header() {
        return text(activity.getWindow().getDecorView(), R.id.folder_path);
    }

    @Test
    public void ticksFilesInTwoFoldersScansThemAndKeepsTheTicks() throws Exception {
        ActivityController<MainActivity> controller = openFiles();
        assertEquals(root, header());
        // Folders come first, then files. a.txt sorts before Photo.png, which a case-sensitive
        // order would put first, so names are compared ignoring case.
        assertEquals(List.of("docs", "empty", "music", "a.txt", "Photo.png"), shown());
        tap("empty", R.id.file_data);
        assertEquals(List.of(), shown());
        up();
        // The first up leaves empty for the root; the second, made at the root, stays there.
        up();
        assertEquals(root, header());
        tap("docs", R.id.file_data);
        tap("eicar.com", R.id.check_box_select);
        tap("notes.txt", R.id.check_box_select);
        up();
        tap("music", R.id.file_data);
        tap("virus.txt", R.id.check_box_select);

        // Stored after 500 ms; the phone starts the scan before the progress screen's next turn.
        shadowOf(app).clearStartedServices();
        // Not clicked through click(): the loop below runs one main-looper task at a time and
        // stops as soon as a service start is recorded, instead of running settle's full rounds.
        activity.findViewById(R.id.scan_selected_button).performClick();
        // Moves the clock past the 500 ms the selection waits before it is stored.
        ShadowSystemClock.advanceBy(500, TimeUnit.MILLISECONDS);
        Intent scan;
        // Each round lets the background executor reach a barrier, then runs one main-looper task,
        // for at most 100 rounds.
        for (int i = 0; (scan = shadowOf(app).getNextStartedService()) == null; i++) {
            assertTrue(i < 100);
            CountDownLatch idle = new CountDownLatch(1);
            AppExecutors.background.execute(idle::countDown);
            assertTrue(idle.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // scan_type 3 marks a scan of the selected files.
        assertEquals(3, scan.getIntExtra("scan_type", -1));
        Robolectric.buildService(ScanningService.class, scan).create().startCommand(0, 1);
        // The scan runs on its own thread; this polls every 50 ms with a settle, for at most 200
        // rounds.
        for (int i = 0; ScanningService.isRunning(); i++) {
            assertTrue(i < 200);
            Thread.sleep(50);
            TestSupport.settle();
        }
        View screen = activity.getWindow().getDecorView();
        // Of the three ticked files, the two holding EICAR are issues; notes.txt is clean.
        assertEquals("2 issues found", text(screen, R.id.report_first_line));
        assertEquals("3 files scanned", text(screen, R.id.report_second_line));
        // Destroying this activity means the next one can only show what was stored.
        controller.pause().stop().destroy();

        openFiles();
        // The new activity reopens in the last folder visited, with its tick restored.
        assertEquals(root + "/music", header());
        assertEquals(List.of("+virus.txt"), shown());
        up();
        tap("docs", R.id.file_data);
        assertEquals(List.of("+eicar.com", "+notes.txt"), shown());

        // A trial start 15 days back makes the scan button refuse with a toast and start no
        // service, and the browser stays in docs.
        app.getSharedPreferences("state_shared_preferences", 0).edit()
                .putLong("trial_start", System.currentTimeMillis() - 15 * 86400000L).commit();
        shadowOf(app).clearStartedServices();
        click(activity.findViewById(R.id.scan_selected_button));
        assertEquals("Your trial has expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(root + "/docs", header());
        ScanDatabase.getInstance(app).close();
    }

    @Test
    public void entriesListFoldersFirstByNameWithTheirIcons() {
        StringBuilder seen = new StringBuilder();
        for (FileItem item : FileItem.loadEntries(app, FileItem.createDefault(app))) {
            int icon = item.getIconResId();
            // Folders get "/", icon id 1 gets "*" and other files nothing; here only Photo.png has
            // icon 1.
            seen.append(item.getName()).append(icon == R.drawable.ic_folder ? "/ " : icon == 1 ? "* " : " ");
        }
        assertEquals("docs/ empty/ music/ a.txt Photo.png* ", seen.toString());
        // A folder that does not exist lists as empty rather than failing.
        assertEquals(List.of(), FileItem.loadEntries(app, new FileItem("x", root + "/none", R.drawable.ic_folder)));
    }

    @Test
    public void databaseKeepsTheStackOrderAndTheTickedFiles() {
        ScanDatabase db = ScanDatabase.getInstance(app);
        Stack<FileItem> stack = new Stack<>();
        // Pushed from the root down, so the top of the stack is the deepest folder.
        for (String path : new String[]{"/s", "/s/m", "/s/m/d"}) stack.push(new FileItem("f", path, 0));
        FileItem ticked = new FileItem("a", "/a", 0);
        ticked.setChecked(true);
        db.saveStack(stack);
        // saveEntries returns 2 for the two entries given, but loadList later gives back only the
        // ticked one.
        assertEquals(2, db.saveEntries(List.of(ticked, new FileItem("b", "/b", 0))));
        Stack<FileItem> back = db.loadStack();
        while (!stack.isEmpty()) assertEquals(stack.pop().getPath(), back.pop().getPath());
        assertTrue(back.isEmpty());
        assertEquals(1, db.loadList().size());
        assertEquals("/a", db.loadList().get(0).getPath());
        db.clear();
        // clear empties both the stored stack and the stored list.
        assertEquals(0, db.loadStack().size() + db.loadList().size());
        db.close();
    }
}
