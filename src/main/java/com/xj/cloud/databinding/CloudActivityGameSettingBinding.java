/*
 * Binds the game setting screen layout to typed references: three text buttons, a loading view, a
 * frame for the setting item content, a focus-aware title list and a top bar. The views come
 * either from inflate, which builds the tree from cloud_activity_game_setting, or from bind, which
 * wraps a tree that is already built. Each non-deprecated overload passes
 * DataBindingUtil.getDefaultComponent() to its deprecated twin. The fields are final and are set
 * once by the subclass constructor.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.R;
import com.xj.common.view.CommonLoadingView;
import com.xj.common.view.CommonTopBarView;
import com.xj.common.view.SimpleFocusRecyclerView;

public abstract class CloudActivityGameSettingBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnB;

  @NonNull
  public final TextView btnX;

  @NonNull
  public final TextView btnY;

  @NonNull
  public final CommonLoadingView commonLoading;

  @NonNull
  public final FrameLayout layoutSettingItem;

  @NonNull
  public final SimpleFocusRecyclerView rvSettingTitle;

  @NonNull
  public final CommonTopBarView topBarView;

  /**
   * Keeps the views exactly as passed. The subclass supplies them in this order from its bindings
   * array, so any reordering here must be matched there.
   */
  public CloudActivityGameSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView btnB, TextView btnX, TextView btnY,
      CommonLoadingView commonLoading, FrameLayout layoutSettingItem,
      SimpleFocusRecyclerView rvSettingTitle, CommonTopBarView topBarView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnB = btnB;
    this.btnX = btnX;
    this.btnY = btnY;
    this.commonLoading = commonLoading;
    this.layoutSettingItem = layoutSettingItem;
    this.rvSettingTitle = rvSettingTitle;
    this.topBarView = topBarView;
  }

  @NonNull
  public static CloudActivityGameSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudActivityGameSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the returned root has no layout params from a
    // container.
    return ViewDataBinding.<CloudActivityGameSettingBinding>inflateInternal(inflater, R.layout.cloud_activity_game_setting, null, false, component);
  }

  @NonNull
  public static CloudActivityGameSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudActivityGameSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the tree is added to root; otherwise root is used only for layout
    // params.
    return ViewDataBinding.<CloudActivityGameSettingBinding>inflateInternal(inflater, R.layout.cloud_activity_game_setting, root, attachToRoot, component);
  }

  /**
   * Use this form when the view tree already exists, for example after it was inflated by other
   * means.
   */
  public static CloudActivityGameSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged. The non-deprecated overload supplies it from
   * DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static CloudActivityGameSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudActivityGameSettingBinding)bind(component, view, R.layout.cloud_activity_game_setting);
  }
}
