/*
 * Supplies the three fragments of the main pager and records each one the pager instantiates, by
 * position, in a static map that other code reads through getFragments. getItem creates the
 * fragments, while the parent wiring and the recording happen in instantiateItem, which runs for
 * new and restored fragments alike.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import taldator.internetsecurity.main.FileAndFolderScanFragment;
import taldator.internetsecurity.main.MainScreen;
import taldator.internetsecurity.main.ScheduleFragment;
import taldator.internetsecurity.main.StartFragment;
import taldator.internetsecurity.main.TabFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The main pager's three tabs: 0 automatic scan, 1 start, 2 file and folder scan. Every tab the
 * pager holds gets the main view as its parent and is kept by position for MainFragment.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so every adapter instance shares it. The weak references let a destroyed tab be
     * collected, and a later instantiation for the same position overwrites the entry.
     */
    private static final Map<Integer, WeakReference<TabFragment>> fragments = new HashMap<>();
    private final MainScreen.MainView mainView;

    public MainPagerAdapter(Context context, FragmentManager fragmentManager, MainScreen.MainView mainView) {
        super(fragmentManager);
        this.mainView = mainView;
    }

    public static Map<Integer, WeakReference<TabFragment>> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new ScheduleFragment();
        } else if (position == 1) {
            return StartFragment.newInstance();
        }
        return new FileAndFolderScanFragment();
    }

    /**
     * Also reached when the pager re-attaches a fragment it already had, so the parent and the
     * map are set here rather than in getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast needs every fragment from getItem to be a TabFragment.
        TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
        fragment.setParent(mainView);
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with getItem, where any position other than 0 and 1 yields the file scan tab.
        return 3;
    }
}
