/*
 * Holds the views of a QR-login dialog layout as final fields and offers static inflate and bind
 * entry points. Each entry point forwards to ViewDataBinding with the layout's id and
 * DataBindingUtil's default component, then casts the result. The layout id decides which class is
 * built, and that class's constructor passes the found views to the constructor here. The
 * three-argument inflate matches the static inflate(LayoutInflater, ViewGroup, boolean) that
 * VBViewHolder looks up by reflection.
 */
package com.xj.landscape.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.common.view.focus.InterceptFocusEventConstraintLayout;
import com.xj.common.view.focus.focus.view.FocusableLinearLayout;
import com.xj.landscape.launcher.R;

/**
 * Typed view holder for llauncher_dialog_qr_login. The concrete subclass fills these fields from
 * the inflated views, and the layout declares no bindable variables.
 */
public abstract class LlauncherDialogQrLoginBinding extends ViewDataBinding {
  /**
   * clRoot is the layout root. Like clTabs, it can hand focus keys to a listener before normal key
   * handling.
   */
  @NonNull
  public final InterceptFocusEventConstraintLayout clRoot;

  @NonNull
  public final InterceptFocusEventConstraintLayout clTabs;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivQrLoginQq;

  @NonNull
  public final ImageView ivQrLoginWechat;

  @NonNull
  public final ImageView ivQrWechat;

  @NonNull
  public final FocusableLinearLayout llQrLoginQq;

  @NonNull
  public final FocusableLinearLayout llQrLoginWechat;

  @NonNull
  public final TextView tvQrLoginQq;

  @NonNull
  public final TextView tvQrLoginWechat;

  /**
   * _localFieldCount is the number of observed fields and goes straight to ViewDataBinding. The
   * views arrive already found and are only stored here.
   */
  public LlauncherDialogQrLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      InterceptFocusEventConstraintLayout clRoot, InterceptFocusEventConstraintLayout clTabs,
      ImageView ivClose, ImageView ivQrLoginQq, ImageView ivQrLoginWechat, ImageView ivQrWechat,
      FocusableLinearLayout llQrLoginQq, FocusableLinearLayout llQrLoginWechat,
      TextView tvQrLoginQq, TextView tvQrLoginWechat) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.clTabs = clTabs;
    this.ivClose = ivClose;
    this.ivQrLoginQq = ivQrLoginQq;
    this.ivQrLoginWechat = ivQrLoginWechat;
    this.ivQrWechat = ivQrWechat;
    this.llQrLoginQq = llQrLoginQq;
    this.llQrLoginWechat = llQrLoginWechat;
    this.tvQrLoginQq = tvQrLoginQq;
    this.tvQrLoginWechat = tvQrLoginWechat;
  }

  public static LlauncherDialogQrLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot false, root only supplies layout params, and the caller adds the view
   * itself.
   */
  @NonNull
  public static LlauncherDialogQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LlauncherDialogQrLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // bind expects a view already inflated from this layout, and the cast relies on that layout id
    // yielding a subclass of this class.
    return (LlauncherDialogQrLoginBinding)bind(component, view, R.layout.llauncher_dialog_qr_login);
  }

  @Deprecated
  @NonNull
  public static LlauncherDialogQrLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LlauncherDialogQrLoginBinding)inflateInternal(inflater, R.layout.llauncher_dialog_qr_login, root, attachToRoot, component);
  }
}
