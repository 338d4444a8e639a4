/*
 * Gives typed access to the ivChecked and tvName views of psstream_popup_options_item and the ways
 * to get a binding for it. inflate builds the layout from XML, while bind wraps a view already
 * inflated from it. Both end in a cast of a binding made for R.layout.psstream_popup_options_item,
 * and the overloads without a component pass DataBindingUtil's default one.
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
 * Typed views of psstream_popup_options_item. The layout declares no bindable variables.
 */
public abstract class PsstreamPopupOptionsItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView ivChecked;

  @NonNull
  public final android.widget.TextView tvName;

  protected PsstreamPopupOptionsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivChecked,
      android.widget.TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivChecked = ivChecked;
    this.tvName = tvName;
  }

  @NonNull
  public static PsstreamPopupOptionsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PsstreamPopupOptionsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (PsstreamPopupOptionsItemBinding)inflateInternal(inflater, R.layout.psstream_popup_options_item, root, attachToRoot, component);
  }

  @NonNull
  public static PsstreamPopupOptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not applied and the row is not attached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static PsstreamPopupOptionsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PsstreamPopupOptionsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view was inflated from this layout, since the binding is made for
    // R.layout.psstream_popup_options_item.
    return (PsstreamPopupOptionsItemBinding)bind(component, view, R.layout.psstream_popup_options_item);
  }
}
