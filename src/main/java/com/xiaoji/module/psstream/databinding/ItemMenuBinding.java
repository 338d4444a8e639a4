/*
 * Declares the abstract binding for item_menu, with two final views that the protected constructor
 * assigns once: the root ShapeConstraintLayout and a TextView. The inflate overloads end in the
 * four-argument form, which inflates R.layout.item_menu through inflateInternal and casts the
 * result. The bind overloads end in the two-argument form, which wraps an existing view. The
 * overloads without a component use DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_menu. The layout declares no bindable variables.
 */
public abstract class ItemMenuBinding extends ViewDataBinding {
  /**
   * ItemMenuBindingImpl fills this field from slot 0, the root.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeConstraintLayout item;

  /**
   * ItemMenuBindingImpl fills this field from slot 1, the view whose id is tvTitle.
   */
  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * ItemMenuBindingImpl passes 0 for _localFieldCount.
   */
  protected ItemMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.hjq.shape.layout.ShapeConstraintLayout item,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item = item;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot have the meaning they have in LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class that the mapper registers for item_menu.
    return (ItemMenuBinding)inflateInternal(inflater, R.layout.item_menu, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is returned
    // detached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemMenuBinding bind(@NonNull View view) {
    // view must be an item_menu root, because the layout id below selects the class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMenuBinding)bind(component, view, R.layout.item_menu);
  }
}
