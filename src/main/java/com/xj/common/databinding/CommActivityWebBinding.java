/*
 * Gives typed access to the web page layout's loading image, loading frame and WebView, built
 * either over an existing view (bind) or by inflating the layout (inflate). Both routes end in the
 * ViewDataBinding base, tied to comm_activity_web.
 */
package com.xj.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.xj.common.R;

/**
 * Typed view holder for comm_activity_web. The concrete subclass fills these fields from the
 * inflated views, and the layout declares no bindable variables.
 */
public abstract class CommActivityWebBinding extends ViewDataBinding {
  @NonNull
  public final ImageView loadingIv;

  @NonNull
  public final FrameLayout loadingView;

  @NonNull
  public final WebView webView;

  /**
   * The fields are final and set only here, so each keeps referring to the view it was built with.
   */
  public CommActivityWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView loadingIv, FrameLayout loadingView, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingIv = loadingIv;
    this.loadingView = loadingView;
    this.webView = webView;
  }

  /**
   * The one-argument forms pass DataBindingUtil's default component to the two-argument forms
   * below.
   */
  public static CommActivityWebBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CommActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommActivityWebBinding bind(@NonNull View view, @Nullable Object component) {
    // The base resolves the binding for comm_activity_web; the cast narrows it to this type.
    return (CommActivityWebBinding)bind(component, view, R.layout.comm_activity_web);
  }

  @Deprecated
  @NonNull
  public static CommActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (CommActivityWebBinding)inflateInternal(inflater, R.layout.comm_activity_web, root, attachToRoot, component);
  }
}
