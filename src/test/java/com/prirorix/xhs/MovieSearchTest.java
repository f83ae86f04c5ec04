/*
 * Checks the Movie tab's search field and category grid. Searches are built from the searchURL of
 * the site named FREE VIDEOS, not Films, and the test confirms this by the request paths
 * AppHarness records. A blank query, or a search when no movie sites were seeded, leaves
 * FragmentSite on screen. A real query or a category tap opens results.
 */
package com.prirorix.xhs;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Movie tab's search field and category grid search the first "VIDEOS" site. */
public class MovieSearchTest extends AppHarness {

    @Test
    public void searchAndCategoriesOpenResultsFromTheVideosSite() throws Exception {
        settings(0, 1, 50);
        // The keyword in searchURL is replaced by the query with spaces turned into +. "funny cat"
        // gives /search/funny+cat/page/1, and the category keyword "action movie" gives
        // /search/action+movie/page/1.
        put("Data/data0", "{siteMovie:[{name:'Films', isActive:1, next:'page/1', searchURL:'SITE/other/keyword/page/1'},"
                + " {name:'FREE VIDEOS', isActive:1, next:'page/1', searchURL:'SITE/search/keyword/page/1',"
                + " movieURL:{pattern:'/watch/[a-z-]+', prefix:'SITE'}}],"
                + " category:[{name:'Hai', keyword:'funny'}, {name:'Hanh dong', keyword:'action movie'}]}");
        // pages maps a request path to the HTML served for it. Both links match the FREE VIDEOS
        // movieURL pattern, so there are two results.
        pages.put("/search/funny+cat/page/1", "<a href='/watch/cat-one'><a href='/watch/cat-two'>");
        ActivityMedia activity = startMedia();
        GridView categories = shown(activity, 0).getView().findViewById(R.id.gvCategory);
        waitFor(() -> categories.getAdapter().getCount() == 2);
        View grid = shown(activity, 0).getView();
        SearchView search = grid.findViewById(R.id.searchView);

        // The listener is read by reflection so a query of spaces can be submitted directly. It
        // returns false and the tab keeps FragmentSite.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
        assertFalse(listener.onQueryTextSubmit("   "));
        idle();
        assertTrue(shown(activity, 0) instanceof FragmentSite);

        search.setQuery("funny cat", true);
        idle();
        View results = shown(activity, 0).getView();
        // The results screen takes the site's name as its title and hides the category drop-down.
        assertEquals("FREE VIDEOS", ((TextView) results.findViewById(R.id.tvTitle)).getText());
        assertEquals(View.GONE, results.findViewById(R.id.ddCategory).getVisibility());
        waitFor(() -> names(results.findViewById(R.id.gvAlbum), R.id.lblName).size() == 2);
        // Both results fit on the screen, so the next search page is asked for too.
        waitFor(() -> requests.contains("/search/funny+cat/page/2"));

        // Back returns to the site screen. There the category button shows layoutCategory,
        // layoutDissmiss hides it, and a click on position 1 searches "action movie".
        activity.onBackPressed();
        idle();
        View layoutCategory = shown(activity, 0).getView().findViewById(R.id.layoutCategory);
        shown(activity, 0).getView().findViewById(R.id.btnCategory).performClick();
        assertEquals(View.VISIBLE, layoutCategory.getVisibility());
        shown(activity, 0).getView().findViewById(R.id.layoutDissmiss).performClick();
        assertEquals(View.GONE, layoutCategory.getVisibility());
        ((GridView) shown(activity, 0).getView().findViewById(R.id.gvCategory)).performItemClick(null, 1, 0);
        waitFor(() -> requests.contains("/search/action+movie/page/1"));
        assertTrue(shown(activity, 0) instanceof FragmentMediaList);
    }

    @Test
    public void aSearchBeforeTheSiteListHasComeOpensNothing() throws Exception {
        settings(0, 1, 50);
        ActivityController<ActivityMedia> controller = Robolectric.buildActivity(ActivityMedia.class).create();
        idle(); // the database answers before the tabs are laid out
        ActivityMedia activity = controller.start().postCreate(null).resume().visible().get();
        idle();
        ((SearchView) shown(activity, 0).getView().findViewById(R.id.searchView)).setQuery("funny cat", true);
        idle();
        // No Data node was seeded here, so there is no movie site to search and the tab stays on
        // FragmentSite.
        assertTrue(shown(activity, 0) instanceof FragmentSite);
    }
}
