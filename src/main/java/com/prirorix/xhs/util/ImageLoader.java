/*
 * Fills ImageViews with a cover picked from each item's page. The page is fetched on a worker
 * pool, a random photo URL is drawn from it with the site's photo rule, and Glide loads it on the
 * main thread. imageViews records the URL each view was last asked to show, and each stage checks
 * it so a recycled view does not get another item's cover. coverCache keeps the pick for each URL,
 * so later calls skip the fetch.
 */
package com.prirorix.xhs.util;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prirorix.xhs.R;
import com.prirorix.xhs.model.BaseSite;
import com.prirorix.xhs.model.SitePhoto;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    Context context;
    /**
     * Weak keys let views be garbage-collected without being removed, and put replaces a view's
     * earlier URL, which is what marks older tasks as stale.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Maps a page URL to its chosen cover, so a URL keeps one random cover until clearCache. A
     * null cover is stored but reads as a miss here, so that URL is fetched again. Synchronized
     * because worker threads write it.
     */
    Map<String, String> coverCache = Collections.synchronizedMap(new HashMap<String, String>());
    ExecutorService executorService;
    BaseSite site;

    public ImageLoader(Context context, BaseSite site) {
        // Ten worker threads, so at most ten pages are fetched at once, and further requests wait
        // in the pool's queue.
        executorService = Executors.newFixedThreadPool(10);
        this.context = context;
        this.site = site;
    }

    public void DisplayImage(String url, ImageView imageView) {
        // The binding is recorded first, so tasks still running for this view's older URL see it
        // as reused and drop their result.
        imageViews.put(imageView, url);
        String coverTmp = coverCache.get(url);
        if (coverTmp != null) {
            Glide.with(context)
                    .load(coverTmp)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.cover)
                    .into(imageView);
        } else {
            // Runs on the calling thread, which Glide and setImageResource need to be the main
            // thread; the placeholder shows until BitmapDisplayer replaces it.
            queuePhoto(url, imageView);
            imageView.setImageResource(R.mipmap.cover);
        }
    }

    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad photoToLoad = new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(photoToLoad));
    }

    /**
     * Blocks on the network, so it runs only on worker threads. The cookie and photo parsing apply
     * only to a SitePhoto; for any other site the page is still fetched, but null is returned.
     */
    private String getCoverURL(String url) {
        String cookie = null;
        if (site instanceof SitePhoto) {
            cookie = ((SitePhoto) site).getCookie();
        }
        String html = Helper.getUrlContents(url, cookie);
        String randomCover = null;
        if (site instanceof SitePhoto) {
            List<String> photoURLs = Helper.getListPhotoURL(html, (SitePhoto) site);
            randomCover = Helper.getRandomCover(photoURLs);
        }
        return randomCover;
    }

    /**
     * True when the view has since been bound to another URL, or its entry is gone, so this task's
     * result no longer belongs there.
     */
    boolean imageViewReused(PhotoToLoad photoToLoad) {
        String tag = imageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url)) return true;
        return false;
    }

    /**
     * Each URL draws a new random cover on its next display, though tasks already running may
     * still write entries afterwards.
     */
    public void clearCache() {
        coverCache.clear();
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            // Skips the network fetch if the view was rebound while the task waited in the queue.
            if (imageViewReused(photoToLoad)) return;

            // fetch the page and pick a random cover URL from it
            String cover = getCoverURL(photoToLoad.url);
            // The cover is cached before the second check, so the next DisplayImage for this URL
            // reuses the fetch even if this view has moved on.
            coverCache.put(photoToLoad.url, cover);

            if (imageViewReused(photoToLoad)) return;

            BitmapDisplayer bd = new BitmapDisplayer(cover, photoToLoad);

            Context ctx = photoToLoad.imageView.getContext();
            // View updates need the main thread, so the result is posted to the main looper.
            Handler imageViewHandler = new Handler(ctx.getMainLooper());
            imageViewHandler.post(bd);
        }
    }

    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String url, ImageView i) {
            this.url = url;
            this.imageView = i;
        }
    }

    class BitmapDisplayer implements Runnable {
        String cover;
        PhotoToLoad photoToLoad;

        public BitmapDisplayer(String cover, PhotoToLoad photoToLoad) {
            this.cover = cover;
            this.photoToLoad = photoToLoad;
        }

        public void run() {
            // This final check runs on the main thread, so a rebinding from DisplayImage there
            // cannot fall between it and the load.
            if (imageViewReused(photoToLoad)) return;
            if (cover != null) {
                Glide.with(context)
                        .load(cover)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.mipmap.cover)
                        .into(photoToLoad.imageView);
            } else {
                // A null cover, from no photos found or a site that is not a photo site, shows the
                // placeholder.
                photoToLoad.imageView.setImageResource(R.mipmap.cover);
            }
        }
    }
}
