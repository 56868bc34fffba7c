/*
 * Lets fragments consume a Back press. An activity or fragment asks its own fragment manager, and
 * the search stops at the first added, visible child that implements HandleBackInterface and
 * returns true.
 */
package com.taltalia.qvlib.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Offers a Back press to the visible fragments that implement HandleBackInterface.
 */
public class QvHandleBackUtil {

    public interface HandleBackInterface {
        boolean onBackPressed();
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * Only direct children are checked, and a nested fragment is reached when its parent calls
     * handleBackPress(this). False means no child took the press.
     */
    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment child : fragments) {
            if (child.isAdded() && child.isVisible() && child instanceof HandleBackInterface
                    && ((HandleBackInterface) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
