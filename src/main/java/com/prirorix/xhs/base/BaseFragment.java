/*
 * Base fragment that forwards ad, analytics, language and connectivity calls to its host, which
 * must be a BaseActivity. It also offers helpers that guard against running after the fragment has
 * lost its host. Public view fields and isFetching give subclasses shared search and page-number
 * state. showToast posts to the main thread and checks attachment again before it shows anything.
 */
package com.prirorix.xhs.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirorix.xhs.util.ExtendedEditText;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    private static final String[] paths = {"Photo", "Movie"};

    public RelativeLayout layoutSearch;
    public RelativeLayout layoutPage;
    public SearchView searchView;
    public ExtendedEditText tfPage;
    public TextView lblPage;
    public boolean isFetching = false;

    public BaseFragment() {
    }

    /**
     * When the fragment is not attached it returns a fixed placeholder string instead of touching
     * resources.
     */
    public String getStr(int resourceId) {
        if (isAdded()) {
            return this.getResources().getString(resourceId);
        } else {
            return "NOT ATTACHED";
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void increaseCounterShowInterstitialAd() {
        getBaseActivity().increaseCounterShowInterstitialAd();
    }

    /**
     * Any exception, such as a missing host after detach, is swallowed, and the method reports
     * connected.
     */
    public boolean isConnectedToInternet() {
        boolean isConnected = true;
        try {
            isConnected = getBaseActivity().isConnectedToInternet();
        } catch (Exception ignored) {
        }
        return isConnected;
    }

    public boolean isEnglish() {
        return getBaseActivity().isEnglish();
    }

    public void hideKeyboard() {
        ((BaseActivity) getActivity()).closeKeyboard();
    }

    private void showToast(final String message) {

        // The attachment check runs when the runnable executes, because the fragment may detach
        // between posting and running.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (isActivityAndFragmentExist()) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // No context means no handler, so the toast is dropped. Each getMainHandler call builds a
        // new Handler.
        if (getMainHandler() != null) {
            getMainHandler().post(myRunnable);
        }

    }


    public Handler getMainHandler() {
        // Returns null when the fragment has no context, so callers must check before posting.
        return getContext() == null ? null : new Handler(getContext().getMainLooper());
    }

    public boolean isActivityAndFragmentExist() {
        if (getContext() == null || getActivity() == null || getActivity().isFinishing()) {
            return false;
        } else {
            return true;
        }
    }


    // Drops the child fragment manager so a reattached fragment starts with a fresh one
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Reads the private field by name through reflection, so it depends on the support
            // library Fragment having a field with that exact name.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown unchecked, which makes detach fail
            // loudly.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    public void logEvent(String eventName, String name) {
        getBaseActivity().logEvent(eventName, name);
    }


    public BaseActivity getBaseActivity() {
        // The cast throws if the host activity is not a BaseActivity, and it returns null when the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }
}
