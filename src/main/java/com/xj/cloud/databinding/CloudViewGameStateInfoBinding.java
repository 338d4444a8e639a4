/*
 * Holds typed references to the thirteen views of the cloud_view_game_state_info layout, so
 * callers can reach them without their own lookups. inflate adds that layout's views straight into
 * a parent the caller supplies, then hands that parent to bind, so the parent itself becomes the
 * binding's root. bind resolves every child id under the root in a fixed order. It builds the
 * binding through the private constructor only once all thirteen are found; otherwise it throws,
 * naming the first id it could not find.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xj.cloud.R;
import com.xj.cloud.view.state.CloudLoadingProgressView;
import com.xj.common.view.GameHubLoadingView;
import com.xj.common.view.PolygonGlowView;

/**
 * Instances come only from bind through the private constructor, and every view field is final, so
 * a binding stays tied to the root it was built from.
 */
public final class CloudViewGameStateInfoBinding implements ViewBinding {
  /**
   * Through inflate this is the caller's parent, not a view created from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flQueueTimePlaceHolder;

  @NonNull
  public final GameHubLoadingView ghLoadingView;

  /**
   * A ConstraintLayout Group: setting its visibility changes every view it references together, so
   * this and groupLoading can switch whole sections of the layout at once.
   */
  @NonNull
  public final Group groupInQueue;

  @NonNull
  public final Group groupLoading;

  @NonNull
  public final ImageView ivShadowBg;

  @NonNull
  public final CloudLoadingProgressView pbLoading;

  @NonNull
  public final PolygonGlowView queueLoadingView;

  @NonNull
  public final TextView tvInQueuePosition;

  @NonNull
  public final TextView tvInQueuePositionEnd;

  @NonNull
  public final TextView tvInQueueTitle;

  @NonNull
  public final TextView tvQueueTitle;

  @NonNull
  public final TextView tvStatusNew;

  @NonNull
  public final TextView tvUserLimitTime;

  private CloudViewGameStateInfoBinding(@NonNull View rootView,
      @NonNull FrameLayout flQueueTimePlaceHolder, @NonNull GameHubLoadingView ghLoadingView,
      @NonNull Group groupInQueue, @NonNull Group groupLoading, @NonNull ImageView ivShadowBg,
      @NonNull CloudLoadingProgressView pbLoading, @NonNull PolygonGlowView queueLoadingView,
      @NonNull TextView tvInQueuePosition, @NonNull TextView tvInQueuePositionEnd,
      @NonNull TextView tvInQueueTitle, @NonNull TextView tvQueueTitle,
      @NonNull TextView tvStatusNew, @NonNull TextView tvUserLimitTime) {
    this.rootView = rootView;
    this.flQueueTimePlaceHolder = flQueueTimePlaceHolder;
    this.ghLoadingView = ghLoadingView;
    this.groupInQueue = groupInQueue;
    this.groupLoading = groupLoading;
    this.ivShadowBg = ivShadowBg;
    this.pbLoading = pbLoading;
    this.queueLoadingView = queueLoadingView;
    this.tvInQueuePosition = tvInQueuePosition;
    this.tvInQueuePositionEnd = tvInQueuePositionEnd;
    this.tvInQueueTitle = tvInQueueTitle;
    this.tvQueueTitle = tvQueueTitle;
    this.tvStatusNew = tvStatusNew;
    this.tvUserLimitTime = tvUserLimitTime;
  }

  /**
   * Returns the view given to bind; after inflate, that is the parent passed there.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudViewGameStateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent fails here with the message "parent". There is no detached variant, since the
    // layout's views are found under the parent they were added to.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the new views to a non-null root, so they
    // become children of parent; its return value is ignored because bind searches parent itself.
    inflater.inflate(R.layout.cloud_view_game_state_info, parent);
    return bind(parent);
  }

  @NonNull
  public static CloudViewGameStateInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing breaks out with its id.
    int id;
    // When every lookup succeeds, the method returns from inside the block; any break lands after
    // it with id still set to the id that failed.
    missingId: {
      id = R.id.flQueueTimePlaceHolder;
      // ViewBindings.findChildViewById searches the root's child views, not the root itself, and
      // returns null when no child has the id.
      FrameLayout flQueueTimePlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (flQueueTimePlaceHolder == null) {
        break missingId;
      }

      id = R.id.ghLoadingView;
      GameHubLoadingView ghLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (ghLoadingView == null) {
        break missingId;
      }

      id = R.id.groupInQueue;
      Group groupInQueue = ViewBindings.findChildViewById(rootView, id);
      if (groupInQueue == null) {
        break missingId;
      }

      id = R.id.groupLoading;
      Group groupLoading = ViewBindings.findChildViewById(rootView, id);
      if (groupLoading == null) {
        break missingId;
      }

      id = R.id.ivShadowBg;
      ImageView ivShadowBg = ViewBindings.findChildViewById(rootView, id);
      if (ivShadowBg == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      CloudLoadingProgressView pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.queueLoadingView;
      PolygonGlowView queueLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (queueLoadingView == null) {
        break missingId;
      }

      id = R.id.tvInQueuePosition;
      TextView tvInQueuePosition = ViewBindings.findChildViewById(rootView, id);
      if (tvInQueuePosition == null) {
        break missingId;
      }

      id = R.id.tvInQueuePositionEnd;
      TextView tvInQueuePositionEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvInQueuePositionEnd == null) {
        break missingId;
      }

      id = R.id.tvInQueueTitle;
      TextView tvInQueueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInQueueTitle == null) {
        break missingId;
      }

      id = R.id.tvQueueTitle;
      TextView tvQueueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvQueueTitle == null) {
        break missingId;
      }

      id = R.id.tvStatusNew;
      TextView tvStatusNew = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusNew == null) {
        break missingId;
      }

      id = R.id.tvUserLimitTime;
      TextView tvUserLimitTime = ViewBindings.findChildViewById(rootView, id);
      if (tvUserLimitTime == null) {
        break missingId;
      }

      return new CloudViewGameStateInfoBinding(rootView, flQueueTimePlaceHolder, ghLoadingView,
          groupInQueue, groupLoading, ivShadowBg, pbLoading, queueLoadingView, tvInQueuePosition,
          tvInQueuePositionEnd, tvInQueueTitle, tvQueueTitle, tvStatusNew, tvUserLimitTime);
    }
    // getResourceName turns the int id into its full package:type/entry name. For example, if
    // tvStatusNew is absent, the eleven lookups before it succeed, id holds R.id.tvStatusNew, and
    // its name ends up in the message; tvUserLimitTime is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
