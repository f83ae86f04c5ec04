package com.prirorix.xhs;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.prirorix.xhs.util.HostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): does the host's part. It names stubs/sample-database.json as the
 * Firebase stand-in's first content, starts ActivityMedia, lets the main looper run until the
 * data has arrived and prints what the first screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.setProperty("firebase.database.json", "stubs/sample-database.json");
        ActivityMedia activity = Robolectric.buildActivity(ActivityMedia.class).setup().get();
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            HostFragment host = (HostFragment) pager.getAdapter().instantiateItem(pager, tab);
            android.view.View site = host.getChildFragmentManager().findFragmentById(R.id.hostedFragment).getView();
            System.out.println("Tab " + (tab + 1) + ": " + ((TextView) site.findViewById(R.id.tvTitle)).getText()
                    + (tabs.getTabAt(tab).getIcon() != null ? " (with icon)" : ""));
            GridView grid = site.findViewById(R.id.gvMagazine);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.lblName);
                System.out.println("  " + name.getText());
            }
        }
    }
}
