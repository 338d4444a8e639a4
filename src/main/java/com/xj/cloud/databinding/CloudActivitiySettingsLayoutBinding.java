/*
 * Binds the settings screen layout, cloud_activitiy_settings_layout, to typed references: a
 * focusable frame container and four sidebar title items. The inflate overloads build the view
 * tree through ViewDataBinding.inflateInternal, and bind wraps a tree that already exists. Each
 * form without a component passes DataBindingUtil.getDefaultComponent() to the deprecated form
 * that takes one. The concrete subclass fills the five final fields from the views it finds, so
 * callers can read them as soon as inflate or bind returns.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.R;
import com.xj.common.view.focus.focus.view.FocusableFrameLayout;
import com.xj.winemu.view.SidebarTitleItemView;

public abstract class CloudActivitiySettingsLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FocusableFrameLayout layoutContainer;

  @NonNull
  public final SidebarTitleItemView sidebarKeyboard;

  @NonNull
  public final SidebarTitleItemView sidebarOpt;

  @NonNull
  public final SidebarTitleItemView sidebarPerformance;

  @NonNull
  public final SidebarTitleItemView sidebarSetting;

  /**
   * Stores each view as given, with no checks. The subclass passes the views in this parameter
   * order, so a change to the order here must also be made in its super call.
   */
  public CloudActivitiySettingsLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FocusableFrameLayout layoutContainer,
      SidebarTitleItemView sidebarKeyboard, SidebarTitleItemView sidebarOpt,
      SidebarTitleItemView sidebarPerformance, SidebarTitleItemView sidebarSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutContainer = layoutContainer;
    this.sidebarKeyboard = sidebarKeyboard;
    this.sidebarOpt = sidebarOpt;
    this.sidebarPerformance = sidebarPerformance;
    this.sidebarSetting = sidebarSetting;
  }

  @NonNull
  public static CloudActivitiySettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudActivitiySettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the root view gets no layout params from a
    // container.
    return ViewDataBinding.<CloudActivitiySettingsLayoutBinding>inflateInternal(inflater, R.layout.cloud_activitiy_settings_layout, null, false, component);
  }

  @NonNull
  public static CloudActivitiySettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudActivitiySettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new tree is added to root; when it is false, root only
    // supplies layout params.
    return ViewDataBinding.<CloudActivitiySettingsLayoutBinding>inflateInternal(inflater, R.layout.cloud_activitiy_settings_layout, root, attachToRoot, component);
  }

  public static CloudActivitiySettingsLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged. The non-deprecated overload supplies it from
   * DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static CloudActivitiySettingsLayoutBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudActivitiySettingsLayoutBinding)bind(component, view, R.layout.cloud_activitiy_settings_layout);
  }
}
