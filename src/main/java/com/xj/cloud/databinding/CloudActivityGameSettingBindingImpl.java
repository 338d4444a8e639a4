/*
 * Concrete binding for the game setting layout. A static id-to-slot table drives mapBindings, and
 * the constructor passes the resulting slots to the parent's fields. The dirty flag only records
 * whether a rebind is pending, because no variable or observed field is kept.
 */
package com.xj.cloud.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xj.cloud.R;

public class CloudActivityGameSettingBindingImpl extends CloudActivityGameSettingBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 7 go to the seven views with ids, and slot 0 goes to the root, so mapBindings
        // is asked for 8 slots.
        sViewsWithIds.put(R.id.topBarView, 1);
        sViewsWithIds.put(R.id.rv_setting_title, 2);
        sViewsWithIds.put(R.id.layout_setting_item, 3);
        sViewsWithIds.put(R.id.btn_b, 4);
        sViewsWithIds.put(R.id.btn_x, 5);
        sViewsWithIds.put(R.id.btn_y, 6);
        sViewsWithIds.put(R.id.common_loading, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CloudActivityGameSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CloudActivityGameSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's parameter order, not slot order: slot 4 is btnB, and slot
        // 1 is topBarView.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (com.xj.common.view.CommonLoadingView) bindings[7]
            , (android.widget.FrameLayout) bindings[3]
            , (com.xj.common.view.SimpleFocusRecyclerView) bindings[2]
            , (com.xj.common.view.CommonTopBarView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and schedules a rebind, which here only clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // resets it to 0.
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
        // Nothing is kept from the variable, and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
