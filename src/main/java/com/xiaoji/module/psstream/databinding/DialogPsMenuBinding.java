/*
 * Gives callers a typed handle to the single RecyclerView in dialog_ps_menu, obtained by inflating
 * the layout or by wrapping a view already inflated from it. All inflate overloads converge on the
 * four-argument form and all bind overloads on the two-argument form, which pass the layout id to
 * inflateInternal or ViewDataBinding.bind.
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
 * Typed views of dialog_ps_menu. The layout declares no bindable variables.
 */
public abstract class DialogPsMenuBinding extends ViewDataBinding {
  /**
   * Nothing here sets an adapter or layout manager on it.
   */
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvMain;

  protected DialogPsMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView rvMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvMain = rvMain;
  }

  @NonNull
  public static DialogPsMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogPsMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (DialogPsMenuBinding)inflateInternal(inflater, R.layout.dialog_ps_menu, root, attachToRoot, component);
  }

  @NonNull
  public static DialogPsMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent; attach getRoot() to a container afterwards.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogPsMenuBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component, which is null unless the app has installed one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPsMenuBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogPsMenuBinding)bind(component, view, R.layout.dialog_ps_menu);
  }
}
