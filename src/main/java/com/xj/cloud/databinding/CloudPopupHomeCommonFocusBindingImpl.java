/*
 * Concrete binding for the popup layout: mapBindings resolves seven child views by id into the
 * base-class fields, and the ShapeConstraintLayout root is kept privately as mboundView0. One
 * dirty flag records pending work. invalidateAll sets it and requests a rebind, hasPendingBindings
 * reports it, and executeBindings only clears it, so no view values are written here.
 */
package com.xj.cloud.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeConstraintLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.xj.cloud.R;

public class CloudPopupHomeCommonFocusBindingImpl extends CloudPopupHomeCommonFocusBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.closeIv, 1);
    sViewsWithIds.put(R.id.title_tv, 2);
    sViewsWithIds.put(R.id.desc_tv, 3);
    sViewsWithIds.put(R.id.confirm_layout, 4);
    sViewsWithIds.put(R.id.confirm__tv, 5);
    sViewsWithIds.put(R.id.cancel_layout, 6);
    // The values are slots in the mapBindings array, with slot 0 reserved for the root; for
    // example, cancel_tv is slot 7 and becomes the cancelTv argument via bindings[7].
    sViewsWithIds.put(R.id.cancel_tv, 7);
  }

  @NonNull
  private final ShapeConstraintLayout mboundView0;

  public CloudPopupHomeCommonFocusBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 8 is the array size: the root plus the seven mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private CloudPopupHomeCommonFocusBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The base constructor takes views in alphabetical field order, so slots are read out of
    // sequence: 6, 7, 1, 4, 5, 3, 2.
    super(bindingComponent, root, 0, (ShapeLinearLayout) bindings[6], (ShapeTextView) bindings[7], (ImageView) bindings[1], (ShapeLinearLayout) bindings[4], (ShapeTextView) bindings[5], (TextView) bindings[3], (TextView) bindings[2]);
    this.mboundView0 = (ShapeConstraintLayout) bindings[0];
    // The root's tag is cleared before setRootTag records this binding on the root view;
    // invalidateAll then sets the flag so a first pass is scheduled.
    this.mboundView0.setTag(null);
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
