/*
 * Concrete binding for the sidebar settings layout: mapBindings collects the root and ten
 * id-tagged views into an eleven-slot array, and the constructor hands them to the base fields.
 * The FocusableLinearLayout root is kept privately as mboundView0. A single dirty flag is set by
 * invalidateAll, checked by hasPendingBindings and cleared by executeBindings, which writes
 * nothing to the views; onFieldChange always returns false.
 */
package com.xj.cloud.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.view.ShapeTextView;
import com.xj.cloud.R;
import com.xj.common.view.focus.focus.view.FocusableFrameLayout;
import com.xj.common.view.focus.focus.view.FocusableLinearLayout;
import com.xj.common.view.focus.focus.view.FocusableNestedScrollView;
import com.xj.common.view.focus.focus.view.FocusableRecyclerView;
import com.xj.winemu.view.SidebarClickItemView;
import com.xj.winemu.view.SidebarProgressItemView;
import com.xj.winemu.view.SidebarSwitchItemView;

public class CloudSidebarSettingsFragmentBindingImpl extends CloudSidebarSettingsFragmentBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sv_controls, 1);
    sViewsWithIds.put(R.id.ll_controls_content, 2);
    sViewsWithIds.put(R.id.switch_virtual_gamdpad, 3);
    sViewsWithIds.put(R.id.entrance_switch_mapping, 4);
    sViewsWithIds.put(R.id.entrance_edit_mapping, 5);
    sViewsWithIds.put(R.id.rv_mapping, 6);
    sViewsWithIds.put(R.id.switch_xbox_mouse, 7);
    sViewsWithIds.put(R.id.key_map_alpha, 8);
    sViewsWithIds.put(R.id.layout_btn_exit, 9);
    // Each value is an array slot; slot 0 is reserved for the root, so btn_exit at 10 is the
    // highest slot and fixes the array size at 11.
    sViewsWithIds.put(R.id.btn_exit, 10);
  }

  @NonNull
  private final FocusableLinearLayout mboundView0;

  public CloudSidebarSettingsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 11 must cover the root plus every slot in sViewsWithIds; a smaller count would not hold
    // bindings[10].
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private CloudSidebarSettingsFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the base class's alphabetical field order, so for example btnExit comes
    // from bindings[10] and svControls from bindings[1].
    super(bindingComponent, root, 0, (ShapeTextView) bindings[10], (SidebarClickItemView) bindings[5], (SidebarClickItemView) bindings[4], (SidebarProgressItemView) bindings[8], (FocusableFrameLayout) bindings[9], (FocusableLinearLayout) bindings[2], (FocusableRecyclerView) bindings[6], (FocusableNestedScrollView) bindings[1], (SidebarSwitchItemView) bindings[3], (SidebarSwitchItemView) bindings[7]);
    this.mboundView0 = (FocusableLinearLayout) bindings[0];
    // The root's tag is cleared first, then setRootTag records this binding on the root so it can
    // be found from the view later.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 1 is the only flag bit used; any nonzero value means a binding pass is pending.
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
      // Clearing the flag is the whole pass, after which hasPendingBindings returns false until
      // invalidateAll runs again.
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
