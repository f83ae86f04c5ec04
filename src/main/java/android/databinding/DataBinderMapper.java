package android.databinding;

import android.view.View;

import com.prirorix.xhs.R;
import com.prirorix.xhs.databinding.ActivityPhotoViewerBinding;

/**
 * Maps the app's data-binding layouts to their bindings, as the data-binding code generator writes
 * it; DataBindingUtil loads it.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 21;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_photo_viewer) {
            return new ActivityPhotoViewerBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/activity_photo_viewer_0".equals(tag) ? R.layout.activity_photo_viewer : 0;
    }

    String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
