/*
 * Abstract binding for the cloud_fragment_setting layout. It exposes eight views as final fields:
 * two RecyclerViews, a NestedScrollView, a ConstraintLayout, two TextViews, a ShapeView and a
 * PicOrTextFocusSelectLinearLayout. Instances come from the static inflate and bind factories. The
 * overloads without a component pass DataBindingUtil's default component on to deprecated
 * overloads, which call ViewDataBinding.inflateInternal or bind with the layout id. A subclass
 * finds the views and passes them to the constructor in declaration order.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.shape.view.ShapeView;
import com.xj.cloud.R;
import com.xj.common.view.PicOrTextFocusSelectLinearLayout;

public abstract class CloudFragmentSettingBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout gameModeLayout;

  @NonNull
  public final PicOrTextFocusSelectLinearLayout picLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView secondRv;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ShapeView viewBg;

  /**
   * Every field is final and set only here, so the view references cannot change for the life of
   * the binding; the implementation passes 0 for _localFieldCount because it observes nothing.
   */
  public CloudFragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout gameModeLayout, PicOrTextFocusSelectLinearLayout picLayout,
      RecyclerView recyclerView, NestedScrollView scrollView, RecyclerView secondRv,
      TextView tvDesc, TextView tvTitle, ShapeView viewBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gameModeLayout = gameModeLayout;
    this.picLayout = picLayout;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.secondRv = secondRv;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
    this.viewBg = viewBg;
  }

  @NonNull
  public static CloudFragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudFragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates cloud_fragment_setting under root and attaches it only when
    // attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static CloudFragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudFragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_fragment_setting, null, false, component);
  }

  public static CloudFragmentSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudFragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the cast narrows it; the layout id picks
    // which binding is built for view.
    return (CloudFragmentSettingBinding)bind(component, view, R.layout.cloud_fragment_setting);
  }
}
