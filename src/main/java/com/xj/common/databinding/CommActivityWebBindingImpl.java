/*
 * Binds the web-page activity layout, which has no variables. The constructor maps the root's
 * views into a four-slot array and hands the web view, loading frame and loading image to the base
 * binding. invalidateAll marks the binding dirty and asks for a rebind. hasPendingBindings stays
 * true until executeBindings clears the flags.
 */
package com.xj.common.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.xj.common.R;

public class CommActivityWebBindingImpl extends CommActivityWebBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array that the constructor reads.
    sViewsWithIds = new SparseIntArray();
    // Slot 0 is the root.
    sViewsWithIds.put(R.id.webView, 1);
    sViewsWithIds.put(R.id.loadingView, 2);
    sViewsWithIds.put(R.id.loadingIv, 3);
  }

  /**
   * Nonzero from the start, so the binding counts as pending until the first executeBindings.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public CommActivityWebBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size 4 is the root's slot 0 plus the three mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private CommActivityWebBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Each cast matches a slot: 3 is loadingIv, 2 is loadingView and 1 is webView.
    super(bindingComponent, root, 0, (ImageView) bindings[3], (FrameLayout) bindings[2], (WebView) bindings[1]);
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
      mDirtyFlags = 0;
    }
  }
}
