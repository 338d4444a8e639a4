/*
 * Concrete binding for the settings-switch row: mapBindings finds the title and switch by id, the
 * root ShapeFrameLayout fills layout_2, and a single dirty flag records whether a binding pass is
 * due. invalidateAll sets the flag and requests a rebind, hasPendingBindings reports it, and
 * executeBindings only clears it, so no values are written to the views.
 */
package com.xj.cloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.xj.cloud.R;
import com.xj.common.view.CommFocusSwitchBtn;

public class CloudItemSettingSwitchBindingImpl extends CloudItemSettingSwitchBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The value is the slot in the array from mapBindings; slot 0 is the root, so tv_title lands
    // in bindings[1] and switch_btn in bindings[2], matching the casts in the private constructor.
    sViewsWithIds.put(R.id.tv_title, 1);
    sViewsWithIds.put(R.id.switch_btn, 2);
  }

  public CloudItemSettingSwitchBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 3 is the array size: the root plus the two ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private CloudItemSettingSwitchBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (ShapeFrameLayout) bindings[0], (CommFocusSwitchBtn) bindings[2], (TextView) bindings[1]);
    // layout_2 is the root, bindings[0]; its tag is cleared before setRootTag records this binding
    // on the root, and invalidateAll then marks a first pass as pending.
    this.layout_2.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /**
   * Starts with all bits set; the constructor's invalidateAll call resets it to 1.
   */
  private long mDirtyFlags = -1;
}
