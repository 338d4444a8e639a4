/*
 * Gives callers typed handles to the loading image and title text of dialog_wake_loading, either
 * by inflating that layout or by wrapping a view already inflated from it. Inflate overloads end
 * in inflateInternal with the layout id, and bind overloads end in ViewDataBinding.bind with the
 * same id. The overloads without a component use DataBindingUtil's default one.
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
 * Typed views of dialog_wake_loading. The layout declares no bindable variables.
 */
public abstract class DialogWakeLoadingBinding extends ViewDataBinding {
  /**
   * Found in the layout under the id loading_iv; the field name is its camel-case form.
   */
  @NonNull
  public final android.widget.ImageView loadingIv;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * Both views are stored as given; DialogWakeLoadingBindingImpl supplies them from slots 1 and 2.
   */
  protected DialogWakeLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView loadingIv,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingIv = loadingIv;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static DialogWakeLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogWakeLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (DialogWakeLoadingBinding)inflateInternal(inflater, R.layout.dialog_wake_loading, root, attachToRoot, component);
  }

  @NonNull
  public static DialogWakeLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogWakeLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogWakeLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogWakeLoadingBinding)bind(component, view, R.layout.dialog_wake_loading);
  }
}
