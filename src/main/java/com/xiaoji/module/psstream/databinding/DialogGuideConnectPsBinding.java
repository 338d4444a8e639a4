/*
 * Gives callers typed handles to the views of dialog_guide_connect_ps: a banner pager with its
 * indicator, left and right arrows, a back icon and the root container that holds them. Instances
 * come from the static inflate overloads, which inflate the layout id through inflateInternal, or
 * from the bind overloads, which wrap a view already inflated from that layout. The shorter forms
 * substitute DataBindingUtil's default component.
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
 * Typed views of dialog_guide_connect_ps. The layout declares no bindable variables.
 */
public abstract class DialogGuideConnectPsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView backIv;

  @NonNull
  public final com.zhpan.bannerview.BannerViewPager bannerView;

  /**
   * In DialogGuideConnectPsBindingImpl this is the root view itself, taken from slot 0 rather than
   * found by id.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeConstraintLayout commonFocusCl;

  @NonNull
  public final com.zhpan.indicator.IndicatorView indicator;

  @NonNull
  public final android.widget.FrameLayout indicatorLayout;

  @NonNull
  public final android.widget.ImageView leftIv;

  @NonNull
  public final android.widget.ImageView rightIv;

  /**
   * Each argument is stored unchanged in its final field, and none is checked for null here.
   */
  protected DialogGuideConnectPsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView backIv,
      com.zhpan.bannerview.BannerViewPager bannerView,
      com.hjq.shape.layout.ShapeConstraintLayout commonFocusCl,
      com.zhpan.indicator.IndicatorView indicator,
      android.widget.FrameLayout indicatorLayout,
      android.widget.ImageView leftIv,
      android.widget.ImageView rightIv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIv = backIv;
    this.bannerView = bannerView;
    this.commonFocusCl = commonFocusCl;
    this.indicator = indicator;
    this.indicatorLayout = indicatorLayout;
    this.leftIv = leftIv;
    this.rightIv = rightIv;
  }

  @NonNull
  public static DialogGuideConnectPsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogGuideConnectPsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding produced for dialog_guide_connect_ps being of this type.
    return (DialogGuideConnectPsBinding)inflateInternal(inflater, R.layout.dialog_guide_connect_ps, root, attachToRoot, component);
  }

  @NonNull
  public static DialogGuideConnectPsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static DialogGuideConnectPsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogGuideConnectPsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from dialog_guide_connect_ps, because the layout id is what selects the
    // binding type.
    return (DialogGuideConnectPsBinding)bind(component, view, R.layout.dialog_guide_connect_ps);
  }
}
