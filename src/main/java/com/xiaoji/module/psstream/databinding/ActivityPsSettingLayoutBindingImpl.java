/*
 * Concrete binding behind ActivityPsSettingLayoutBinding: mapBindings finds btnBack and
 * settingTitleRv by id in one tree walk, and the private constructor casts them into the
 * superclass's typed fields. A three-entry array is enough because settingTitleRv holds the
 * highest slot, 2. The layout binds nothing, so a rebind only moves mDirtyFlags from 1 back to 0.
 */
package com.xiaoji.module.psstream.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.xiaoji.module.psstream.R;

public class ActivityPsSettingLayoutBindingImpl extends ActivityPsSettingLayoutBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot 0 is the root; the count passed to mapBindings is one above the highest slot.
    sViewsWithIds.put(R.id.btnBack, 1);
    sViewsWithIds.put(R.id.settingTitleRv, 2);
  }

  public ActivityPsSettingLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ActivityPsSettingLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0 is left unread because neither typed field is the root view.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (com.xj.psplay.ui.view.SettingTitleFocusRecyclerView) bindings[2]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    // requestRebind schedules the pass that runs executeBindings; until it runs,
    // hasPendingBindings reports true.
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
    // Returns true for every variable id and keeps nothing, since there is nothing to set.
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

  private long mDirtyFlags = 0xffffffffffffffffL;
}
