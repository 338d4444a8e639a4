/*
 * Finds the views of the QR-login layout in one pass and hands them to the parent's fields.
 * sViewsWithIds gives each view id a slot in the bindings array that mapBindings fills, with the
 * root at slot 0. The private constructor casts each slot to its field's type. With no variables
 * or expressions, the dirty-flag cycle only schedules a rebind and then clears the flags.
 */
package com.xj.landscape.launcher.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.xj.common.view.focus.InterceptFocusEventConstraintLayout;
import com.xj.common.view.focus.focus.view.FocusableLinearLayout;
import com.xj.landscape.launcher.R;

public class LlauncherDialogQrLoginBindingImpl extends LlauncherDialogQrLoginBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root (clRoot).
    sViewsWithIds.put(R.id.ivClose, 1);
    sViewsWithIds.put(R.id.clTabs, 2);
    sViewsWithIds.put(R.id.llQrLoginQq, 3);
    sViewsWithIds.put(R.id.ivQrLoginQq, 4);
    sViewsWithIds.put(R.id.tvQrLoginQq, 5);
    sViewsWithIds.put(R.id.llQrLoginWechat, 6);
    sViewsWithIds.put(R.id.ivQrLoginWechat, 7);
    sViewsWithIds.put(R.id.tvQrLoginWechat, 8);
    sViewsWithIds.put(R.id.ivQrWechat, 9);
  }

  /**
   * All bits stay set until the constructor's invalidateAll replaces them with 1.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public LlauncherDialogQrLoginBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 10 is the slot count: the root plus the nine ids mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private LlauncherDialogQrLoginBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order is not field order: slot 2 is clTabs and slot 1 is ivClose, so the casts follow
    // the id map rather than the parameter list.
    super(bindingComponent, root, 0,
        (InterceptFocusEventConstraintLayout) bindings[0], (InterceptFocusEventConstraintLayout) bindings[2],
        (ImageView) bindings[1], (ImageView) bindings[4], (ImageView) bindings[7], (ImageView) bindings[9],
        (FocusableLinearLayout) bindings[3], (FocusableLinearLayout) bindings[6],
        (TextView) bindings[5], (TextView) bindings[8]);
    // Tags the root so that this binding can be found again from its root view.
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
    synchronized (this) {
      // Nothing is bound, so running the bindings only clears the flags, and hasPendingBindings
      // then returns false.
      mDirtyFlags = 0;
    }
  }
}
