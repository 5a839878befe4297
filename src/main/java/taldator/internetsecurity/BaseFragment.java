/*
 * Gives every screen a back-press hook that MainActivity asks before its own back handling.
 */
package taldator.internetsecurity;

import android.support.v4.app.Fragment;

/**
 * Base of every screen that MainActivity shows.
 */
public class BaseFragment extends Fragment {

    /**
     * @return true when the fragment consumed the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
