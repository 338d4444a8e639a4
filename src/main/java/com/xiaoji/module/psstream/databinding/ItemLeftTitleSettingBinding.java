/*
 * Declares the abstract binding for item_left_title_setting, with four final views that the
 * protected constructor assigns once. The inflate overloads end in the four-argument form, which
 * calls inflateInternal with R.layout.item_left_title_setting and casts the result. The bind
 * overloads end in the two-argument form, which wraps a view that already exists. The overloads
 * that take no component use DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_left_title_setting. The layout declares no bindable variables.
 */
public abstract class ItemLeftTitleSettingBinding extends ViewDataBinding {
  /**
   * ItemLeftTitleSettingBindingImpl fills this field from slot 0, the root FrameLayout.
   */
  @NonNull
  public final android.widget.FrameLayout layout;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * viewBg and viewSelect are both plain View references. In ItemLeftTitleSettingBindingImpl they
   * come from slots 1 and 2, so swapping their ids in the layout would swap these fields.
   */
  @NonNull
  public final android.view.View viewBg;

  @NonNull
  public final android.view.View viewSelect;

  /**
   * ItemLeftTitleSettingBindingImpl passes 0 for _localFieldCount because no observable fields are
   * tracked.
   */
  protected ItemLeftTitleSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.FrameLayout layout,
      android.widget.TextView tvTitle,
      android.view.View viewBg,
      android.view.View viewSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layout = layout;
    this.tvTitle = tvTitle;
    this.viewBg = viewBg;
    this.viewSelect = viewSelect;
  }

  @NonNull
  public static ItemLeftTitleSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater.inflate. Passing a parent with attachToRoot
    // false applies its layout params without adding the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemLeftTitleSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class that the mapper registers for this layout id.
    return (ItemLeftTitleSettingBinding)inflateInternal(inflater, R.layout.item_left_title_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemLeftTitleSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view stays detached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemLeftTitleSettingBinding bind(@NonNull View view) {
    // view must come from item_left_title_setting, because the layout id below picks the binding
    // class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLeftTitleSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemLeftTitleSettingBinding)bind(component, view, R.layout.item_left_title_setting);
  }
}
