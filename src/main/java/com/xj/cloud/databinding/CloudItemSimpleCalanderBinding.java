/*
 * View binding for the cloud_item_simple_calander layout, a LinearLayout holding a TextView for
 * the day and a ShapeView named svDayState. inflate builds the view tree and passes its root to
 * bind, which looks up both children by id and wraps them in a new instance. The object only keeps
 * references and sets no values on the views.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.view.ShapeView;
import com.xj.cloud.R;

public final class CloudItemSimpleCalanderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeView svDayState;

  @NonNull
  public final TextView tvDay;

  private CloudItemSimpleCalanderBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeView svDayState, @NonNull TextView tvDay) {
    this.rootView = rootView;
    this.svDayState = svDayState;
    this.tvDay = tvDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudItemSimpleCalanderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudItemSimpleCalanderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent but never attaches here, so the parent only supplies layout
    // params; when attachToParent is true the root is added explicitly, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.cloud_item_simple_calander, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudItemSimpleCalanderBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.svDayState;
      ShapeView svDayState = (ShapeView) ViewBindings.findChildViewById(rootView, id);
      if (svDayState == null) {
        break missingId;
      }

      id = R.id.tvDay;
      TextView tvDay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDay == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CloudItemSimpleCalanderBinding((LinearLayout) rootView, svDayState, tvDay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The lookup order decides which id is reported: if both views are absent, svDayState is
    // named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
