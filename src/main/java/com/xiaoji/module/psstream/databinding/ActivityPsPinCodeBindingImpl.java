/*
 * Concrete binding behind ActivityPsPinCodeBinding: the public constructor has mapBindings walk
 * the inflated tree once, putting each view whose id is listed in sViewsWithIds into its slot, and
 * the private constructor casts those slots into the superclass's typed fields. With no variables
 * or expressions, the only live state is mDirtyFlags, which invalidateAll sets, hasPendingBindings
 * reads and executeBindings clears, each under the instance lock.
 */
package com.xiaoji.module.psstream.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.xiaoji.module.psstream.R;

public class ActivityPsPinCodeBindingImpl extends ActivityPsPinCodeBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root; the count passed to mapBindings is one above the highest slot.
    sViewsWithIds.put(R.id.btnRollback, 1);
    sViewsWithIds.put(R.id.tvRegister, 2);
    sViewsWithIds.put(R.id.btnHelper, 3);
    sViewsWithIds.put(R.id.tvSelectType, 4);
    sViewsWithIds.put(R.id.editPin, 5);
    sViewsWithIds.put(R.id.btnOKLayout, 6);
    sViewsWithIds.put(R.id.btnOK, 7);
  }

  public ActivityPsPinCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivityPsPinCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not slot order: btnHelper from slot 3 goes
    // first and btnOK from slot 7 second, and a view whose inflated type differs from its cast
    // throws ClassCastException here.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        , (com.hjq.shape.view.ShapeTextView) bindings[7]
        , (android.widget.FrameLayout) bindings[6]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.EditText) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]);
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No variables or expressions: a rebind only clears the dirty flag.
      mDirtyFlags = 0;
    }
  }

  /**
   * Field initializers run right after the super call, so this all-ones value is replaced by 1 in
   * the constructor's invalidateAll before the object is used.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
