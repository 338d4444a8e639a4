/*
 * Abstract binding for the cloud_game_activity layout, exposing ten views as final fields and one
 * bindable variable, a LauncherCloudGameViewModel held in mVm. Callers obtain it through the
 * static factories. Each overload without a component passes DataBindingUtil's default component
 * to a deprecated overload, which inflates via ViewDataBinding.inflateInternal or binds an
 * existing tree. A subclass fills the view fields through the constructor and implements setVm.
 * The model can then be set directly or through setVariable with its BR id, and read back with
 * getVm.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.hjq.shape.view.ShapeImageView;
import com.veltetro.movingrtc.view.TYMovingGameView;
import com.xj.cloud.R;
import com.xj.cloud.ui.setting.CloudActivityDrawerContent;
import com.xj.cloud.view.TYMovingHandleView;
import com.xj.cloud.view.state.CloudGameStateInfoView;
import com.xj.cloud.vm.LauncherCloudGameViewModel;
import com.xj.common.view.focus.InterceptFocusEventConstraintLayout;
import com.xj.common.view.focus.focus.view.FocusableFrameLayout;

public abstract class CloudGameActivityBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout btnLayout;

  @NonNull
  public final CloudGameStateInfoView cloudGameStateInfoView;

  @NonNull
  public final CloudActivityDrawerContent drawerWineSlider;

  @NonNull
  public final ShapeImageView ivBg;

  @NonNull
  public final FocusableFrameLayout layoutDrawer;

  @NonNull
  public final TYMovingGameView movingGameView;

  @NonNull
  public final TYMovingHandleView movingHandleView;

  @NonNull
  public final InterceptFocusEventConstraintLayout rootView;

  @NonNull
  public final ShapeFrameLayout topHintView;

  @NonNull
  public final TextView tvTopMessage;

  @Bindable
  protected LauncherCloudGameViewModel mVm;

  /**
   * Views arrive in the alphabetical order of the field names and are stored once; the
   * implementation passes 0 for _localFieldCount because it observes no fields.
   */
  public CloudGameActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout btnLayout, CloudGameStateInfoView cloudGameStateInfoView,
      CloudActivityDrawerContent drawerWineSlider, ShapeImageView ivBg,
      FocusableFrameLayout layoutDrawer, TYMovingGameView movingGameView,
      TYMovingHandleView movingHandleView, InterceptFocusEventConstraintLayout rootView,
      ShapeFrameLayout topHintView, TextView tvTopMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLayout = btnLayout;
    this.cloudGameStateInfoView = cloudGameStateInfoView;
    this.drawerWineSlider = drawerWineSlider;
    this.ivBg = ivBg;
    this.layoutDrawer = layoutDrawer;
    this.movingGameView = movingGameView;
    this.movingHandleView = movingHandleView;
    this.rootView = rootView;
    this.topHintView = topHintView;
    this.tvTopMessage = tvTopMessage;
  }

  /**
   * Declared abstract so the subclass decides what setting the model does beyond storing it.
   */
  public abstract void setVm(@Nullable LauncherCloudGameViewModel vm);

  @Nullable
  public LauncherCloudGameViewModel getVm() {
    return mVm;
  }

  @NonNull
  public static CloudGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The inflated view is attached to root only when attachToRoot is true, and the generic result
    // is cast to this type.
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_game_activity, root, attachToRoot, component);
  }

  @NonNull
  public static CloudGameActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudGameActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_game_activity, null, false, component);
  }

  public static CloudGameActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudGameActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base type that bind returns; the layout id selects which binding is
    // built for view.
    return (CloudGameActivityBinding)bind(component, view, R.layout.cloud_game_activity);
  }
}
