/*
 * Routes a back press down through nested fragments, so the deepest visible BackStackFragment with
 * a child back stack pops it first; true means the press was consumed.
 */
package com.prirorix.xhs.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.prirorix.xhs.base.BaseFragment;

public abstract class BackStackFragment extends BaseFragment {
    public static boolean handleBackPressed(FragmentManager manager) {
        if (manager.getFragments() != null) {
            for (Fragment fragment : manager.getFragments()) {
                // The first fragment, in the manager's list order, that consumes the press ends
                // the search.
                if (fragment != null && fragment.isVisible() && fragment instanceof BackStackFragment && (((BackStackFragment) fragment).onBackPressed())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean onBackPressed() {
        // The child manager matters here: the parent manager holds this fragment itself, so the
        // call would come back here and recurse without end.
        FragmentManager fm = getChildFragmentManager(); // not getFragmentManager()
        if (!handleBackPressed(fm)) {
            if (getUserVisibleHint() && fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return true;
            }
            return false;
        }
        return true;
    }
}
