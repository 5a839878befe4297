/*
 * Wraps the fragment manager for one container. navigateTo stacks a screen so that back undoes it,
 * showFragment replaces the screen outright, and both run their transaction at once.
 */
package taldator.internetsecurity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Swaps the screens shown in MainActivity's fragment container.
 */
public class Navigator {

    private final FragmentManager fragmentManager;
    private final int containerId;

    public Navigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Shows the fragment in place of the current screen; back returns to that screen.
     */
    public void navigateTo(Fragment fragment) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
        // Runs the commit now, so a lookup right after, such as findFragmentById in MainActivity,
        // sees the new fragment.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Shows the fragment under the tag in place of the current screen. With clearBackStack the
     * back stack is emptied first, so the fragment becomes the root screen.
     */
    public void showFragment(Fragment fragment, String tag, boolean clearBackStack, int enterAnimation, int exitAnimation) {
        if (clearBackStack) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, immediately, before the
            // replace.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Not added to the back stack, so back can't undo this swap.
        fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag)
                .commit();
        fragmentManager.executePendingTransactions();
    }
}
