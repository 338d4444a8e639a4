/*
 * Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime (not served):
 * maps a layout id to the binding class that binds it.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    /** Returns the binding of the layout {@code layoutId} whose root is {@code view}, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId);

    /** Returns the layout id named by a root tag such as "layout/cloud_game_activity_0", or 0. */
    public abstract int getLayoutId(View view, String tag);
}
