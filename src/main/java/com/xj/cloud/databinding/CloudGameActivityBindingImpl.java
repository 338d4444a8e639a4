/*
 * Connects the views of cloud_game_activity to CloudGameActivityBinding and accepts the
 * LauncherCloudGameViewModel variable, though no view expression uses it. mapBindings fills a
 * ten-slot array from the root and the ids in sViewsWithIds, and the private constructor casts the
 * slots into the parent's fields. The dirty flag set by invalidateAll is cleared by
 * executeBindings without updating any view.
 */
package com.xj.cloud.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.BR;
import com.xj.cloud.R;

public class CloudGameActivityBindingImpl extends CloudGameActivityBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot 0 is the root InterceptFocusEventConstraintLayout, and these nine ids take slots 1
        // to 9, for ten in all.
        sViewsWithIds.put(R.id.movingGameView, 1);
        sViewsWithIds.put(R.id.movingHandleView, 2);
        sViewsWithIds.put(R.id.iv_bg, 3);
        sViewsWithIds.put(R.id.btn_layout, 4);
        sViewsWithIds.put(R.id.top_hint_view, 5);
        sViewsWithIds.put(R.id.tv_top_message, 6);
        sViewsWithIds.put(R.id.cloudGameStateInfoView, 7);
        sViewsWithIds.put(R.id.layout_drawer, 8);
        sViewsWithIds.put(R.id.drawer_wine_slider, 9);
    }

    public CloudGameActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private CloudGameActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[4]
            , (com.xj.cloud.view.state.CloudGameStateInfoView) bindings[7]
            , (com.xj.cloud.ui.setting.CloudActivityDrawerContent) bindings[9]
            , (com.hjq.shape.view.ShapeImageView) bindings[3]
            , (com.xj.common.view.focus.focus.view.FocusableFrameLayout) bindings[8]
            , (com.veltetro.movingrtc.view.TYMovingGameView) bindings[1]
            , (com.xj.cloud.view.TYMovingHandleView) bindings[2]
            , (com.xj.common.view.focus.InterceptFocusEventConstraintLayout) bindings[0]
            , (com.hjq.shape.layout.ShapeFrameLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        // rootView is slot 0, the root itself, so its tag is cleared before setRootTag records
        // this binding on it.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the 0x2 bit is set on invalidation; hasPendingBindings checks only for a
                // nonzero value, so any bit counts as pending.
                mDirtyFlags = 0x2L;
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
        // Returns true only for BR.vm; any other id leaves the binding untouched and returns
        // false. A value that is not a LauncherCloudGameViewModel fails the cast with
        // ClassCastException.
        if (BR.vm == variableId) {
            setVm((com.xj.cloud.vm.LauncherCloudGameViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable com.xj.cloud.vm.LauncherCloudGameViewModel Vm) {
        // Only the field changes: no dirty bit is set and no rebind is requested, because no
        // expression reads the model.
        this.mVm = Vm;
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
