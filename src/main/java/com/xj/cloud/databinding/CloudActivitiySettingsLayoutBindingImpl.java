/*
 * Concrete binding for the settings layout. Its static table tells mapBindings where each view
 * with an id goes in the bindings array, and the constructor passes those slots to the parent's
 * fields. No variable or observed field is kept, so the dirty-flag methods only track whether a
 * rebind is pending, and executeBindings only clears that flag.
 */
package com.xj.cloud.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xj.cloud.R;

public class CloudActivitiySettingsLayoutBindingImpl extends CloudActivitiySettingsLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each value is a slot in the bindings array. Slot 0 is the root, which is why mapBindings
        // is asked for 6 slots for these five ids.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sidebar_opt, 1);
        sViewsWithIds.put(R.id.sidebar_performance, 2);
        sViewsWithIds.put(R.id.sidebar_keyboard, 3);
        sViewsWithIds.put(R.id.sidebar_setting, 4);
        sViewsWithIds.put(R.id.layout_container, 5);
    }
    // views
    @NonNull
    private final com.xj.common.view.focus.focus.view.FocusableFrameLayout mboundView0;

    public CloudActivitiySettingsLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CloudActivitiySettingsLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the parent constructor's parameter order, not slot order; for example,
        // slot 5 becomes layoutContainer and slot 3 becomes sidebarKeyboard. The 0 means no local
        // fields are observed.
        super(bindingComponent, root, 0
            , (com.xj.common.view.focus.focus.view.FocusableFrameLayout) bindings[5]
            , (com.xj.winemu.view.SidebarTitleItemView) bindings[3]
            , (com.xj.winemu.view.SidebarTitleItemView) bindings[1]
            , (com.xj.winemu.view.SidebarTitleItemView) bindings[2]
            , (com.xj.winemu.view.SidebarTitleItemView) bindings[4]
            );
        this.mboundView0 = (com.xj.common.view.focus.focus.view.FocusableFrameLayout) bindings[0];
        // Clears the tag the layout put on the root, so that setRootTag can store this binding on
        // root for later bind lookups.
        this.mboundView0.setTag(null);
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
