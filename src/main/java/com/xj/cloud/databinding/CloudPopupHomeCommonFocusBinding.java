/*
 * Base binding for the cloud_popup_home_common_focus layout, exposing seven views as public final
 * fields: a close ImageView, title and description TextViews, and a ShapeLinearLayout and
 * ShapeTextView each for confirm and cancel. The constructor stores each view once. Every static
 * bind and inflate factory targets R.layout.cloud_popup_home_common_focus. Each overload without a
 * component argument passes DataBindingUtil.getDefaultComponent() to a @Deprecated overload, which
 * casts what ViewDataBinding's bind or inflateInternal returns.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeTextView;
import com.xj.cloud.R;

public abstract class CloudPopupHomeCommonFocusBinding extends ViewDataBinding {
  @NonNull
  public final ShapeLinearLayout cancelLayout;

  @NonNull
  public final ShapeTextView cancelTv;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final ShapeLinearLayout confirmLayout;

  @NonNull
  public final ShapeTextView confirmTv;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final TextView titleTv;

  /**
   * Parameters arrive in alphabetical field order, not layout order;
   * CloudPopupHomeCommonFocusBindingImpl passes 0 for _localFieldCount and the views cast from its
   * mapped array.
   */
  public CloudPopupHomeCommonFocusBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ShapeLinearLayout cancelLayout, ShapeTextView cancelTv,
      ImageView closeIv, ShapeLinearLayout confirmLayout, ShapeTextView confirmTv,
      TextView descTv, TextView titleTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelLayout = cancelLayout;
    this.cancelTv = cancelTv;
    this.closeIv = closeIv;
    this.confirmLayout = confirmLayout;
    this.confirmTv = confirmTv;
    this.descTv = descTv;
    this.titleTv = titleTv;
  }

  public static CloudPopupHomeCommonFocusBinding bind(@NonNull View view) {
    // Binds an already-inflated view tree rather than creating one, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudPopupHomeCommonFocusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true and root is non-null the tree is added to root; otherwise root, if
    // given, only supplies layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudPopupHomeCommonFocusBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudPopupHomeCommonFocusBinding)bind(component, view, R.layout.cloud_popup_home_common_focus);
  }

  @Deprecated
  @NonNull
  public static CloudPopupHomeCommonFocusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CloudPopupHomeCommonFocusBinding)inflateInternal(inflater, R.layout.cloud_popup_home_common_focus, root, attachToRoot, component);
  }

  @NonNull
  public static CloudPopupHomeCommonFocusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CloudPopupHomeCommonFocusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as inflating with a null root and no attach, so the returned view has no parent and no
    // parent layout params.
    return (CloudPopupHomeCommonFocusBinding)inflateInternal(inflater, R.layout.cloud_popup_home_common_focus, null, false, component);
  }
}
