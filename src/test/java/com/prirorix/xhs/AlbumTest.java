/*
 * Checks ActivityPhotoList and ActivityPhotoViewer against pages served by the harness. The list
 * test serves 23 photos plus one repeat and expects 25 cells: the 23 distinct photos, with ad
 * cells at positions 10 and 20. It also expects a one-column layout of 320 dp rows that btnAction
 * toggles to two columns of 150 dp, a choice that a newly started list restores from prefs. The
 * viewer test opens at position 2 of four URLs, one of them empty, and expects a storage
 * permission request and that only Done finishes the viewer.
 */
package com.prirorix.xhs;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.prirorix.xhs.base.K;
import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.ParseBase;
import com.prirorix.xhs.model.SitePhoto;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's photo list, and the photo viewer opened from it. */
public class AlbumTest extends AppHarness {

    /** The intent that FragmentMediaList makes when an album is tapped. */
    private Intent albumIntent() {
        // Builds the same extras that an album tap builds: the album, and a SitePhoto whose cookie
        // the list must send and whose photo rule matches the server's image URLs.
        Album album = new Album();
        album.setName("Summer trip");
        album.setUrl(site + "/album/summer-trip");
        ParseBase photo = new ParseBase();
        // The pattern contains the server address, so each match is already a full URL and needs
        // no prefix.
        photo.setPattern(site + "/img/[0-9]+");
        SitePhoto sitePhoto = new SitePhoto();
        sitePhoto.setCookie("adult=yes");
        sitePhoto.setPhoto(photo);
        return new Intent().putExtra("album", album).putExtra("sitePhoto", sitePhoto);
    }

    private ActivityPhotoList startList() throws Exception {
        ActivityPhotoList list = Robolectric.buildActivity(ActivityPhotoList.class, albumIntent()).setup().get();
        GridView photos = list.findViewById(R.id.gvPhoto);
        waitFor(() -> photos.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void photoListPutsAnAdCellAfterEveryTenPhotosAndRemembersItsLayout() throws Exception {
        StringBuilder page = new StringBuilder();
        // Image tags for photos 1 to 23, each pointing at the server.
        for (int i = 1; i <= 23; i++) page.append("<img src=\"").append(site).append("/img/").append(i).append("\">");
        page.append("<img src=\"").append(site).append("/img/5\">"); // a photo shown twice counts once
        pages.put("/album/summer-trip", page.toString());
        ActivityPhotoList list = startList();
        GridView photos = list.findViewById(R.id.gvPhoto);

        // cookies runs parallel to requests, so the index of the album request finds the Cookie
        // header that was sent with it.
        assertEquals("adult=yes", cookies.get(requests.indexOf("/album/summer-trip")));
        // 23 distinct photos plus one ad cell after the tenth and one after the twentieth give 25.
        assertEquals(25, photos.getAdapter().getCount());
        for (int i = 0; i < 25; i++) {
            View cell = photos.getAdapter().getView(i, null, photos);
            // In the ad cells, both ad views show and the cover is hidden; in every other cell it
            // is the other way round.
            int ad = i == 10 || i == 20 ? View.VISIBLE : View.GONE;
            assertEquals("cell " + i, ad, cell.findViewById(R.id.adView).getVisibility());
            assertEquals("cell " + i, ad, cell.findViewById(R.id.appLovinNative).getVisibility());
            assertEquals("cell " + i, ad == View.GONE ? View.VISIBLE : View.GONE, cell.findViewById(R.id.ivCover).getVisibility());
        }

        assertEquals(1, photos.getNumColumns());
        float density = list.getResources().getDisplayMetrics().density;
        // The row height is dp times density, rounded to the nearest pixel; at density 1.5, for
        // example, 320 dp gives 480 px.
        assertEquals((int) (320 * density + 0.5f), photos.getChildAt(0).getLayoutParams().height);
        list.findViewById(R.id.btnAction).performClick();
        idle();
        assertEquals(2, photos.getNumColumns());
        assertEquals((int) (150 * density + 0.5f), photos.getChildAt(0).getLayoutParams().height);
        // The chosen layout is saved in prefs, which is why the second list started below opens
        // with two columns.
        assertTrue(list.getPrefsValue(K.PREFS_IS_VIEW_TYPE_GRID));
        GridView again = startList().findViewById(R.id.gvPhoto);
        idle();
        assertEquals(2, again.getNumColumns());
        list.findViewById(R.id.btnAction).performClick();
        idle();
        assertEquals(1, photos.getNumColumns());

        // The tapped position is passed on unchanged, and the viewer receives all 25 entries, ad
        // cells included.
        photos.performItemClick(null, 3, 0);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityPhotoViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getIntExtra(K.KEY_MEDIA_POSITION, 0));
        assertEquals(25, ((List<?>) viewer.getSerializableExtra(K.KEY_LIST_PHOTO)).size());
    }

    @Test
    public void photoViewerOpensAtTheTappedPhotoAndDoneClosesIt() {
        // The empty third entry is an ad cell's slot, which the pager shows with the placeholder;
        // the viewer is asked to open on it.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(site + "/img/1.jpg", site + "/img/2.jpg", "", site + "/img/3.jpg"));
        Intent intent = new Intent().putExtra(K.KEY_LIST_PHOTO, photos).putExtra(K.KEY_MEDIA_POSITION, 2);
        ActivityPhotoViewer viewer = Robolectric.buildActivity(ActivityPhotoViewer.class, intent).setup().get();
        idle();

        RecyclerView pager = viewer.findViewById(R.id.pagerMedia);
        assertEquals(4, pager.getAdapter().getItemCount());
        // The first visible item is 2, which shows that the pager scrolled to the requested
        // position.
        assertEquals(2, ((LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition());
        // The viewer asks for the write-storage permission when it starts, and Robolectric records
        // the request.
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Tapping a photo runs the shared click listener without closing the viewer; only Done
        // finishes it.
        pager.getChildAt(0).performClick();
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.btnDone).performClick();
        assertTrue(viewer.isFinishing());
    }
}
