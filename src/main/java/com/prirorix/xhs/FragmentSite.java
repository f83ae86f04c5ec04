/*
 * Shows a grid of sites for one media type, movie or photo, and for movies also a category grid
 * and a search box. The site and category lists come from the hosting ActivityMedia, which the
 * code casts to, so that must be the host. fetchData reads those lists into fields and pushes them
 * into the two adapters through reloadData and reloadCategory. It runs each time the update
 * broadcast arrives, and onStart rebinds whatever lists are already held. Tapping a site opens
 * FragmentMediaList for it, while a category tap or a typed search goes through searchSite.
 */
package com.prirorix.xhs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.BaseFragment;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.base.SuperAdapter;
import com.prirorix.xhs.model.BaseSite;
import com.prirorix.xhs.model.MediaType;
import com.prirorix.xhs.model.MovieCategory;

import java.util.ArrayList;
import java.util.List;

public class FragmentSite extends BaseFragment {

    /**
     * Read from the arguments in onCreate. It decides which lists are fetched, whether the search
     * and category controls show, the title, and the logged event label.
     */
    private MediaType mediaType;

    private TextView tvTitle;
    public ImageView btnMenu;
    private ImageView btnCategory;
    private ProgressBar progressBar;
    private GridView gvSite, gvCategory;
    private LinearLayout layoutCategory, layoutDissmiss;

    private DatabaseReference ref;

    /**
     * Only filled for Movie. For Photo it stays null, so reloadCategory does nothing and the
     * category grid stays empty.
     */
    private ArrayList listCategory;
    private SiteAdapter adapterSite;
    private CategoryAdapter adapterCategory;

    /**
     * Null until fetchData first runs. While null, reloadData leaves the progress bar showing and
     * searchSite finds no site.
     */
    private ArrayList listData;

    private DatabaseReference mDatabase;

    /**
     * Each update broadcast re-reads the lists from the activity and refreshes both grids.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            FragmentSite.this.fetchData();

            K.log("GetUPDATED");

        }
    };
    /**
     * The grid position indexes the adapter's list directly. The media list opens with a null
     * query, whereas searchSite passes the keyword.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BaseSite aSite = adapterSite.getSite(position);
            logEvent(mediaType == MediaType.Movie ? "Movie Site" : "Photo Site", aSite.getName());
            ((ActivityMedia) getActivity()).addFragment(FragmentMediaList.newInstance(mediaType, aSite, null));

        }
    };
    /**
     * A category acts as a canned search: its keyword takes the same route as a query typed into
     * the search box.
     */
    private AdapterView.OnItemClickListener onItemClickListenerCategory = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String query = adapterCategory.getCategory(position).getKeyword();
            logEvent("Select Movie Category", query);
            searchSite(query);
        }
    };

    /**
     * onCreate reads the media type back under the same "mediaType" key, so the two must match.
     */
    public static FragmentSite newInstance(MediaType mediaType) {

        FragmentSite fragment = new FragmentSite();

        Bundle arguments = new Bundle();
        arguments.putSerializable("mediaType", mediaType);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mediaType = (MediaType) getArguments().getSerializable("mediaType");
        }
        // Paired with the unregister in onDestroy, so updates are received for the fragment's
        // whole life, not only while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(K.updateDataBroadcast));
    }

    @Override
    public void onDestroy() {
        // Unregister since the fragment is about to be destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_site, container, false);

        tvTitle = v.findViewById(R.id.tvTitle);


        progressBar = v.findViewById(R.id.progressBar);
        gvSite = v.findViewById(R.id.gvMagazine);
        gvCategory = v.findViewById(R.id.gvCategory);
        layoutCategory = v.findViewById(R.id.layoutCategory);
        layoutDissmiss = v.findViewById(R.id.layoutDissmiss);
        btnCategory = v.findViewById(R.id.btnCategory);
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutCategory.setVisibility(View.VISIBLE);
            }
        });
        layoutDissmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutCategory.setVisibility(View.GONE);
            }
        });

        layoutSearch = v.findViewById(R.id.layoutSearch);
        searchView = v.findViewById(R.id.searchView);
        searchView.onActionViewExpanded();
        searchView.setIconified(true);
        // Only movies get search and categories. Photo sites are shown as a plain grid.
        if (mediaType == MediaType.Movie) {
            layoutSearch.setVisibility(View.VISIBLE);
            btnCategory.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
            btnCategory.setVisibility(View.GONE);
        }

        searchView.setQueryHint(getResources().getString(R.string.findVideo));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Spaces are stripped before the check, so "   " counts as empty and returns
                // false, handing the event back to the SearchView. Tabs or other whitespace are
                // not stripped.
                if (query.replace(" ", "").equalsIgnoreCase("")) {

                } else {
                    logEvent("Search Movie", query);
                    searchSite(query);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        gvSite.setOnItemClickListener(onItemClickListener);

        // Adapters start with no data and show zero tiles. Lists are attached later by reloadData
        // and reloadCategory.
        adapterSite = new SiteAdapter(getContext());
        gvSite.setAdapter(adapterSite);

        gvCategory.setOnItemClickListener(onItemClickListenerCategory);

        adapterCategory = new CategoryAdapter(getContext());
        gvCategory.setAdapter(adapterCategory);

        btnMenu = v.findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), ActivitySetting.class);
                getActivity().startActivity(it);
            }
        });

        mDatabase = FirebaseDatabase.getInstance().getReference();

        return v;
    }

    /**
     * Searches run against the first site whose name contains "VIDEOS", case-sensitively. If none
     * matches, or the site list has not come yet, only the keyboard is hidden and no screen opens.
     * listData is cast unchecked to BaseSite elements.
     */
    private void searchSite(String query) {
        BaseSite searchSite = null;
        if (listData != null) {
            for (BaseSite aSite : (ArrayList<BaseSite>) listData) {
                if (aSite.getName().contains("VIDEOS")) {
                    searchSite = aSite;
                    break;
                }
            }
        }

        // Runs whether or not a matching site was found, so a failed search still closes the
        // keyboard.
        hideKeyboard();

        if (searchSite != null) {
            ((ActivityMedia) getActivity()).addFragment(FragmentMediaList.newInstance(mediaType, searchSite, query));
        }
    }

    /**
     * setData keeps the same list object rather than a copy. The progress bar is hidden only once
     * a list has arrived.
     */
    private void reloadData() {
        if (listData != null) {
            adapterSite.setData(listData);
            adapterSite.notifyDataSetChanged();

            gvSite.invalidate();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Skipped for Photo, where listCategory is never assigned.
     */
    private void reloadCategory() {
        if (listCategory != null) {
            adapterCategory.setData(listCategory);
            adapterCategory.notifyDataSetChanged();
            gvCategory.invalidate();
        }
    }

    /**
     * For Photo, listCategory keeps whatever value it had. Both reload steps run afterwards even
     * if the activity returns null lists, and in that case they simply do nothing.
     */
    private void fetchData() {
        if (mediaType == MediaType.Movie) {
            listData = ((ActivityMedia) getActivity()).getMovieSites();
            listCategory = ((ActivityMedia) getActivity()).getMovieCategories();


        } else {
            listData = ((ActivityMedia) getActivity()).getPhotoSites();

        }

        reloadData();
        reloadCategory();

    }

    /**
     * onCreateView builds new, empty adapters each time the view is recreated, for example when
     * coming back from the back stack. Rebinding the held lists here fills them again without
     * waiting for another broadcast.
     */
    @Override
    public void onStart() {
        super.onStart();

        hideKeyboard();

        reloadData();
        reloadCategory();
        if (mediaType == MediaType.Movie) {
            tvTitle.setText(getStr(R.string.video));
        } else {
            tvTitle.setText(getStr(R.string.photo));
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Binds BaseSite entries to tiles with a name and a cover image. getItem returns null and
     * getItemId returns 0, so callers fetch entries with getSite or getBaseSite instead.
     */
    private class SiteAdapter extends SuperAdapter {

        private List<BaseSite> data;

        private Context mContext;
        private LayoutInflater _layoutInflater;

        public SiteAdapter(Context c) {
            mContext = c;
            _layoutInflater = LayoutInflater.from(mContext);

        }

        public int getCount() {
            // A null list reports zero items, so the grid draws nothing before setData is called.
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public BaseSite getSite(int position) {
            return data.get(position);
        }

        public BaseSite getBaseSite(int position) {
            return data.get(position);
        }

        /**
         * Uses the view-holder pattern: a new holder is made only when a tile is freshly inflated,
         * and a recycled tile gets its holder back from the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final ViewHolder holder;

            if (view == null) {

                holder = new ViewHolder();
                view = _layoutInflater.inflate(R.layout.list_magazine, parent, false);

                holder.ivCover = view.findViewById(R.id.ivCover);
                holder.lblName = view.findViewById(R.id.lblName);

                holder.progressBar = view.findViewById(R.id.progressBar);

                holder.borderRotate = view.findViewById(R.id.borderRotate);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Repeated for recycled views. It matters only for new ones, whose holder would
            // otherwise be lost on their next reuse.
            view.setTag(holder);

            BaseSite site = data.get(position);
            String name = site.getName();

            String cover = site.getSiteCoverURL();

            // Reset on every bind because recycled tiles can carry state from the entry they
            // showed before.
            holder.borderRotate.setVisibility(View.GONE);
            holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            holder.lblName.setText(name);

            // The spinner is hidden when the image is ready or its loading fails.
            holder.progressBar.setVisibility(View.VISIBLE);

            // Loads the cover URL as a bitmap scaled to fit inside the view. The placeholder shows
            // until the image arrives.
            BitmapRequestBuilder<String, Bitmap> request = Glide.with(mContext).load(cover).asBitmap().fitCenter();

            request.placeholder(R.mipmap.cover)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on with its default handling of the
                            // target, so the callback only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);

                            return false;
                        }
                    })
                    .into(holder.ivCover);


            return view;
        }

        public void setData(List<BaseSite> list) {
            data = list;

        }


        /**
         * Caches the tile's child views so findViewById is not repeated on every bind.
         */
        public class ViewHolder {
            public LinearLayout borderRotate;
            public ImageView ivCover;

            public TextView lblName;
            public ProgressBar progressBar;

        }
    }

    /**
     * Binds MovieCategory entries to tiles with a label and an image. Callers use getCategory,
     * because getItem returns null.
     */
    private class CategoryAdapter extends SuperAdapter {

        private List<MovieCategory> data;

        private Context mContext;
        private LayoutInflater _layoutInflater;

        public CategoryAdapter(Context c) {
            mContext = c;
            _layoutInflater = LayoutInflater.from(mContext);

        }

        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public MovieCategory getCategory(int position) {
            return data.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final ViewHolder holder;

            if (view == null) {

                holder = new ViewHolder();
                view = _layoutInflater.inflate(R.layout.list_category, parent, false);

                holder.ivCategory = view.findViewById(R.id.ivCategory);
                holder.lblCategory = view.findViewById(R.id.lblCategory);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            MovieCategory cat = data.get(position);
            // mContext must be a BaseActivity. English mode shows getNameEn, and any other mode
            // shows getName.
            if (((BaseActivity) mContext).isEnglish()) {
                holder.lblCategory.setText(cat.getNameEn());
            } else {
                holder.lblCategory.setText(cat.getName());
            }

            // Unlike site tiles, no spinner or listener is used. centerCrop fills the tile and
            // crops any overflow.
            Glide.with(mContext).load(cat.getCover()).asBitmap().centerCrop()
                    .placeholder(R.mipmap.cover).into(holder.ivCategory);

            view.setTag(holder);

            return view;
        }

        public void setData(List<MovieCategory> list) {
            data = list;

        }


        public class ViewHolder {
            public ImageView ivCategory;

            public TextView lblCategory;

        }
    }
}
