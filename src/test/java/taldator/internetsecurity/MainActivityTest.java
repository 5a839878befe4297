/*
 * Drives MainActivity under Robolectric the way a user would: taps tabs, swipes the pager, presses
 * back, picks scan types from a dialog and opens the menu screens, checking after each step which
 * page fills the pager and which tab is marked. setUp resets TestSupport and settles before each
 * test, and every helper settles again before checking, so queued UI work has run.
 */
package taldator.internetsecurity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import taldator.internetsecurity.adapters.MainPagerAdapter;
import taldator.internetsecurity.history.HistoryFragment;
import taldator.internetsecurity.main.*;
import taldator.internetsecurity.privacylist.PrivacyListFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        TestSupport.reset();
        // setup() runs the activity through create, start and resume, so its views are laid out
        // when the tests look them up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        pager = activity.findViewById(R.id.pager);
    }

    /** A new user goes through the tabs, the scan type, back and the menu. */
    @Test
    public void newUserFindsEveryScreen() {
        // The first screen shows these labels and the protection-enabled icon.
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList(
                "On demand", "Protection enabled", "Scan", "Update", "Last report", "Automatic scan", "Files")));
        ImageView icon = activity.findViewById(R.id.app_enabled_state_icon);
        assertEquals(R.drawable.icon_apenabled, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.tab_automatic_scan).performClick();
        assertPage(0, R.id.tab_automatic_scan);
        activity.findViewById(R.id.tab_files).performClick();
        assertPage(2, R.id.tab_files);
        // A rightward swipe from page 2 shows the page before, 1; the leftward one returns to 2.
        swipe(1);
        assertPage(1, R.id.tab_scan);
        swipe(-1);
        assertPage(2, R.id.tab_files);
        // Back from page 2 goes to page 1 rather than leaving.
        activity.onBackPressed();
        assertPage(1, R.id.tab_scan);

        // Choosing the periodic scan moves to page 0, while the current scan type label keeps "On
        // demand".
        chooseScanType("Automatic periodic scan");
        assertPage(0, R.id.tab_automatic_scan);
        assertEquals("On demand", ((TextView) activity.findViewById(R.id.current_scan_type_view)).getText().toString());
        activity.onBackPressed();
        assertPage(1, R.id.tab_scan);
        chooseScanType("File and folder scan");
        assertPage(2, R.id.tab_files);
        activity.onBackPressed();
        // Null matches no entry, so the dialog is cancelled and the pager stays on page 1.
        chooseScanType(null);
        assertPage(1, R.id.tab_scan);

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 0 opens History and item 1 Privacy; each hides the tab bar, and back returns to
        // page 1.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "History" : "Privacy", menu.getItem(i).getTitle().toString());
            activity.onOptionsItemSelected(menu.getItem(i));
            TestSupport.settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            assertTrue(shown instanceof HistoryFragment || shown instanceof PrivacyListFragment);
            assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
            activity.onBackPressed();
            assertPage(1, R.id.tab_scan);
        }
        // Back on page 1 with nothing on top finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Back on page 0 or 2 opens page 1, unless page 2 is busy; page 1 passes it on. */
    @Test
    public void backRulesOfTheMainScreen() {
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        // On page 1 MainFragment does not consume back, which is what lets the activity finish.
        assertFalse(main.onBackPressed());
        main.selectPage(0);
        assertTrue(main.onBackPressed());
        assertEquals(1, pager.getCurrentItem());
        main.selectPage(2);
        TabFragment busy = new TabFragment() {
            public boolean isProtectionOn() {
                return true;
            }
        };
        // Puts a tab whose isProtectionOn is true into the adapter's shared map at page 2, so back
        // is consumed but the page stays; removing it lets back go to page 1 again.
        MainPagerAdapter.getFragments().put(2, new WeakReference<>(busy));
        assertTrue(main.onBackPressed());
        assertEquals(2, pager.getCurrentItem());
        MainPagerAdapter.getFragments().remove(2);
        assertTrue(main.onBackPressed());
        assertEquals(1, pager.getCurrentItem());
    }

    /** Taps the type in the scan type list; null cancels it. */
    private void chooseScanType(String type) {
        activity.findViewById(R.id.select_scan_type).performClick();
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicks every touchable whose text equals the type; each touchable is cast to TextView,
        // so the dialog must hold only text views as touchables.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (((TextView) v).getText().toString().equals(type)) {
                v.performClick();
            }
        }
        if (type == null) {
            dialog.cancel();
        }
        TestSupport.settle();
        assertFalse(dialog.isShowing());
    }

    /** A finger across the pager: +1 rightwards (page before), -1 leftwards. */
    private void swipe(int direction) {
        long t = android.os.SystemClock.uptimeMillis();
        // Twelve events 10 ms apart, moving a twelfth of the width each: on a 480 px pager a
        // rightward swipe goes from x 10 to 450, a leftward one from 470 to 30.
        float y = pager.getHeight() / 2f, x = direction > 0 ? 10 : pager.getWidth() - 10;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            x += direction * pager.getWidth() / 12f;
        }
    }

    /** The page fills the pager and only its tab is marked. */
    private void assertPage(int page, int tabId) {
        TestSupport.settle();
        // Looked up again after settling so the check uses the pager now in the view tree.
        pager = activity.findViewById(R.id.pager);
        pager.computeScroll(); // the frame a phone draws ends the page scroll
        assertEquals(page, pager.getCurrentItem());
        Rect shown = new Rect();
        // The page's view must be visible over exactly the pager's width, so a page still halfway
        // through its scroll fails.
        assertTrue(MainPagerAdapter.getFragments().get(page).get().getView().getGlobalVisibleRect(shown));
        assertEquals(pager.getWidth(), shown.width());
        for (int id : new int[]{R.id.tab_scan, R.id.tab_automatic_scan, R.id.tab_files}) {
            assertEquals(id == tabId, activity.findViewById(id).isSelected());
        }
    }
}
