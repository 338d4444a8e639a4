/*
 * Declares the abstract binding for item_stream_setting, with seven final views that the protected
 * constructor assigns once: an EditText, two shape layouts, an ImageView and three TextViews. None
 * of the seven is the root, which getRoot() returns instead. The four-argument inflate casts what
 * inflateInternal returns for R.layout.item_stream_setting, the two-argument bind wraps an
 * existing view, and the remaining overloads pass DataBindingUtil.getDefaultComponent().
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
 * Typed views of item_stream_setting. The layout declares no bindable variables.
 */
public abstract class ItemStreamSettingBinding extends ViewDataBinding {
  /**
   * ItemStreamSettingBindingImpl fills this field from slot 6. It is the only editable view in the
   * binding.
   */
  @NonNull
  public final android.widget.EditText bitrateInputEt;

  /**
   * ItemStreamSettingBindingImpl fills this field from slot 5.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeFrameLayout bitrateInputFl;

  @NonNull
  public final android.widget.ImageView ivArrow;

  /**
   * ItemStreamSettingBindingImpl fills this field from slot 1, the view whose id is layout2.
   */
  @NonNull
  public final com.hjq.shape.layout.ShapeConstraintLayout layout2;

  /**
   * titleTv, tvUnit and tvValue are all TextViews, so a mix-up among them fails no cast. Only the
   * slot order in ItemStreamSettingBindingImpl keeps each on its own view.
   */
  @NonNull
  public final android.widget.TextView titleTv;

  @NonNull
  public final android.widget.TextView tvUnit;

  @NonNull
  public final android.widget.TextView tvValue;

  /**
   * ItemStreamSettingBindingImpl passes 0 for _localFieldCount, so no observable fields are
   * tracked.
   */
  protected ItemStreamSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.EditText bitrateInputEt,
      com.hjq.shape.layout.ShapeFrameLayout bitrateInputFl,
      android.widget.ImageView ivArrow,
      com.hjq.shape.layout.ShapeConstraintLayout layout2,
      android.widget.TextView titleTv,
      android.widget.TextView tvUnit,
      android.widget.TextView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bitrateInputEt = bitrateInputEt;
    this.bitrateInputFl = bitrateInputFl;
    this.ivArrow = ivArrow;
    this.layout2 = layout2;
    this.titleTv = titleTv;
    this.tvUnit = tvUnit;
    this.tvValue = tvValue;
  }

  @NonNull
  public static ItemStreamSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemStreamSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class mapped to item_stream_setting.
    return (ItemStreamSettingBinding)inflateInternal(inflater, R.layout.item_stream_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ItemStreamSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view stays detached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ItemStreamSettingBinding bind(@NonNull View view) {
    // view must be an item_stream_setting root, because the layout id below picks the class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemStreamSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemStreamSettingBinding)bind(component, view, R.layout.item_stream_setting);
  }
}
