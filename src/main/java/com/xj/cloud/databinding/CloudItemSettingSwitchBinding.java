/*
 * Base binding for the cloud_item_setting_switch layout, which pairs a TextView title with a
 * CommFocusSwitchBtn and a ShapeFrameLayout. The three view references are public final fields
 * that are set once in the constructor. Every static bind and inflate factory resolves against
 * R.layout.cloud_item_setting_switch. Each overload without a component argument supplies
 * DataBindingUtil.getDefaultComponent() and delegates to a @Deprecated overload, which casts what
 * ViewDataBinding's bind or inflateInternal returns.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeFrameLayout;
import com.xj.cloud.R;
import com.xj.common.view.CommFocusSwitchBtn;

public abstract class CloudItemSettingSwitchBinding extends ViewDataBinding {
  @NonNull
  public final ShapeFrameLayout layout_2;

  @NonNull
  public final CommFocusSwitchBtn switchBtn;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the views handed in by a subclass; CloudItemSettingSwitchBindingImpl passes 0 for
   * _localFieldCount, so no observable fields are tracked.
   */
  public CloudItemSettingSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeFrameLayout layout_2, CommFocusSwitchBtn switchBtn, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout_2 = layout_2;
    this.switchBtn = switchBtn;
    this.tvTitle = tvTitle;
  }

  public static CloudItemSettingSwitchBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudItemSettingSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null the inflated tree is added to root; otherwise
    // root, if given, only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudItemSettingSwitchBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudItemSettingSwitchBinding)bind(component, view, R.layout.cloud_item_setting_switch);
  }

  @Deprecated
  @NonNull
  public static CloudItemSettingSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CloudItemSettingSwitchBinding)inflateInternal(inflater, R.layout.cloud_item_setting_switch, root, attachToRoot, component);
  }

  @NonNull
  public static CloudItemSettingSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CloudItemSettingSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the returned root has no parent and gets no parent layout
    // params until it is added somewhere.
    return (CloudItemSettingSwitchBinding)inflateInternal(inflater, R.layout.cloud_item_setting_switch, null, false, component);
  }
}
