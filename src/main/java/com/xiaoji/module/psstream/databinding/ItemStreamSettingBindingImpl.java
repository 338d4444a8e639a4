/*
 * Fills the seven view fields of ItemStreamSettingBinding from one view tree. sViewsWithIds gives
 * seven ids slots 1 to 7, mapBindings collects them into an eight-slot array during one walk of
 * the root, and the private constructor passes them in the superclass's parameter order. Slot 0,
 * the root, goes to no field. The layout has no variables, so the dirty flag only goes from 1 in
 * invalidateAll to 0 in executeBindings.
 */
package com.xiaoji.module.psstream.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.xiaoji.module.psstream.R;

public class ItemStreamSettingBindingImpl extends ItemStreamSettingBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root; the count passed to mapBindings is one above the highest slot.
    sViewsWithIds.put(R.id.layout2, 1);
    sViewsWithIds.put(R.id.titleTv, 2);
    sViewsWithIds.put(R.id.tvValue, 3);
    sViewsWithIds.put(R.id.ivArrow, 4);
    sViewsWithIds.put(R.id.bitrateInputFl, 5);
    sViewsWithIds.put(R.id.bitrateInputEt, 6);
    sViewsWithIds.put(R.id.tvUnit, 7);
  }

  public ItemStreamSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A count of 8 is the highest slot, 7, plus one. A new id needs both a put and a larger count.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ItemStreamSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The slots are reordered for the parameters: 6 goes to bitrateInputEt, 5 to bitrateInputFl, 4
    // to ivArrow, 1 to layout2, 2 to titleTv, 7 to tvUnit and 3 to tvValue. Slot 0 is not passed.
    super(bindingComponent, root, 0
        , (android.widget.EditText) bindings[6]
        , (com.hjq.shape.layout.ShapeFrameLayout) bindings[5]
        , (android.widget.ImageView) bindings[4]
        , (com.hjq.shape.layout.ShapeConstraintLayout) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[3]);
    // Stores this binding on the root so the binding can be looked up from the view.
    setRootTag(root);
    // Sets the dirty bit and requests a rebind, so hasPendingBindings is true until
    // executeBindings.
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
    // Accepts any id and value and returns true, storing nothing.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The constructor passes a count of 0, so no observed field exists to report changes.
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
   * The initializer sets every bit right after super(...), and the constructor's invalidateAll
   * then replaces the value with 1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;
}
