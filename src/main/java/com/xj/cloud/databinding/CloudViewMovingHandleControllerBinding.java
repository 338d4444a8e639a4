/*
 * Holds typed references to the twenty-two child views of the cloud_view_moving_handle_controller
 * layout: ten Buttons, eight d-pad ImageViews, two RelativeLayout containers and two joystick
 * views. The layout's root is a RelativeLayout, which getRoot returns and bind casts to. Both
 * inflate overloads create the root detached and pass it to bind, attaching it to a parent only
 * when asked. bind resolves every child id in a fixed order and either builds the binding through
 * the private constructor or throws, naming the first id that was not found.
 */
package com.xj.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.xj.cloud.R;
import com.veltetro.movingrtc.Default.xbox.view.JoystickRightView;
import com.veltetro.movingrtc.Default.xbox.view.JoystickView;

/**
 * Created only by bind through the private constructor, so each of the twenty-two view fields
 * holds a non-null view found under the bound root.
 */
public final class CloudViewMovingHandleControllerBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts its argument to that, which lets getRoot return the
   * layout's own type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button back;

  @NonNull
  public final Button buttonA;

  @NonNull
  public final Button buttonB;

  @NonNull
  public final RelativeLayout buttonLay;

  @NonNull
  public final Button buttonX;

  @NonNull
  public final Button buttonY;

  @NonNull
  public final ImageView dpadDown;

  @NonNull
  public final ImageView dpadDownLeft;

  @NonNull
  public final ImageView dpadDownRight;

  @NonNull
  public final ImageView dpadLeft;

  @NonNull
  public final ImageView dpadRight;

  @NonNull
  public final ImageView dpadUp;

  @NonNull
  public final ImageView dpadUpLeft;

  @NonNull
  public final ImageView dpadUpRight;

  @NonNull
  public final RelativeLayout joystickLeftRootView;

  @NonNull
  public final JoystickView joystickViewLeft;

  @NonNull
  public final JoystickRightView joystickViewRight;

  @NonNull
  public final Button lb;

  @NonNull
  public final Button lts;

  @NonNull
  public final Button rb;

  @NonNull
  public final Button rt;

  @NonNull
  public final Button start;

  private CloudViewMovingHandleControllerBinding(@NonNull RelativeLayout rootView,
      @NonNull Button back, @NonNull Button buttonA, @NonNull Button buttonB,
      @NonNull RelativeLayout buttonLay, @NonNull Button buttonX, @NonNull Button buttonY,
      @NonNull ImageView dpadDown, @NonNull ImageView dpadDownLeft, @NonNull ImageView dpadDownRight,
      @NonNull ImageView dpadLeft, @NonNull ImageView dpadRight, @NonNull ImageView dpadUp,
      @NonNull ImageView dpadUpLeft, @NonNull ImageView dpadUpRight,
      @NonNull RelativeLayout joystickLeftRootView, @NonNull JoystickView joystickViewLeft,
      @NonNull JoystickRightView joystickViewRight, @NonNull Button lb, @NonNull Button lts,
      @NonNull Button rb, @NonNull Button rt, @NonNull Button start) {
    this.rootView = rootView;
    this.back = back;
    this.buttonA = buttonA;
    this.buttonB = buttonB;
    this.buttonLay = buttonLay;
    this.buttonX = buttonX;
    this.buttonY = buttonY;
    this.dpadDown = dpadDown;
    this.dpadDownLeft = dpadDownLeft;
    this.dpadDownRight = dpadDownRight;
    this.dpadLeft = dpadLeft;
    this.dpadRight = dpadRight;
    this.dpadUp = dpadUp;
    this.dpadUpLeft = dpadUpLeft;
    this.dpadUpRight = dpadUpRight;
    this.joystickLeftRootView = joystickLeftRootView;
    this.joystickViewLeft = joystickViewLeft;
    this.joystickViewRight = joystickViewRight;
    this.lb = lb;
    this.lts = lts;
    this.rb = rb;
    this.rt = rt;
    this.start = start;
  }

  /**
   * Returns the inflated root itself, whether or not it was attached to a parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater builds no layout params for the root from its XML
   * attributes, so the caller supplies them when adding it somewhere.
   */
  @NonNull
  public static CloudViewMovingHandleControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudViewMovingHandleControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the inflater uses parent only to build the root's layout params;
    // attaching happens separately below. attachToParent true needs a non-null parent, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.cloud_view_moving_handle_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root, not parent, goes to bind, so lookups search only this layout's views.
    return bind(root);
  }

  @NonNull
  public static CloudViewMovingHandleControllerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing breaks out with its id.
    int id;
    // Each successful step falls through to the next lookup. The return inside the block ends the
    // method, and a break jumps past the block with id naming the failed lookup.
    missingId: {
      id = R.id.back;
      // findChildViewById is generic, so the assignment casts the found view to the declared type.
      // A view with the right id but another class throws ClassCastException here rather than the
      // missing-view error.
      Button back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.button_a;
      Button buttonA = ViewBindings.findChildViewById(rootView, id);
      if (buttonA == null) {
        break missingId;
      }

      id = R.id.button_b;
      Button buttonB = ViewBindings.findChildViewById(rootView, id);
      if (buttonB == null) {
        break missingId;
      }

      id = R.id.button_lay;
      RelativeLayout buttonLay = ViewBindings.findChildViewById(rootView, id);
      if (buttonLay == null) {
        break missingId;
      }

      id = R.id.button_x;
      Button buttonX = ViewBindings.findChildViewById(rootView, id);
      if (buttonX == null) {
        break missingId;
      }

      id = R.id.button_y;
      Button buttonY = ViewBindings.findChildViewById(rootView, id);
      if (buttonY == null) {
        break missingId;
      }

      id = R.id.dpad_down;
      ImageView dpadDown = ViewBindings.findChildViewById(rootView, id);
      if (dpadDown == null) {
        break missingId;
      }

      id = R.id.dpad_down_left;
      ImageView dpadDownLeft = ViewBindings.findChildViewById(rootView, id);
      if (dpadDownLeft == null) {
        break missingId;
      }

      id = R.id.dpad_down_right;
      ImageView dpadDownRight = ViewBindings.findChildViewById(rootView, id);
      if (dpadDownRight == null) {
        break missingId;
      }

      id = R.id.dpad_left;
      ImageView dpadLeft = ViewBindings.findChildViewById(rootView, id);
      if (dpadLeft == null) {
        break missingId;
      }

      id = R.id.dpad_right;
      ImageView dpadRight = ViewBindings.findChildViewById(rootView, id);
      if (dpadRight == null) {
        break missingId;
      }

      id = R.id.dpad_up;
      ImageView dpadUp = ViewBindings.findChildViewById(rootView, id);
      if (dpadUp == null) {
        break missingId;
      }

      id = R.id.dpad_up_left;
      ImageView dpadUpLeft = ViewBindings.findChildViewById(rootView, id);
      if (dpadUpLeft == null) {
        break missingId;
      }

      id = R.id.dpad_up_right;
      ImageView dpadUpRight = ViewBindings.findChildViewById(rootView, id);
      if (dpadUpRight == null) {
        break missingId;
      }

      id = R.id.joystickLeftRootView;
      RelativeLayout joystickLeftRootView = ViewBindings.findChildViewById(rootView, id);
      if (joystickLeftRootView == null) {
        break missingId;
      }

      // The two joystick views come from the movingrtc package; only their presence and type are
      // checked here.
      id = R.id.joystickView_left;
      JoystickView joystickViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (joystickViewLeft == null) {
        break missingId;
      }

      id = R.id.joystickView_right;
      JoystickRightView joystickViewRight = ViewBindings.findChildViewById(rootView, id);
      if (joystickViewRight == null) {
        break missingId;
      }

      id = R.id.lb;
      Button lb = ViewBindings.findChildViewById(rootView, id);
      if (lb == null) {
        break missingId;
      }

      id = R.id.lts;
      Button lts = ViewBindings.findChildViewById(rootView, id);
      if (lts == null) {
        break missingId;
      }

      id = R.id.rb;
      Button rb = ViewBindings.findChildViewById(rootView, id);
      if (rb == null) {
        break missingId;
      }

      id = R.id.rt;
      Button rt = ViewBindings.findChildViewById(rootView, id);
      if (rt == null) {
        break missingId;
      }

      id = R.id.start;
      Button start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      // The cast runs only after all twenty-two lookups succeed, so a root that is not a
      // RelativeLayout fails with ClassCastException instead of the missing-view message.
      return new CloudViewMovingHandleControllerBinding((RelativeLayout) rootView, back, buttonA,
          buttonB, buttonLay, buttonX, buttonY, dpadDown, dpadDownLeft, dpadDownRight, dpadLeft,
          dpadRight, dpadUp, dpadUpLeft, dpadUpRight, joystickLeftRootView, joystickViewLeft,
          joystickViewRight, lb, lts, rb, rt, start);
    }
    // For example, if dpad_left is absent, the nine lookups before it succeed, id holds
    // R.id.dpad_left, and getResourceName gives its full package:type/entry name for the message;
    // the twelve lookups after it never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
