/*
 * Declares the abstract binding for layout_view_setting_text_select, with seven final views that
 * the protected constructor assigns once: two ShapeViews, two ImageViews, a FrameLayout and two
 * TextViews. Every inflate overload reaches the four-argument form, which inflates
 * R.layout.layout_view_setting_text_select through inflateInternal and casts the result. Every
 * bind overload reaches the two-argument form, which builds the binding for a view that already
 * exists. The overloads that omit the component use DataBindingUtil.getDefaultComponent().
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
 * Typed views of layout_view_setting_text_select. The layout declares no bindable variables.
 */
public abstract class LayoutViewSettingTextSelectBinding extends ViewDataBinding {
  /**
   * bgView and viewBg are separate fields of the same type, set from separate constructor
   * arguments. A subclass that swaps those arguments would fail no cast.
   */
  @NonNull
  public final com.hjq.shape.view.ShapeView bgView;

  /**
   * ivArrowLeft and ivArrowRight share the type ImageView, so only the argument order passed to
   * the constructor tells them apart.
   */
  @NonNull
  public final android.widget.ImageView ivArrowLeft;

  @NonNull
  public final android.widget.ImageView ivArrowRight;

  /**
   * The field name keeps its underscore, unlike the camel-case names of the other views.
   */
  @NonNull
  public final android.widget.FrameLayout layout_2;

  /**
   * tvSelect and tvTitle are both TextViews and depend on argument order in the same way.
   */
  @NonNull
  public final android.widget.TextView tvSelect;

  @NonNull
  public final android.widget.TextView tvTitle;

  @NonNull
  public final com.hjq.shape.view.ShapeView viewBg;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks. The seven view
   * arguments are stored in the order listed.
   */
  protected LayoutViewSettingTextSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.hjq.shape.view.ShapeView bgView,
      android.widget.ImageView ivArrowLeft,
      android.widget.ImageView ivArrowRight,
      android.widget.FrameLayout layout_2,
      android.widget.TextView tvSelect,
      android.widget.TextView tvTitle,
      com.hjq.shape.view.ShapeView viewBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgView = bgView;
    this.ivArrowLeft = ivArrowLeft;
    this.ivArrowRight = ivArrowRight;
    this.layout_2 = layout_2;
    this.tvSelect = tvSelect;
    this.tvTitle = tvTitle;
    this.viewBg = viewBg;
  }

  @NonNull
  public static LayoutViewSettingTextSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root and attachToRoot follow LayoutInflater.inflate. When attachToRoot is true, the inflated
    // view is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutViewSettingTextSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The cast relies on the binding class that the mapper registers for
    // layout_view_setting_text_select.
    return (LayoutViewSettingTextSelectBinding)inflateInternal(inflater, R.layout.layout_view_setting_text_select, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutViewSettingTextSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is returned
    // detached.
    return inflate(inflater, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutViewSettingTextSelectBinding bind(@NonNull View view) {
    // view must be the root of a layout_view_setting_text_select inflation, because the layout id
    // below selects the binding class.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutViewSettingTextSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the binding mapper choose the matching class for view.
    return (LayoutViewSettingTextSelectBinding)bind(component, view, R.layout.layout_view_setting_text_select);
  }
}
