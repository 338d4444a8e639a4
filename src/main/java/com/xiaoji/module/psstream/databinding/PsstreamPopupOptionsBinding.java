/*
 * Gives typed access to the RecyclerView of psstream_popup_options and the ways to get a binding
 * for that layout: inflate it, or bind a view already inflated from it. Every overload ends in
 * inflateInternal or bind with R.layout.psstream_popup_options, and those without a component pass
 * DataBindingUtil's default one.
 */
package com.xiaoji.module.psstream.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xiaoji.module.psstream.R;

/**
 * Typed views of psstream_popup_options. The layout declares no bindable variables.
 */
public abstract class PsstreamPopupOptionsBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  protected PsstreamPopupOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static PsstreamPopupOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PsstreamPopupOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal is given this layout's id; with attachToRoot true the
    // inflated root is also added to root.
    return (PsstreamPopupOptionsBinding)inflateInternal(inflater, R.layout.psstream_popup_options, root, attachToRoot, component);
  }

  @NonNull
  public static PsstreamPopupOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have no container to apply to, and the view
    // is left unattached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PsstreamPopupOptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PsstreamPopupOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    return (PsstreamPopupOptionsBinding)bind(component, view, R.layout.psstream_popup_options);
  }
}
