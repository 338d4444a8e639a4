/*
 * Holds final typed references to six views of activity_ps_ip, among them the EditText editIP and
 * the ShapeTextView btnOK, each set once in the constructor, plus static factories from a
 * LayoutInflater or an existing view. Each inflate and bind overload ends in a deprecated
 * component-taking form that passes R.layout.activity_ps_ip to ViewDataBinding and casts the
 * result.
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
 * Typed views of activity_ps_ip. The layout declares no bindable variables.
 */
public abstract class ActivityPsIpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnHelper;

  @NonNull
  public final com.hjq.shape.view.ShapeTextView btnOK;

  @NonNull
  public final android.widget.FrameLayout btnOKLayout;

  @NonNull
  public final android.widget.ImageView btnRollback;

  @NonNull
  public final android.widget.EditText editIP;

  @NonNull
  public final android.widget.TextView tvRegister;

  /**
   * Parameters are in field-name order, which the subclass maps from layout slots; it passes 0 for
   * _localFieldCount because nothing observable is bound.
   */
  protected ActivityPsIpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnHelper,
      com.hjq.shape.view.ShapeTextView btnOK,
      android.widget.FrameLayout btnOKLayout,
      android.widget.ImageView btnRollback,
      android.widget.EditText editIP,
      android.widget.TextView tvRegister) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHelper = btnHelper;
    this.btnOK = btnOK;
    this.btnOKLayout = btnOKLayout;
    this.btnRollback = btnRollback;
    this.editIP = editIP;
    this.tvRegister = tvRegister;
  }

  @NonNull
  public static ActivityPsIpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // A non-null root supplies layout params for the layout's root element even when attachToRoot
    // is false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPsIpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ActivityPsIpBinding)inflateInternal(inflater, R.layout.activity_ps_ip, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPsIpBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the returned tree is unattached and its root element's layout_
    // attributes are ignored.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPsIpBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPsIpBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id goes with the view so ViewDataBinding.bind resolves the binding for this
    // layout before the cast.
    return (ActivityPsIpBinding)bind(component, view, R.layout.activity_ps_ip);
  }
}
