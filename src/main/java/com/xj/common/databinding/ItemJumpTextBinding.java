/*
 * Ties the views of the item_jump_text row to typed fields. inflate inflates the layout
 * unattached, adds it to the parent only when asked, and then hands the root to bind. bind looks
 * up the arrow, content and title views by id. If any of them is absent it throws, naming the
 * missing view's resource. The root serves as both the root view and the layout field.
 */
package com.xj.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xj.common.R;

/**
 * Holds the views of item_jump_text: a settings row with a title, the current value and an arrow.
 */
public final class ItemJumpTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private ItemJumpTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
      @NonNull ConstraintLayout layout, @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivArrow = ivArrow;
    this.layout = layout;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJumpTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached means bind always receives the row's own root. With attachToParent set,
    // parent must be non-null or the addView call throws.
    View root = inflater.inflate(R.layout.item_jump_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJumpTextBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up when a lookup fails. For example, if tv_content is
    // absent, id is still R.id.tv_content when control falls through to the throw.
    int id = R.id.iv_arrow;
    ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
    if (ivArrow != null) {
      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent != null) {
        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle != null) {
          // The root must itself be a ConstraintLayout, or this cast throws ClassCastException.
          ConstraintLayout layout = (ConstraintLayout) rootView;
          return new ItemJumpTextBinding(layout, ivArrow, layout, tvContent, tvTitle);
        }
      }
    }
    // Reached as soon as any of the three lookups returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
