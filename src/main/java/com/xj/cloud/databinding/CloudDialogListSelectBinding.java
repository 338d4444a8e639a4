/*
 * Binds the list select dialog layout to typed references: a loading view, a frame for the dialog
 * body and a focus-bounded recycler list. inflate creates the tree from cloud_dialog_list_select,
 * and bind wraps a tree that is already created. Each form without a component passes
 * DataBindingUtil.getDefaultComponent() to the deprecated form that takes one. The fields are
 * final and are filled once at construction.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.R;
import com.xj.common.view.CommonLoadingView;
import com.xj.winemu.widgets.BoundFocusRecyclerView;

public abstract class CloudDialogListSelectBinding extends ViewDataBinding {
  @NonNull
  public final CommonLoadingView commonLoading;

  @NonNull
  public final FrameLayout dialogLayout;

  @NonNull
  public final BoundFocusRecyclerView recyclerView;

  /**
   * Stores the views without checks, so a subclass must pass them in this order.
   */
  public CloudDialogListSelectBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CommonLoadingView commonLoading, FrameLayout dialogLayout,
      BoundFocusRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commonLoading = commonLoading;
    this.dialogLayout = dialogLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static CloudDialogListSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogListSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The tree is built with no parent and left detached.
    return ViewDataBinding.<CloudDialogListSelectBinding>inflateInternal(inflater, R.layout.cloud_dialog_list_select, null, false, component);
  }

  @NonNull
  public static CloudDialogListSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogListSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the tree is added to root; when it is false, root is used only for
    // layout params.
    return ViewDataBinding.<CloudDialogListSelectBinding>inflateInternal(inflater, R.layout.cloud_dialog_list_select, root, attachToRoot, component);
  }

  /**
   * Use this when the views already exist from this layout.
   */
  public static CloudDialogListSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged. The non-deprecated overload supplies it from
   * DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static CloudDialogListSelectBinding bind(@NonNull View view, @Nullable Object component) {
    return (CloudDialogListSelectBinding)bind(component, view, R.layout.cloud_dialog_list_select);
  }
}
