/*
 * Holds final typed references to the thirteen views of activity_ps_nickname_psn_register that the
 * binding maps, among them an EditText, a WebView and the loadingView frame and loadingIv image,
 * each set once in the constructor, plus static factories from a LayoutInflater or an existing
 * view. Each inflate and bind overload ends in a deprecated component-taking form that passes
 * R.layout.activity_ps_nickname_psn_register to ViewDataBinding and casts the result to this type.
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
 * Typed views of activity_ps_nickname_psn_register. The layout declares no bindable variables.
 */
public abstract class ActivityPsNicknamePsnRegisterBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView btnHelper;

  @NonNull
  public final com.hjq.shape.view.ShapeTextView btnOK;

  @NonNull
  public final android.widget.FrameLayout btnOKLayout;

  @NonNull
  public final android.widget.ImageView btnRollback;

  @NonNull
  public final android.widget.EditText editNickname;

  @NonNull
  public final android.widget.ImageView ivSwitch;

  @NonNull
  public final android.widget.LinearLayout layoutNickname;

  @NonNull
  public final android.widget.FrameLayout layoutPsn;

  @NonNull
  public final android.widget.ImageView loadingIv;

  @NonNull
  public final android.widget.FrameLayout loadingView;

  @NonNull
  public final android.widget.TextView tvRegister;

  @NonNull
  public final android.widget.TextView tvSwitch;

  @NonNull
  public final android.webkit.WebView webView;

  /**
   * Thirteen views in field-name order; the subclass fills them from layout slots and passes 0 for
   * _localFieldCount since nothing observable is bound.
   */
  protected ActivityPsNicknamePsnRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView btnHelper,
      com.hjq.shape.view.ShapeTextView btnOK,
      android.widget.FrameLayout btnOKLayout,
      android.widget.ImageView btnRollback,
      android.widget.EditText editNickname,
      android.widget.ImageView ivSwitch,
      android.widget.LinearLayout layoutNickname,
      android.widget.FrameLayout layoutPsn,
      android.widget.ImageView loadingIv,
      android.widget.FrameLayout loadingView,
      android.widget.TextView tvRegister,
      android.widget.TextView tvSwitch,
      android.webkit.WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHelper = btnHelper;
    this.btnOK = btnOK;
    this.btnOKLayout = btnOKLayout;
    this.btnRollback = btnRollback;
    this.editNickname = editNickname;
    this.ivSwitch = ivSwitch;
    this.layoutNickname = layoutNickname;
    this.layoutPsn = layoutPsn;
    this.loadingIv = loadingIv;
    this.loadingView = loadingView;
    this.tvRegister = tvRegister;
    this.tvSwitch = tvSwitch;
    this.webView = webView;
  }

  @NonNull
  public static ActivityPsNicknamePsnRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The component is DataBindingUtil's default, null unless set app-wide; root only lends layout
    // params when attachToRoot is false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityPsNicknamePsnRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns its binding; the cast narrows it to this
    // class.
    return (ActivityPsNicknamePsnRegisterBinding)inflateInternal(inflater, R.layout.activity_ps_nickname_psn_register, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPsNicknamePsnRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent, no attach: the root element's layout_ attributes are ignored and the caller
    // places the returned root view.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPsNicknamePsnRegisterBinding bind(@NonNull View view) {
    // For a view already inflated from this layout, with the same default component as the inflate
    // overloads.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPsNicknamePsnRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id with the view so ViewDataBinding.bind resolves the binding for this
    // layout before the cast.
    return (ActivityPsNicknamePsnRegisterBinding)bind(component, view, R.layout.activity_ps_nickname_psn_register);
  }
}
