/*
 * Hosts every screen in one fragment container, driven by a Navigator, with a tab bar that only
 * drives the pager inside MainFragment. Tab clicks find MainFragment by its tag and select a pager
 * page, and the menu opens the history or privacy screen onto the back stack. A back press goes
 * first to the shown BaseFragment, then pops the stack, then returns to a fresh MainFragment, and
 * finally closes the activity. Fragments call selectTab, setCurrentSection and setScanMode to keep
 * the bar, title and subtitle in step.
 */
package taldator.internetsecurity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import taldator.internetsecurity.history.HistoryFragment;
import taldator.internetsecurity.main.MainFragment;
import taldator.internetsecurity.privacylist.PrivacyListFragment;

/**
 * The one activity: a bar of three tabs over the screen that the Navigator shows. Tab 0 (Scan)
 * is pager page 1, tab 1 (Automatic scan) page 0, tab 2 (Files) page 2.
 */
public class MainActivity extends FragmentActivity {

    private static final int MENU_HISTORY = 1;
    private static final int MENU_PRIVACY = 2;

    private Navigator navigator;
    private View tabBar;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigator = new Navigator(getSupportFragmentManager(), R.id.fragment_container);
        tabBar = findViewById(R.id.tab_bar);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab_scan),
                (TextView) findViewById(R.id.tab_automatic_scan), (TextView) findViewById(R.id.tab_files)};
        for (int i = 0; i < tabs.length; i++) {
            // Maps tab index to pager page: 0 to 1, 1 to 0 and 2 to 2. The page is copied into a
            // final so each listener captures its own tab's page.
            final int page = i == 2 ? 2 : 1 - i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment main = getSupportFragmentManager().findFragmentByTag("MainFragment");
                    // Does nothing when no MainFragment is found under the tag that showFragment
                    // gives it.
                    if (main instanceof MainFragment) {
                        ((MainFragment) main).selectPage(page);
                    }
                }
            });
        }
        // Only on a fresh start; after recreation the fragment manager restores the shown screen
        // itself, and showing another would replace it.
        if (savedInstanceState == null) {
            navigator.showFragment(MainFragment.newInstance(), "MainFragment", true, 1, 1);
        }
    }

    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * Marks the tab as selected and shows the main section.
     */
    public void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            // Colors are set on every tab, so exactly one tab looks selected after each call.
            tabs[i].setBackgroundColor(getResources().getColor(i == index ? R.color.tabSelected : R.color.tabNormal));
            tabs[i].setTextColor(i == index ? Color.WHITE : getResources().getColor(R.color.textColorPrimary));
        }
        setCurrentSection(0);
    }

    /**
     * Titles the action bar for the section (0 main, 1 history, 2 privacy, 3 scan report,
     * 4 history report); the tabs show only in the main section.
     */
    public void setCurrentSection(int section) {
        if (getActionBar() != null) {
            // The section indexes the sections string array, so it must lie within that array's
            // length.
            getActionBar().setTitle(getResources().getStringArray(R.array.sections)[section]);
        }
        tabBar.setVisibility(section == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the trial days left, or the locked notice for -1.
     */
    public void setScanMode(int trialDays) {
        if (getActionBar() != null) {
            // 0 still counts as a trial count; any negative value shows the locked text.
            getActionBar().setSubtitle(trialDays >= 0 ? getString(R.string.trial_days_left, trialDays)
                    : getString(R.string.trial_locked));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, R.string.menu_history);
        menu.add(Menu.NONE, MENU_PRIVACY, Menu.NONE, R.string.menu_privacy);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_HISTORY) {
            // navigateTo adds to the back stack, so back returns to the screen shown before.
            navigator.navigateTo(new HistoryFragment());
            return true;
        } else if (item.getItemId() == MENU_PRIVACY) {
            navigator.navigateTo(new PrivacyListFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The shown screen answers first; then the back stack; a screen other than the main one goes
     * back to the main one; the main one leaves the app.
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (shown instanceof BaseFragment && ((BaseFragment) shown).onBackPressed()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (!(shown instanceof MainFragment)) {
            navigator.showFragment(MainFragment.newInstance(), "MainFragment", true, 1, 1);
        } else {
            finish();
        }
    }
}
