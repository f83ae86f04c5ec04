package com.prirorix.xhs.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prirorix.xhs.FragmentSite;
import com.prirorix.xhs.model.MediaType;

/**
 * The two tabs of ActivityMedia, Movie first and Photo second. getItem gives the very HostFragment
 * the pager shows, since ActivityMedia.addFragment opens screens inside it.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {

    private final HostFragment[] tabs = {
            HostFragment.newInstance(FragmentSite.newInstance(MediaType.Movie)),
            HostFragment.newInstance(FragmentSite.newInstance(MediaType.Photo))};

    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}
