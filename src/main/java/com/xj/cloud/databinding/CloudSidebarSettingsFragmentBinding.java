/*
 * Base binding for the cloud_sidebar_settings_fragment layout, exposing ten views as public final
 * fields. These are a FocusableNestedScrollView with a FocusableLinearLayout, two
 * SidebarSwitchItemViews, two SidebarClickItemViews, a SidebarProgressItemView, a
 * FocusableRecyclerView, a FocusableFrameLayout and a ShapeTextView for exit. The constructor
 * takes them in alphabetical order of field name and stores each once. Every static bind and
 * inflate factory resolves against R.layout.cloud_sidebar_settings_fragment. Each overload without
 * a component argument supplies DataBindingUtil.getDefaultComponent() and delegates to a
 * @Deprecated overload, which casts the result of ViewDataBinding's bind or inflateInternal.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.view.ShapeTextView;
import com.xj.cloud.R;
import com.xj.common.view.focus.focus.view.FocusableFrameLayout;
import com.xj.common.view.focus.focus.view.FocusableLinearLayout;
import com.xj.common.view.focus.focus.view.FocusableNestedScrollView;
import com.xj.common.view.focus.focus.view.FocusableRecyclerView;
import com.xj.winemu.view.SidebarClickItemView;
import com.xj.winemu.view.SidebarProgressItemView;
import com.xj.winemu.view.SidebarSwitchItemView;

public abstract class CloudSidebarSettingsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ShapeTextView btnExit;

  @NonNull
  public final SidebarClickItemView entranceEditMapping;

  @NonNull
  public final SidebarClickItemView entranceSwitchMapping;

  @NonNull
  public final SidebarProgressItemView keyMapAlpha;

  @NonNull
  public final FocusableFrameLayout layoutBtnExit;

  @NonNull
  public final FocusableLinearLayout llControlsContent;

  @NonNull
  public final FocusableRecyclerView rvMapping;

  @NonNull
  public final FocusableNestedScrollView svControls;

  @NonNull
  public final SidebarSwitchItemView switchVirtualGamdpad;

  @NonNull
  public final SidebarSwitchItemView switchXboxMouse;

  /**
   * CloudSidebarSettingsFragmentBindingImpl passes 0 for _localFieldCount and fills every
   * parameter from its mapped array, so none of these references is null when built that way.
   */
  public CloudSidebarSettingsFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ShapeTextView btnExit, SidebarClickItemView entranceEditMapping,
      SidebarClickItemView entranceSwitchMapping, SidebarProgressItemView keyMapAlpha,
      FocusableFrameLayout layoutBtnExit, FocusableLinearLayout llControlsContent,
      FocusableRecyclerView rvMapping, FocusableNestedScrollView svControls,
      SidebarSwitchItemView switchVirtualGamdpad, SidebarSwitchItemView switchXboxMouse) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnExit = btnExit;
    this.entranceEditMapping = entranceEditMapping;
    this.entranceSwitchMapping = entranceSwitchMapping;
    this.keyMapAlpha = keyMapAlpha;
    this.layoutBtnExit = layoutBtnExit;
    this.llControlsContent = llControlsContent;
    this.rvMapping = rvMapping;
    this.svControls = svControls;
    this.switchVirtualGamdpad = switchVirtualGamdpad;
    this.switchXboxMouse = switchXboxMouse;
  }

  public static CloudSidebarSettingsFragmentBinding bind(@NonNull View view) {
    // Binds an already-inflated view tree rather than creating one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudSidebarSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null the tree is added to root; otherwise root, if
    // given, only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudSidebarSettingsFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudSidebarSettingsFragmentBinding)bind(component, view, R.layout.cloud_sidebar_settings_fragment);
  }

  @Deprecated
  @NonNull
  public static CloudSidebarSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CloudSidebarSettingsFragmentBinding)inflateInternal(inflater, R.layout.cloud_sidebar_settings_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static CloudSidebarSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes through the two-argument overload, which inflates with a null parent and no attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CloudSidebarSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the returned root has no parent layout params until it is
    // added elsewhere.
    return (CloudSidebarSettingsFragmentBinding)inflateInternal(inflater, R.layout.cloud_sidebar_settings_fragment, null, false, component);
  }
}
