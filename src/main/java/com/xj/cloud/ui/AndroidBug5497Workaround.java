/*
 * Keeps the activity's content view sized to the part of the window that is actually visible, so
 * the soft keyboard does not cover it. The constructor takes the first child of the activity's
 * content frame and registers a global-layout listener on it. On each layout pass,
 * adjustContentHeight compares the visible frame height with the value it last applied. When the
 * height has changed, it rewrites the child's layout height and requests a new layout. That height
 * is either the visible height or the root height minus any navigation bar.
 */
package com.xj.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;

// Resizes the activity's content view to the visible display frame so the soft keyboard does not cover it.
public class AndroidBug5497Workaround {

	  /**
	   * Visible height handled on the previous pass. It starts at 0, so the first layout pass with
	   * a non-zero visible height always triggers an adjustment.
	   */
	  public int previousHeight;
	  public View contentView;
	  /**
	   * Changed in place by adjustContentHeight. The cast relies on the child being laid out by
	   * the FrameLayout content frame.
	   */
	  public FrameLayout.LayoutParams contentParams;

	  public AndroidBug5497Workaround(Activity activity) {
	    FrameLayout content = activity.findViewById(android.R.id.content);
	    // The activity must already have its content set; otherwise getChildAt(0) returns null and
	    // the next line throws.
	    this.contentView = content.getChildAt(0);
	    this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> handleGlobalLayout(this));
	    this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
	  }

	  public static void handleGlobalLayout(AndroidBug5497Workaround workaround) {
	    workaround.adjustContentHeight();
	  }

	  /**
	   * Infers a navigation bar from a size mismatch. In landscape it compares the real display
	   * width with the content width; in portrait it compares the bottom of the visible frame with
	   * the real display height.
	   */
	  public final boolean hasNavigationBar(final Context context) {
	    boolean result = false;
	    if (context instanceof Activity) {
	      Activity activity = (Activity) context;
	      Window window = activity.getWindow();
	      Display d = window.getWindowManager().getDefaultDisplay();
	      Point realDisplaySize = new Point();
	      d.getRealSize(realDisplaySize);
	      View decorView = window.getDecorView();

	      if (2 == context.getResources().getConfiguration().orientation) {// Landscape mode
	        View contentView = decorView.findViewById(android.R.id.content);
	        if (realDisplaySize.x != contentView.getWidth()) {
	          result = true;
	        }
	      } else {// Portrait mode
	        Rect rect = new Rect();
	        decorView.getWindowVisibleDisplayFrame(rect);
	        if (rect.bottom != realDisplaySize.y) {
	          result = true;
	        }
	      }
	    }

	    return result;
	  }

	  public final int getVisibleHeight() {
	    Rect r = new Rect();
	    contentView.getWindowVisibleDisplayFrame(r);
	    // For example, a frame from top 72 to bottom 1200 gives 1128.
	    return r.bottom - r.top;
	  }

	  public final int getNavigationBarHeight(final Context context) {
	    // Devices reporting a permanent menu key always get 0.
	    if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
	      int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
	          "android");
	      // A resource id of 0 means the dimension was not found, so 0 is returned.
	      if (hasNavigationBar(contentView.getContext()) && resourceId > 0) {
	        return context.getResources().getDimensionPixelSize(resourceId);
	      }
	    }
	    return 0;
	  }

	  public final void adjustContentHeight() {
	    int visibleHeight = getVisibleHeight();
	    if (visibleHeight != previousHeight) {
	      // Full height of the root view
	      int screenHeight = contentView.getRootView().getHeight();
	      // With a root height of 2000, a visible height of 1100 gives a difference of 900. That
	      // is above 500, so the height becomes 1100. A visible height of 1850 gives 150, so the
	      // height becomes 2000 minus the bar height.
	      int heightDifference = screenHeight - visibleHeight;
	      // A difference above a quarter of the screen means the keyboard is showing
	      if (heightDifference > (screenHeight / 4)) {
	        contentParams.height = screenHeight - heightDifference;
	      } else {
	        contentParams.height = screenHeight - getNavigationBarHeight(contentView.getContext());
	      }
	      contentView.requestLayout();
	      // requestLayout fires another global layout; the stored height makes that pass return
	      // without changes.
	      previousHeight = visibleHeight;
	    }
	  }
	}
