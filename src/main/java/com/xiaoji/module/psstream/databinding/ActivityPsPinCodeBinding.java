/*
 * Holds final typed references to seven views of activity_ps_pin_code, among them the editPin
 * EditText and the btnOK ShapeTextView, each set once in the constructor, plus static factories
 * from a LayoutInflater or an existing view. Each inflate and bind overload ends in a deprecated
 * component-taking form that passes R.layout.activity_ps_pin_code to ViewDataBinding and casts the
 * result to this type.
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
 * Typed views of activity_ps_pin_code. The layout declares no bindable variables.
 */
public abstract class ActivityPsPinCodeBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnHelper;

  @NonNull
  public final com.hjq.shape.view.ShapeTextView btnOK;

  @NonNull
  public final android.widget.FrameLayout btnOKLayout;

  @NonNull
  public final android.widget.ImageView btnRollback;

  @NonNull
  public final android.widget.EditText editPin;

  @NonNull
  public final android.widget.TextView tvRegister;

  @NonNull
  public final android.widget.TextView tvSelectType;

  /**
   * Takes the seven views in field-name order and forwards _localFieldCount to ViewDataBinding.
   */
  protected ActivityPsPinCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnHelper,
      com.hjq.shape.view.ShapeTextView btnOK,
      android.widget.FrameLayout btnOKLayout,
      android.widget.ImageView btnRollback,
      android.widget.EditText editPin,
      android.widget.TextView tvRegister,
      android.widget.TextView tvSelectType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHelper = btnHelper;
    this.btnOK = btnOK;
    this.btnOKLayout = btnOKLayout;
    this.btnRollback = btnRollback;
    this.editPin = editPin;
    this.tvRegister = tvRegister;
    this.tvSelectType = tvSelectType;
  }

  @NonNull
  public static ActivityPsPinCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root lends layout params even when attachToRoot is false; the component is DataBindingUtil's
    // default, null unless set app-wide.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPsPinCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ActivityPsPinCodeBinding)inflateInternal(inflater, R.layout.activity_ps_pin_code, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPsPinCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent, no attach: the root element's layout_ attributes are ignored and the caller
    // places the returned root view.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPsPinCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPsPinCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id travels with the view so ViewDataBinding.bind resolves the binding for this
    // layout before the cast.
    return (ActivityPsPinCodeBinding)bind(component, view, R.layout.activity_ps_pin_code);
  }
}
