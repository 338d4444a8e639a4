/*
 * Declares the abstract binding for item_main_ps_add, whose only typed view is the root
 * ShapeConstraintLayout. The protected constructor assigns it once. Every inflate overload reaches
 * the four-argument form, which inflates R.layout.item_main_ps_add through inflateInternal, and
 * every bind overload reaches the two-argument form, which wraps an existing view. The overloads
 * without a component use DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_main_ps_add. The layout declares no bindable variables.
 */
public abstract class ItemMainPsAddBinding extends ViewDataBinding {
  /**
   * ItemMainPsAddBindingImpl fills this field from slot 0, so it is the root of the layout.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeConstraintLayout item;

  /**
   * ItemMainPsAddBindingImpl passes 0 for _localFieldCount.
   */
  protected ItemMainPsAddBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.hjq.shape.layout.ShapeConstraintLayout item) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item = item;
  }

  @NonNull
  public static ItemMainPsAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot have their LayoutInflater.inflate meaning.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMainPsAddBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class mapped to item_main_ps_add.
    return (ItemMainPsAddBinding)inflateInternal(inflater, R.layout.item_main_ps_add, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMainPsAddBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is returned
    // detached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemMainPsAddBinding bind(@NonNull View view) {
    // view must be an item_main_ps_add root, because the layout id below picks the class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMainPsAddBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMainPsAddBinding)bind(component, view, R.layout.item_main_ps_add);
  }
}
