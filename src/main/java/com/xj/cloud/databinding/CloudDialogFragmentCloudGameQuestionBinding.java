/*
 * Binding for the cloud game question dialog layout. It exposes no child views, only the root
 * through the base class. inflate builds the tree from cloud_dialog_fragment_cloud_game_question,
 * optionally under a parent, and bind wraps a tree that is already in place. The overloads without
 * a component pass DataBindingUtil.getDefaultComponent() to the deprecated ones.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.cloud.R;

public abstract class CloudDialogFragmentCloudGameQuestionBinding extends ViewDataBinding {
  /**
   * There are no view fields to fill, so the subclass passes only the component, the root and the
   * local field count.
   */
  public CloudDialogFragmentCloudGameQuestionBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static CloudDialogFragmentCloudGameQuestionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogFragmentCloudGameQuestionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Builds a detached tree with no parent container.
    return ViewDataBinding.<CloudDialogFragmentCloudGameQuestionBinding>inflateInternal(inflater, R.layout.cloud_dialog_fragment_cloud_game_question, null, false, component);
  }

  @NonNull
  public static CloudDialogFragmentCloudGameQuestionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudDialogFragmentCloudGameQuestionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // When attachToRoot is true the tree becomes a child of root; when it is false, root only
    // provides layout params.
    return ViewDataBinding.<CloudDialogFragmentCloudGameQuestionBinding>inflateInternal(inflater, R.layout.cloud_dialog_fragment_cloud_game_question, root, attachToRoot, component);
  }

  /**
   * For a view tree that was already inflated from this layout.
   */
  public static CloudDialogFragmentCloudGameQuestionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on unchanged. The non-deprecated overload supplies it from
   * DataBindingUtil.getDefaultComponent().
   */
  @Deprecated
  public static CloudDialogFragmentCloudGameQuestionBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CloudDialogFragmentCloudGameQuestionBinding)bind(component, view, R.layout.cloud_dialog_fragment_cloud_game_question);
  }
}
