package com.prirorix.xhs.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirorix.xhs.R;

/**
 * Holds one tab: shows its root fragment in its own container, and the fragments opened from it
 * on its child back stack, which the back key pops through BackStackFragment.
 */
public class HostFragment extends BackStackFragment {

    private Fragment rootFragment;

    public static HostFragment newInstance(Fragment rootFragment) {
        HostFragment hostFragment = new HostFragment();
        hostFragment.rootFragment = rootFragment;
        return hostFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        if (rootFragment != null && getChildFragmentManager().findFragmentById(R.id.hostedFragment) == null) {
            replaceFragment(rootFragment, false);
        }
        return view;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.hostedFragment, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
