/*
 * Gives callers typed handles to fragment_stream_setting, a FrameLayout named customFocusGroup and
 * a RecyclerView, obtained by inflating that layout or by wrapping a view already inflated from
 * it. All inflate overloads reach the four-argument form and all bind overloads reach the
 * two-argument form. Those pass the layout id to inflateInternal or ViewDataBinding.bind, with
 * DataBindingUtil's default component when none is given.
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
 * Typed views of fragment_stream_setting. The layout declares no bindable variables.
 */
public abstract class FragmentStreamSettingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.FrameLayout customFocusGroup;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * The fields are final and set only here, so they keep pointing at the views found during
   * binding.
   */
  protected FragmentStreamSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout customFocusGroup,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.customFocusGroup = customFocusGroup;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (FragmentStreamSettingBinding)inflateInternal(inflater, R.layout.fragment_stream_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStreamSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes null and false, so the root is returned detached and the caller attaches it.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentStreamSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStreamSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentStreamSettingBinding)bind(component, view, R.layout.fragment_stream_setting);
  }
}
