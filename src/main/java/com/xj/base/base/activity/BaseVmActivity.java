package com.xj.base.base.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.xj.base.R;
import com.xj.base.base.GenericTypes;
import com.xj.base.base.GlobalKeyEventDispatch;
import com.xj.base.base.viewmodel.BaseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of the screens: inflates {@link #layoutId()} through data binding into {@link #mDataBind},
 * makes the screen's view model {@link #mViewModel} (the VM type argument) and hands it to the
 * binding under {@link #setVariableId()} (0: none), then calls {@link #initView} and
 * {@link #initObserver}. The gamepad keys B, X, Y and Star (start/menu) run the screen's
 * mButtonClick_* handler when one is set; otherwise the key goes its usual way (B falls back to
 * back). Every key event is first shown to {@link GlobalKeyEventDispatch}.
 *
 * Written in Java so that the handlers can be set both as fields ({@code mButtonClick_B = {}})
 * and through their setters ({@code setMButtonClick_B {}}), and the fragment manager read both as
 * {@code getSafelyFragmentManager()} and {@code safelyFragmentManager}, as the screens do.
 */
public abstract class BaseVmActivity<VM extends BaseViewModel, DB extends ViewDataBinding>
        extends AppCompatActivity {

    public DB mDataBind;
    public VM mViewModel;

    public Function0<Unit> mButtonClick_B;
    public Function0<Unit> mButtonClick_X;
    public Function0<Unit> mButtonClick_Y;
    public Function0<Unit> mButtonClick_Star;

    private LinearLayout mButtonViewGroup;

    public abstract int layoutId();

    /** The binding variable (BR id) that takes the view model; 0 when the layout has none. */
    public abstract int setVariableId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initObserver();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataBind = DataBindingUtil.setContentView(this, layoutId());
        mDataBind.setLifecycleOwner(this);
        Class<VM> vmClass = GenericTypes.typeArgument(getClass(), BaseVmActivity.class, 0);
        mViewModel = new ViewModelProvider(this).get(vmClass);
        int variableId = setVariableId();
        if (variableId != 0) {
            mDataBind.setVariable(variableId, mViewModel);
        }
        initView(savedInstanceState);
        initObserver();
    }

    /** Full screen: status and navigation bars hidden. */
    public void enableImmersionBar() {
        ImmersionBar.with(this).fullScreen(true).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    public void setMButtonClick_B(Function0<Unit> click) {
        mButtonClick_B = click;
    }

    public void setMButtonClick_X(Function0<Unit> click) {
        mButtonClick_X = click;
    }

    public void setMButtonClick_Y(Function0<Unit> click) {
        mButtonClick_Y = click;
    }

    public void setMButtonClick_Star(Function0<Unit> click) {
        mButtonClick_Star = click;
    }

    /**
     * Adds the row that holds the screen's on-screen buttons, at the bottom right of the content;
     * {@link #getViewGroupLayout()} returns it afterwards.
     */
    public void addButtonViewGroup() {
        if (mButtonViewGroup != null) {
            return;
        }
        FrameLayout content = findViewById(android.R.id.content);
        LinearLayout group = new LinearLayout(this);
        group.setOrientation(LinearLayout.HORIZONTAL);
        group.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        int margin = getResources().getDimensionPixelSize(R.dimen.dp_24);
        lp.setMargins(margin, margin, margin, margin);
        content.addView(group, lp);
        mButtonViewGroup = group;
    }

    /** The button row added by {@link #addButtonViewGroup()}, or null before it. */
    @Nullable
    public ViewGroup getViewGroupLayout() {
        return mButtonViewGroup;
    }

    /** The activity's own fragment manager (the screens' fragments live there). */
    public FragmentManager getSafelyFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        GlobalKeyEventDispatch.a.dispatchKeyEvent(event);
        Function0<Unit> click = buttonClick(event.getKeyCode());
        if (click != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                click.invoke();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Nullable
    private Function0<Unit> buttonClick(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
                return mButtonClick_B;
            case KeyEvent.KEYCODE_BUTTON_X:
                return mButtonClick_X;
            case KeyEvent.KEYCODE_BUTTON_Y:
                return mButtonClick_Y;
            case KeyEvent.KEYCODE_BUTTON_START:
            case KeyEvent.KEYCODE_MENU:
                return mButtonClick_Star;
            default:
                return null;
        }
    }
}
