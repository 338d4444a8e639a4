/*
 * Declares the abstract binding for item_main_ps, with six final views that the protected
 * constructor sets once: the root FocusableConstraintLayout, an ImageView and four TextViews. The
 * four-argument inflate casts what inflateInternal returns for R.layout.item_main_ps, and the
 * other inflate overloads delegate to it. The two-argument bind wraps a view that already exists.
 * The overloads that omit the component use DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_main_ps. The layout declares no bindable variables.
 */
public abstract class ItemMainPsBinding extends ViewDataBinding {
  /**
   * ItemMainPsBindingImpl fills this field from slot 0, the root.
   */
  @NonNull
  public final com.xj.common.view.focus.focus.view.FocusableConstraintLayout item;

  @NonNull
  public final android.widget.ImageView ivState;

  /**
   * tvAddress, tvId, tvState and tvTitle are all TextViews, so a swap between them fails no cast.
   * Only the slot order in ItemMainPsBindingImpl keeps each field on its own view.
   */
  @NonNull
  public final android.widget.TextView tvAddress;

  @NonNull
  public final android.widget.TextView tvId;

  @NonNull
  public final android.widget.TextView tvState;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * ItemMainPsBindingImpl passes 0 for _localFieldCount because no observable fields are tracked.
   */
  protected ItemMainPsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.xj.common.view.focus.focus.view.FocusableConstraintLayout item,
      android.widget.ImageView ivState,
      android.widget.TextView tvAddress,
      android.widget.TextView tvId,
      android.widget.TextView tvState,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item = item;
    this.ivState = ivState;
    this.tvAddress = tvAddress;
    this.tvId = tvId;
    this.tvState = tvState;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemMainPsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater.inflate. A parent with attachToRoot false
    // supplies layout params without attaching the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMainPsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class registered for item_main_ps.
    return (ItemMainPsBinding)inflateInternal(inflater, R.layout.item_main_ps, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMainPsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is left
    // unattached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemMainPsBinding bind(@NonNull View view) {
    // view must be the root of an item_main_ps inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMainPsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMainPsBinding)bind(component, view, R.layout.item_main_ps);
  }
}
