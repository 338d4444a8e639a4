/*
 * Holds final typed references to three views of activity_ps_add_controller, an ImageView and two
 * ShapeFrameLayouts, each set once in the constructor, plus static factories that make a binding
 * from a LayoutInflater or an existing view. Each inflate and bind overload ends in a deprecated
 * component-taking form that passes R.layout.activity_ps_add_controller to ViewDataBinding and
 * casts the result.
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
 * Typed views of activity_ps_add_controller. The layout declares no bindable variables.
 */
public abstract class ActivityPsAddControllerBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnRollback;

  @NonNull
  public final com.hjq.shape.layout.ShapeFrameLayout layoutPs4;

  @NonNull
  public final com.hjq.shape.layout.ShapeFrameLayout layoutPs5;

  /**
   * The subclass supplies 0 for _localFieldCount, since this layout binds nothing observable;
   * views come in field-name order.
   */
  protected ActivityPsAddControllerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnRollback,
      com.hjq.shape.layout.ShapeFrameLayout layoutPs4,
      com.hjq.shape.layout.ShapeFrameLayout layoutPs5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRollback = btnRollback;
    this.layoutPs4 = layoutPs4;
    this.layoutPs5 = layoutPs5;
  }

  @NonNull
  public static ActivityPsAddControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPsAddControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, which the cast narrows to this
    // type.
    return (ActivityPsAddControllerBinding)inflateInternal(inflater, R.layout.activity_ps_add_controller, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPsAddControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with attachToRoot false returns an unattached tree for the caller to
    // place.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPsAddControllerBinding bind(@NonNull View view) {
    // Uses DataBindingUtil's default component, null unless one was set app-wide.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPsAddControllerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityPsAddControllerBinding)bind(component, view, R.layout.activity_ps_add_controller);
  }
}
