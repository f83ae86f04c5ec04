/*
 * Shows a horizontally scrolling list of photos passed in the launching intent, opening at a given
 * index. It also asks for permission to write external storage when that is not yet held, and the
 * result of that request is only logged. onCreate reads the photo list and the start position from
 * the intent, then attaches a horizontal LinearLayoutManager and a MediaRecyclerAdapter to the
 * binding's recycler view before checking the permission. The activity passes itself to the
 * adapter, and onClick closes the screen only for the done button.
 */
package com.prirorix.xhs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.databinding.ActivityPhotoViewerBinding;
import com.prirorix.xhs.util.MediaRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityPhotoViewer extends BaseActivity implements View.OnClickListener {

    ActivityPhotoViewerBinding binding;
    MediaRecyclerAdapter adapter;
    private List<String> posts;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_photo_viewer);

        // The extra must have been stored as an ArrayList of strings. If the extra is missing,
        // this gives null, and that null is passed to the adapter unchanged.
        posts = (ArrayList<String>) getIntent().getSerializableExtra(K.KEY_LIST_PHOTO);
        // When the caller sends no position, the list opens at index 0.
        position = getIntent().getIntExtra(K.KEY_MEDIA_POSITION, 0);
        Log.d(K.TAG, "posttttt: " + position);

        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        binding.pagerMedia.setLayoutManager(layout);
        // The scroll is requested before the adapter is set. The layout manager keeps it as a
        // pending position and applies it at the next layout, so the list opens on the chosen
        // photo.
        layout.scrollToPosition(position);

        adapter = new MediaRecyclerAdapter(posts, getApplicationContext(), this);
        binding.pagerMedia.setAdapter(adapter);

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The request runs asynchronously. Its outcome arrives later in
            // onRequestPermissionsResult, with K.WRITE_EXTERNAL_STORAGE as the request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, K.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case K.WRITE_EXTERNAL_STORAGE: {
                // An empty result array means the request was cancelled, so the length is checked
                // before the first entry is read. A denial falls through with no action.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(K.TAG, "Granted permission to write external storage");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The views are compared by reference, so only the binding's done button finishes the
        // activity. Any other view that reaches this listener is ignored.
        if (v == binding.btnDone) {
            finish();
        }
    }
}
