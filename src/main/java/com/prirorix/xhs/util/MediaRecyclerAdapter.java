/*
 * Feeds the photo viewer's RecyclerView. Each position binds one URL from the given list into an
 * ImageView through Glide, and every page shares the click listener passed in by the caller. The
 * list is held by reference, not copied, so the caller's later edits show up after a RecyclerView
 * notify call.
 */
package com.prirorix.xhs.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prirorix.xhs.R;

import java.util.List;

/**
 * Pages of the photo viewer, one photo each; an empty URL (an ad cell of the photo list) shows the
 * placeholder.
 */
public class MediaRecyclerAdapter extends RecyclerView.Adapter<MediaRecyclerAdapter.ViewHolder> {

    private List<String> photoURLs;
    private Context mContext;
    private View.OnClickListener onClickListener;

    public MediaRecyclerAdapter(List<String> photoURLs, Context context, View.OnClickListener onClickListener) {
        this.photoURLs = photoURLs;
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is attached once, when the view is created, because holders are reused
        // across positions and the same listener serves all of them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_photo_viewer, parent, false);
        view.setOnClickListener(onClickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String url = photoURLs.get(position);
        // Entries must not be null, because isEmpty is called on each one; an empty string is the
        // only marker for an ad slot.
        if (url.isEmpty()) {
            // Clearing Glide first cancels any load still pending for a reused holder; otherwise
            // an earlier photo could arrive later and replace the placeholder.
            Glide.clear(holder.ivPhoto);
            holder.ivPhoto.setImageResource(R.mipmap.cover);
        } else {
            Glide.with(mContext).load(url).placeholder(R.mipmap.cover).into(holder.ivPhoto);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter then binds nothing.
        return photoURLs == null ? 0 : photoURLs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
        }
    }
}
