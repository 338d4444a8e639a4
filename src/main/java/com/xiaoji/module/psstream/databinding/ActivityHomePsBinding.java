/*
 * Holds final typed references to the four views of activity_home_ps that the binding maps, each
 * set once in the constructor, plus static factories that make a binding from a LayoutInflater or
 * an existing view. All inflate and bind overloads end in the deprecated component-taking forms,
 * which pass R.layout.activity_home_ps to ViewDataBinding and cast the result to this type.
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
 * Typed views of activity_home_ps. The layout declares no bindable variables.
 */
public abstract class ActivityHomePsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnHelper;

  @NonNull
  public final android.widget.ImageView btnRefresh;

  @NonNull
  public final android.widget.ImageView btnSetting;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvMain;

  /**
   * Views arrive in field-name order; the subclass passes 0 for _localFieldCount because nothing
   * observable is bound.
   */
  protected ActivityHomePsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnHelper,
      android.widget.ImageView btnRefresh,
      android.widget.ImageView btnSetting,
      androidx.recyclerview.widget.RecyclerView rvMain) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHelper = btnHelper;
    this.btnRefresh = btnRefresh;
    this.btnSetting = btnSetting;
    this.rvMain = rvMain;
  }

  @NonNull
  public static ActivityHomePsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root still supplies layout params when attachToRoot is false; the component is the app-wide
    // default, null unless one was set through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomePsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (ActivityHomePsBinding)inflateInternal(inflater, R.layout.activity_home_ps, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomePsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater ignores the root element's layout_ attributes and nothing
    // is attached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityHomePsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomePsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityHomePsBinding)bind(component, view, R.layout.activity_home_ps);
  }
}
