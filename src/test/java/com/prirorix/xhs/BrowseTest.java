/*
 * Opens a site from a tab through open, then follows its media list as the server answers. The
 * photo test covers album names taken from URLs, the tap into ActivityPhotoList, the automatic
 * request for the next page, switching categories, jumping to a page, and going back. A second
 * test checks that a page jump empties the grid at once and fills it only on the main thread. The
 * movie test checks that the play buttons start ActivityVideoPlayer.
 */
package com.prirorix.xhs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.Movie;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.SitePhoto;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A site opened from a tab shows its albums or movies inside that tab. */
public class BrowseTest extends AppHarness {

    /**
     * Uses a view limit of 50, higher than any test here reaches.
     */
    private ActivityMedia open(int tab) throws Exception {
        settings(0, 1, 50);
        ActivityMedia activity = startMedia();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        GridView sites = shown(activity, tab).getView().findViewById(R.id.gvMagazine);
        // The site grid fills from the database, so the test waits for its first cell before
        // tapping it.
        waitFor(() -> sites.getAdapter().getCount() > 0);
        sites.performItemClick(null, 0, 0);
        idle();
        return activity;
    }

    private static GridView media(ActivityMedia activity, int tab) {
        return shown(activity, tab).getView().findViewById(R.id.gvAlbum);
    }

    /** Waits until the page was asked for and its answer handled. */
    private void loaded(View page, String path) throws Exception {
        // Takes the progress view to be the second child of the grid's parent, and waits until the
        // path was requested and that view is hidden.
        View progress = ((ViewGroup) page.findViewById(R.id.gvAlbum).getParent()).getChildAt(1);
        waitFor(() -> requests.contains(path) && progress.getVisibility() == View.GONE);
    }

    @Test
    public void photoSiteListsAlbumsSwitchesCategoriesAndPages() throws Exception {
        // The site's next value is "page-1", and the requests below show the page number replacing
        // it in category URLs: "/travel/page-2", "/sea/page-7".
        put("Data/data0", "{site:[{name:'Pics', isActive:1, next:'page-1',"
                + " category:[{url:'SITE/travel/page-1', name:'Du lich', nameEn:'Travel'}, {url:'SITE/sea/page-1', name:'Bien'}],"
                + " album:{pattern:'/album/[a-z-]+', prefix:'SITE'}, cover:{pattern:'/thumb/[0-9]+.jpg', prefix:'SITE'},"
                + " photo:{pattern:'SITE/img/[0-9]+'}}]}");
        // Names come from the last URL segment, so "summer-trip" reads "Summer trip"; the first
        // album has a cover on the listing and the second has none.
        pages.put("/travel/page-1", "<a href='/album/summer-trip'><img src='/thumb/1.jpg'></a><a href='/album/red-sea'>");
        pages.put("/sea/page-1", "<a href='/album/blue-bay'>");
        pages.put("/sea/page-2", "<a href='/album/coral-reef'>");
        // The list requests red-sea's album page, which the wait below checks.
        pages.put("/album/red-sea", "<img src=\"" + site + "/img/7\">");
        ActivityMedia activity = open(1);
        waitFor(() -> media(activity, 1).getAdapter().getCount() == 2);

        View page = shown(activity, 1).getView();
        assertEquals("Pics", ((TextView) page.findViewById(R.id.tvTitle)).getText());
        assertEquals(Arrays.asList("Summer trip", "Red sea"), names(media(activity, 1), R.id.lblName));
        // Photo albums show no play button.
        assertEquals(View.GONE, media(activity, 1).getAdapter().getView(0, null, null).findViewById(R.id.btnPlay).getVisibility());
        media(activity, 1).performItemClick(null, 0, 0);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPhotoList.class.getName(), album.getComponent().getClassName());
        assertEquals(site + "/album/summer-trip", ((Album) album.getSerializableExtra("album")).getUrl());
        assertEquals("Pics", ((SitePhoto) album.getSerializableExtra("sitePhoto")).getName());
        waitFor(() -> requests.contains("/album/red-sea"));
        // The whole page fits on the screen, so the grid's end is in sight and page 2 is asked for.
        loaded(page, "/travel/page-2");

        Spinner categories = page.findViewById(R.id.ddCategory);
        // The first category has an English name, and the spinner shows that name.
        assertEquals("Travel", categories.getAdapter().getItem(0));
        categories.setSelection(1);
        // Switching to "Bien" loads its pages 1 and 2, which both fit on screen, so page 3 is
        // asked for and answers 404.
        loaded(page, "/sea/page-3");
        assertEquals(Arrays.asList("Blue bay", "Coral reef"), names(media(activity, 1), R.id.lblName));

        EditText pageField = page.findViewById(R.id.tfPage);
        // A number jumps straight to that page, and the label then shows it.
        pageField.setText("7");
        pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(page, "/sea/page-7");
        assertEquals("Page 7", ((TextView) page.findViewById(R.id.lblPage)).getText().toString());
        int asked = requests.size();
        // Text that is not a number clears the field and sends no request, as the unchanged
        // request count shows.
        pageField.setText("seven");
        pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("", pageField.getText().toString());
        idle();
        assertEquals(asked, requests.size());

        // Back pops the media list off the tab's child back stack and shows the site grid again.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity, 1) instanceof FragmentSite);
        assertEquals(Arrays.asList("Pics"), names(shown(activity, 1).getView().findViewById(R.id.gvMagazine), R.id.lblName));
    }

    @Test
    public void aPageJumpEmptiesTheGridAtOnceAndFillsItOnTheMainThread() throws Exception {
        // Twenty albums with covers; the same markup is served for pages 1 and 3.
        StringBuilder albums = new StringBuilder();
        for (int i = 1; i <= 20; i++) albums.append("<a href='/album/n").append(i).append("'><img src='/thumb/").append(i).append(".jpg'></a>");
        put("Data/data0", "{site:[{name:'Pics', isActive:1, next:'page-1', category:[{url:'SITE/all/page-1', name:'Tat ca'}],"
                + " album:{pattern:'/album/n[0-9]+', prefix:'SITE'}, cover:{pattern:'/thumb/[0-9]+.jpg', prefix:'SITE'}}]}");
        pages.put("/all/page-1", albums.toString());
        pages.put("/all/page-3", albums.toString());
        ActivityMedia activity = open(1);
        GridView grid = media(activity, 1);
        waitFor(() -> grid.getAdapter().getCount() == 20);

        EditText pageField = shown(activity, 1).getView().findViewById(R.id.tfPage);
        pageField.setText("3");
        pageField.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The user scrolls before the page comes: the grid has to know that it is empty now.
        grid.scrollListBy(300);
        // Polls up to five seconds for the request, then waits 300 ms more so that an answer added
        // from a worker thread would have time to appear.
        for (int i = 0; i < 500 && !requests.contains("/all/page-3"); i++) Thread.sleep(10);
        Thread.sleep(300);
        // The main looper has not run since the jump, so a count of 0 shows that results wait for
        // the main thread instead of being added from the background.
        assertEquals("the answer is added on the main thread", 0, grid.getAdapter().getCount());
        waitFor(() -> grid.getAdapter().getCount() == 20);
    }

    @Test
    public void movieSiteListsMoviesWithPlayButtons() throws Exception {
        // With typeToPlayMovie set to "playWithJWPlayer", the test expects the play button to
        // start ActivityVideoPlayer.
        put("Data/data0", "{siteMovie:[{name:'Films', isActive:1, next:'p1', typeToPlayMovie:'playWithJWPlayer',"
                + " category:[{url:'SITE/new/p1', name:'Moi'}],"
                + " movieURL:{pattern:'/watch/[a-z-]+', prefix:'SITE'}, cover:{pattern:'SITE/poster/[0-9]+.jpg'}}]}");
        // The cover pattern contains the server address, so covers need no prefix, unlike movie
        // links.
        pages.put("/new/p1", "<a href='/watch/night-run'><img src='" + site + "/poster/1.jpg'>"
                + "<a href='/watch/day-off'><img src='" + site + "/poster/2.jpg'>");
        ActivityMedia activity = open(0);
        waitFor(() -> media(activity, 0).getAdapter().getCount() == 2);

        assertEquals(Arrays.asList("Night run", "Day off"), names(media(activity, 0), R.id.lblName));
        View play = media(activity, 0).getAdapter().getView(1, null, null).findViewById(R.id.btnPlay);
        assertEquals(View.VISIBLE, play.getVisibility());
        // The second cell's play button sends that cell's movie and the site in the intent.
        play.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(site + "/watch/day-off", ((Movie) player.getSerializableExtra("movie")).getUrl());
        assertEquals("Films", ((SiteMovie) player.getSerializableExtra("siteMovie")).getName());
    }
}
