/*
 * Gives callers typed handles to the back button and title list of activity_ps_setting_layout,
 * either by inflating the layout or by wrapping a view already inflated from it. Each inflate
 * overload ends in the four-argument form, which passes the layout id to inflateInternal, and each
 * bind overload ends in the two-argument form, which passes it to ViewDataBinding.bind. The
 * shorter overloads fill in DataBindingUtil's default component.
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
 * Typed views of activity_ps_setting_layout. The layout declares no bindable variables.
 */
public abstract class ActivityPsSettingLayoutBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnBack;

  @NonNull
  public final com.xj.psplay.ui.view.SettingTitleFocusRecyclerView settingTitleRv;

  /**
   * Protected so only a subclass builds it; the view fields are set once here and never
   * reassigned.
   */
  protected ActivityPsSettingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnBack,
      com.xj.psplay.ui.view.SettingTitleFocusRecyclerView settingTitleRv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.settingTitleRv = settingTitleRv;
  }

  @NonNull
  public static ActivityPsSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPsSettingLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ActivityPsSettingLayoutBinding)inflateInternal(inflater, R.layout.activity_ps_setting_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPsSettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToRoot false the root stays detached, so the caller adds
    // getRoot() to a container itself.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPsSettingLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPsSettingLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPsSettingLayoutBinding)bind(component, view, R.layout.activity_ps_setting_layout);
  }
}
