/*
 * Wires a list-select dialog layout into the fields of CloudDialogListSelectBinding: a FrameLayout
 * root holding a BoundFocusRecyclerView and a CommonLoadingView. The public constructor has
 * mapBindings walk the inflated tree into an array indexed by sViewsWithIds, and the private one
 * casts each slot to its field. invalidateAll then sets the dirty flag and requests a rebind, and
 * executeBindings clears that flag because the layout binds no variables.
 */
package com.xj.cloud.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.R;

public class CloudDialogListSelectBindingImpl extends CloudDialogListSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root, so the two id-bearing views take slots 1 and 2, which gives the
        // array size of 3 passed to mapBindings.
        sViewsWithIds.put(R.id.recyclerView, 1);
        sViewsWithIds.put(R.id.common_loading, 2);
    }

    public CloudDialogListSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CloudDialogListSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.xj.common.view.CommonLoadingView) bindings[2]
            , (android.widget.FrameLayout) bindings[0]
            , (com.xj.winemu.widgets.BoundFocusRecyclerView) bindings[1]
            );
        this.dialogLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    @Override
    public void executeBindings() {
        // No expressions are evaluated, so clearing the flags is the whole rebind, and
        // hasPendingBindings stays false until invalidateAll runs again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
