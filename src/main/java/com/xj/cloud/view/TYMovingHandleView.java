/*
 * Supplies the base handle view with its controller layout and with a table from each on-screen
 * control's view id to a short input code. Buttons and d-pad directions get bit flags, diagonals
 * combine two direction flags, and the two joysticks get separate negative values.
 */
package com.xj.cloud.view;

import android.content.Context;
import android.util.AttributeSet;

import com.veltetro.movingrtc.Default.xbox.view.MovingAbstractHandleView;
import com.xj.cloud.R;

import java.util.HashMap;

public class TYMovingHandleView extends MovingAbstractHandleView {

    public TYMovingHandleView(Context context) {
        this(context, null);
    }

    public TYMovingHandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TYMovingHandleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInputParams(HashMap inputParams) {
        // Each face button uses its own single bit. Casting 0x8000 to short yields -32768.
        inputParams.put(R.id.button_a, (short) 0x1000);
        inputParams.put(R.id.button_b, (short) 0x2000);
        inputParams.put(R.id.button_x, (short) 0x4000);
        inputParams.put(R.id.button_y, (short) 0x8000);

        inputParams.put(R.id.dpad_up, (short) 0x0001);
        inputParams.put(R.id.dpad_down, (short) 0x0002);
        inputParams.put(R.id.dpad_left, (short) 0x0004);
        inputParams.put(R.id.dpad_right, (short) 0x0008);
        // Each diagonal is the OR of two directions: up 0x0001 | left 0x0004 = 0x0005, and down
        // 0x0002 | right 0x0008 = 0x000A.
        inputParams.put(R.id.dpad_up_left, (short) 0x0005);
        inputParams.put(R.id.dpad_up_right, (short) 0x0009);
        inputParams.put(R.id.dpad_down_left, (short) 0x0006);
        inputParams.put(R.id.dpad_down_right, (short) 0x000A);

        // These six bits differ from each other and from the face-button and d-pad bits.
        inputParams.put(R.id.start, (short) 0x0010);
        inputParams.put(R.id.back, (short) 0x0020);
        inputParams.put(R.id.lts, (short) 0x0400);

        inputParams.put(R.id.lb, (short) 0x0100);
        inputParams.put(R.id.rt, (short) 0x0800);
        inputParams.put(R.id.rb, (short) 0x0200);

        // The joysticks get -900 and -901 instead of a single-bit flag.
        inputParams.put(R.id.joystickView_left, (short) -900);
        inputParams.put(R.id.joystickView_right, (short) -901);

    }

    @Override
    public int getLayoutResId() {
        return R.layout.cloud_view_moving_handle_controller;
    }

}
