/*
 * Shows the photos of one album in a GridView that switches between one column and two, with the
 * choice saved in prefs. It takes an Album and a SitePhoto from the launching intent, downloads
 * the album page with the site cookie, extracts photo URLs through Helper and inserts empty
 * strings as ad slots. The finished list is posted to the adapter on the main thread. The adapter
 * renders empty entries as ad views and other entries as images loaded with Glide.
 */
package com.prirorix.xhs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.NativeExpressAdView;
import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.base.SuperAdapter;
import com.prirorix.xhs.model.Album;
import com.prirorix.xhs.model.SitePhoto;
import com.prirorix.xhs.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoList extends BaseActivity {

    /**
     * The values match the view modes: VIEW_LIST uses one column and VIEW_GRID uses two.
     */
    private static int VIEW_LIST = 0;
    private static int VIEW_GRID = 1;
    private GridView gvPhoto;
    private ProgressBar progressBar;
    private Album album;
    private SitePhoto sitePhoto;
    private PhotoAdapter adapter;
    private ImageView btnAction;
    private TextView tvTitle;
    private int viewType = 0;
    ArrayList<String> list = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            logEvent("View Photo", "");

            Intent myIntent = new Intent(ActivityPhotoList.this, ActivityPhotoViewer.class);
            // The adapter data is copied into an ArrayList for the extra. The position counts ad
            // slots, so the viewer receives the same indexes the grid shows.
            ArrayList<String> myList = new ArrayList<>();
            myList.addAll(adapter.getData());
            myIntent.putExtra(K.KEY_LIST_PHOTO, myList);
            myIntent.putExtra(K.KEY_MEDIA_POSITION, position);
            startActivityForResult(myIntent, K.ACTIVITY_RESULT_CODE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_list);
        Bundle extras = getIntent().getExtras();

        // The extras must carry both "album" and "sitePhoto"; album is dereferenced below without
        // a null check.
        if (extras != null) {
            album = (Album) extras.getSerializable("album");
            sitePhoto = (SitePhoto) extras.getSerializable("sitePhoto");
        }
        btnAction = findViewById(R.id.btnAction);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(album.getName());
        progressBar = findViewById(R.id.progressBar);
        gvPhoto = findViewById(R.id.gvPhoto);
        viewType = getPrefsValue(K.PREFS_IS_VIEW_TYPE_GRID) ? VIEW_GRID : VIEW_LIST;
        // The button shows the icon of the mode it will switch to, not the current one.
        btnAction.setImageResource(viewType == VIEW_GRID ? R.mipmap.list : R.mipmap.grid);
        adapter = new PhotoAdapter(getApplicationContext(), viewType);
        gvPhoto.setNumColumns(viewType == VIEW_GRID ? 2 : 1);
        gvPhoto.setAdapter(adapter);
        gvPhoto.setOnItemClickListener(onItemClickListener);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode is read from the column count, not from viewType. Each toggle
                // also saves the new mode, so the next album opens in the same mode.
                if (gvPhoto.getNumColumns() == 1) {
                    adapter.setViewType(VIEW_GRID);
                    setPrefsValue(K.PREFS_IS_VIEW_TYPE_GRID, true);
                    gvPhoto.setNumColumns(2);
                    btnAction.setImageResource(R.mipmap.list);
                } else {
                    adapter.setViewType(VIEW_LIST);
                    setPrefsValue(K.PREFS_IS_VIEW_TYPE_GRID, false);
                    gvPhoto.setNumColumns(1);
                    btnAction.setImageResource(R.mipmap.grid);
                }
                gvPhoto.invalidate();
            }
        });
        fetchData();
    }

    private void fetchData() {
        logEvent("Album", album.getName());
        Log.d(K.TAG, "fetchData in Photo");
        // With no connection, nothing is requested and the grid stays empty.
        if (isConnectedToInternet()) {
            list = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
            // The callback is set before getHTMLSource starts, so it is in place when the page
            // arrives. All UI changes inside it go through the main handler.
            setOnGetHTMLSource(new OnGetHTMLSource() {
                @Override
                public void onGetHTMLSouceSuccess(String htmlSource) {
                    if (htmlSource != null) {
                        final List<String> photoURLs = Helper.getListPhotoURL(htmlSource, sitePhoto);
                        // Insert an empty entry (ad slot) after every 10 photos
                        boolean insertNext = true;
                        int count = 1;
                        while (insertNext) {
                            // Slots land at indexes N, 2N, 3N of the growing list, each insert
                            // shifting later photos by one. For example, with N = 10 and 25
                            // photos, a slot goes at 10 (size 26) and at 20 (size 27). Then 30 is
                            // not below 26, so the loop stops. No slot is ever placed last,
                            // because the index must be below size - 1.
                            int indexToInsert = K.GAD_NUMBER_OF_ROW_TO_SHOW_AD * count;
                            if (indexToInsert < photoURLs.size() - 1) {
                                photoURLs.add(indexToInsert, "");
                                count++;
                            } else {
                                insertNext = false;
                            }
                        }
                        // An empty result leaves the progress bar showing.
                        if (photoURLs.size() > 0) {
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the update if the activity or fragment is gone by the
                                    // time the runnable runs.
                                    if (isActivityAndFragmentExist()) {
                                        adapter.setData(photoURLs);
                                        adapter.notifyDataSetChanged();
                                        gvPhoto.invalidate();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            };
                            if (getMainHandler() == null)
                                return;
                            getMainHandler().post(myRunnable);
                        }
                    }
                }
            });
            String cookie = sitePhoto.getCookie();
            getHTMLSource(album.getUrl(), cookie);
        }
    }

    /**
     * Holds the row strings, where an empty string marks an ad slot. getItem returns null, so
     * callers such as the click listener read rows through getData instead.
     */
    private class PhotoAdapter extends SuperAdapter {

        private List<String> data;
        private Context mContext;
        private LayoutInflater _layoutInflater;
        private int viewType;

        public PhotoAdapter(Context c, int viewType) {
            this.mContext = c;
            this._layoutInflater = LayoutInflater.from(mContext);
            this.viewType = viewType;
        }

        public int getCount() {
            // Reports zero rows until setData has been called.
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Takes effect only as rows are redrawn; the caller must change the column count itself.
         */
        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = _layoutInflater.inflate(R.layout.list_photo, parent, false);
                holder.ivCover = view.findViewById(R.id.ivCover);
                holder.adView = view.findViewById(R.id.adView);
                holder.appLovinNative = view.findViewById(R.id.appLovinNative);
                holder.layoutMain = view.findViewById(R.id.layoutMain);
                holder.progressBar = view.findViewById(R.id.progressBar);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            view.setTag(holder);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Converts dp to pixels with rounding. For example, 150 dp at density 2.0 gives 300.5,
            // which becomes 300 px; list rows use 320 dp.
            float fpixels = getResources().getDisplayMetrics().density;
            if (viewType == VIEW_GRID) {
                params.height = (int) (150 * fpixels + 0.5f);
            } else {
                params.height = (int) (320 * fpixels + 0.5f);
            }
            view.setLayoutParams(params);
            // An empty string marks an ad slot, so every entry passed to setData must be non-null.
            if (data.get(position).equalsIgnoreCase("")) {
                holder.ivCover.setVisibility(View.GONE);
                holder.adView.setVisibility(View.VISIBLE);
                holder.appLovinNative.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.appLovinNative.loadNextAd();
            } else {
                holder.ivCover.setVisibility(View.VISIBLE);
                holder.adView.setVisibility(View.GONE);
                holder.appLovinNative.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // Decodes at most 1800 by 1800 pixels, center-crops the image and shows the
                // placeholder until the bitmap is ready.
                Glide.with(mContext).load(data.get(position)).asBitmap().override(1800, 1800).centerCrop()
                        .placeholder(R.mipmap.cover).listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide carry on with its default handling, so the
                        // image or error result is still applied.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.ivCover);
            }
            return view;
        }

        /**
         * Keeps the given list itself, so later changes to that list show up after
         * notifyDataSetChanged.
         */
        public void setData(List<String> list) {
            this.data = list;
        }

        public List<String> getData() {
            return this.data;
        }

        /**
         * Stored as the row's tag so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            public ImageView ivCover;
            public NativeExpressAdView adView;
            public AppLovinAdView appLovinNative;
            public RelativeLayout layoutMain;
            public ProgressBar progressBar;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(K.TAG, "onstart photo");
    }

}
