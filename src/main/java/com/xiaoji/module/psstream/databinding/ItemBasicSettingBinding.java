/*
 * Declares the abstract binding for item_basic_setting, which holds five final views that the
 * protected constructor sets once. Every inflate overload ends in the four-argument form, which
 * inflates R.layout.item_basic_setting through inflateInternal and casts the result. Every bind
 * overload ends in the two-argument form, which builds the binding for a view that is already
 * inflated. The overloads that take no component pass DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_basic_setting. The layout declares no bindable variables.
 */
public abstract class ItemBasicSettingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView descTv;

  @NonNull
  public final android.widget.ImageView ivSwitch;

  /**
   * ItemBasicSettingBindingImpl fills this field from slot 0, the root of the inflated tree.
   */
  @NonNull
  public final android.widget.FrameLayout layout;

  /**
   * Holds the view with id layout_2; ItemBasicSettingBindingImpl maps it to slot 1.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeConstraintLayout layout2;

  @NonNull
  public final android.widget.TextView titleTv;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks;
   * ItemBasicSettingBindingImpl passes 0. The view arguments arrive already cast, so a view of the
   * wrong type fails in the subclass before this constructor runs.
   */
  protected ItemBasicSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView descTv,
      android.widget.ImageView ivSwitch,
      android.widget.FrameLayout layout,
      com.hjq.shape.layout.ShapeConstraintLayout layout2,
      android.widget.TextView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descTv = descTv;
    this.ivSwitch = ivSwitch;
    this.layout = layout;
    this.layout2 = layout2;
    this.titleTv = titleTv;
  }

  @NonNull
  public static ItemBasicSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The root and attachToRoot arguments act as in LayoutInflater.inflate. When attachToRoot is
    // true, the view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemBasicSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast depends on the binding class that the data binding mapper registers for this layout
    // id.
    return (ItemBasicSettingBinding)inflateInternal(inflater, R.layout.item_basic_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemBasicSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from XML are not applied and the view is left
    // unattached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemBasicSettingBinding bind(@NonNull View view) {
    // view should be the root of an item_basic_setting inflation, because the layout id passed
    // below selects the binding class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemBasicSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemBasicSettingBinding)bind(component, view, R.layout.item_basic_setting);
  }
}
