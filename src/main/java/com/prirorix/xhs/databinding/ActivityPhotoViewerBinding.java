/*
 * Gives code that inflates activity_photo_viewer typed access to its photo pager and Done button.
 * The constructor looks up both views by id once and tags the root so that data binding can match
 * the view to this binding again. Each binding hook reports no variables, no field changes and
 * nothing pending.
 */
package com.prirorix.xhs.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.prirorix.xhs.R;

/**
 * Binding of activity_photo_viewer, as the data-binding code generator writes it; the layout has
 * no variables, so there is nothing to bind.
 */
public class ActivityPhotoViewerBinding extends ViewDataBinding {

    public final RecyclerView pagerMedia;
    public final Button btnDone;

    public ActivityPhotoViewerBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the count of observed local fields, which is why onFieldChange never has work
        // to do.
        super(bindingComponent, root, 0);
        pagerMedia = root.findViewById(R.id.pagerMedia);
        btnDone = root.findViewById(R.id.btnDone);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that the layout has no variable with this id.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
