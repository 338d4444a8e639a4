/*
 * View binding for a row layout whose root is itself a SidebarClickItemView, so root and
 * itemKeyMapping are the same object. Both inflate overloads inflate without attaching and add the
 * view to the parent only when asked. bind casts the given view and throws on null.
 */
package com.xj.winemu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.xj.winemu.R;
import com.xj.winemu.view.SidebarClickItemView;

/**
 * Holds the views of winemu_sidebar_controls_mapping_item: the root is the row itself.
 */
public final class WinemuSidebarControlsMappingItemBinding implements ViewBinding {
  @NonNull
  private final SidebarClickItemView rootView;

  @NonNull
  public final SidebarClickItemView itemKeyMapping;

  private WinemuSidebarControlsMappingItemBinding(@NonNull SidebarClickItemView rootView,
      @NonNull SidebarClickItemView itemKeyMapping) {
    this.rootView = rootView;
    this.itemKeyMapping = itemKeyMapping;
  }

  @Override
  @NonNull
  public SidebarClickItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static WinemuSidebarControlsMappingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WinemuSidebarControlsMappingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the row itself. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.winemu_sidebar_controls_mapping_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WinemuSidebarControlsMappingItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the layout's root is any other view type.
    SidebarClickItemView itemKeyMapping = (SidebarClickItemView) rootView;
    return new WinemuSidebarControlsMappingItemBinding(itemKeyMapping, itemKeyMapping);
  }
}
