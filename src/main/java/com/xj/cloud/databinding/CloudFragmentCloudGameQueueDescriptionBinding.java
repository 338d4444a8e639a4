/*
 * Abstract binding for the cloud_fragment_cloud_game_queue_description layout: it exposes three
 * ShapeViews and three TextViews as final fields and offers static ways to obtain an instance.
 * Each factory without a component argument passes DataBindingUtil's default component to its
 * deprecated overload. That overload either inflates the layout through
 * ViewDataBinding.inflateInternal or, for bind, wraps a view tree that is already inflated. A
 * subclass resolves the views and hands them to the constructor.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.hjq.shape.view.ShapeView;
import com.xj.cloud.R;

public abstract class CloudFragmentCloudGameQueueDescriptionBinding extends ViewDataBinding {
  @NonNull
  public final ShapeView ivBusy;

  @NonNull
  public final ShapeView ivFree;

  @NonNull
  public final ShapeView svCalendarBg;

  @NonNull
  public final TextView tvBusy;

  @NonNull
  public final TextView tvFree;

  @NonNull
  public final TextView tvTitle;

  /**
   * Fields are assigned only here; _localFieldCount is how many observable fields the subclass
   * tracks, and its implementation passes 0.
   */
  public CloudFragmentCloudGameQueueDescriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ShapeView ivBusy, ShapeView ivFree, ShapeView svCalendarBg,
      TextView tvBusy, TextView tvFree, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBusy = ivBusy;
    this.ivFree = ivFree;
    this.svCalendarBg = svCalendarBg;
    this.tvBusy = tvBusy;
    this.tvFree = tvFree;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static CloudFragmentCloudGameQueueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudFragmentCloudGameQueueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; either way the result is cast to
    // this type through the generic return.
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_fragment_cloud_game_queue_description, root, attachToRoot, component);
  }

  @NonNull
  public static CloudFragmentCloudGameQueueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudFragmentCloudGameQueueDescriptionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the layout's root comes back detached and its XML layout parameters
    // are not resolved against a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.cloud_fragment_cloud_game_queue_description, null, false, component);
  }

  public static CloudFragmentCloudGameQueueDescriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudFragmentCloudGameQueueDescriptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the cast narrows it; the layout id tells bind
    // which binding to build for view.
    return (CloudFragmentCloudGameQueueDescriptionBinding)bind(component, view, R.layout.cloud_fragment_cloud_game_queue_description);
  }
}
