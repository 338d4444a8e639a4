/*
 * Binds the text item of a list dialog: a select tag image, a shape-styled relative layout and a
 * title text. inflate builds the tree from cloud_dialog_list_item_text, optionally under a parent,
 * and bind wraps a view that is already inflated. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated forms.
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

import com.hjq.shape.layout.ShapeRelativeLayout;
import com.xj.cloud.R;

public abstract class CloudDialogListItemTextBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivSelectTag;

  /**
   * In the concrete binding this is the root view itself, in slot 0, not a child.
   */
  @NonNull
  public final ShapeRelativeLayout layout_2;

  @NonNull
  public final TextView tvTitle;

  /**
   * The fields are set as passed and are never changed afterwards.
   */
  public CloudDialogListItemTextBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ivSelectTag, ShapeRelativeLayout layout_2, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivSelectTag = ivSelectTag;
    this.layout_2 = layout_2;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static CloudDialogListItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached and without a parent.
    return ViewDataBinding.<CloudDialogListItemTextBinding>inflateInternal(inflater, R.layout.cloud_dialog_list_item_text, null, false, component);
  }

  @NonNull
  public static CloudDialogListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogListItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout params; when it is true, the item is
    // also added to root.
    return ViewDataBinding.<CloudDialogListItemTextBinding>inflateInternal(inflater, R.layout.cloud_dialog_list_item_text, root, attachToRoot, component);
  }

  /**
   * Wraps a view that was already inflated from this layout.
   */
  public static CloudDialogListItemTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged. The non-deprecated overload supplies it from
   * DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static CloudDialogListItemTextBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudDialogListItemTextBinding)bind(component, view, R.layout.cloud_dialog_list_item_text);
  }
}
