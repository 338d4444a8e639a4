/*
 * Draws a joystick knob that follows a finger inside a square view and reports the knob's offset
 * to a listener. onLayout sizes the knob to half the view width and calls resetToCenter, which
 * scales the knob bitmap and centres it. onDraw dereferences that bitmap, so layout must run
 * before the first draw. onTouchEvent clamps the knob inside the view and turns its offset into
 * values in -1..1. It calls onMove once the knob has moved more than 3 pixels and onVibrate after
 * a longer travel. Lifting or cancelling the touch snaps the knob back and sends a fixed pair.
 */
package com.xj.cloud.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.utils.LogUtil

class JoystickRightView : View {
    private val tag = JoystickRightView::class.java.name
    var p: Paint
    var initX = 0f //摇杆初始位置--X轴位置
    var initY = 0f //摇杆初始位置--Y轴位置
    var currentX = 0f // 虚拟摇杆当前X轴位置
    var currentY = 0f // 虚拟摇杆当前Y轴位置
    var maxRanger = 0 // 虚拟摇杆位移范围
    var pointSize = 0 // 虚拟摇杆尺寸大小
    var vibratorRanger = 0 // 震动触发范围
    var viewSize = 0 // 虚拟摇杆视图尺寸大小
    var mListener: JoystickRightView.OnJoystickListener? = null
    var map: Bitmap? = null
    /**
     * Knob position at the last onMove call. Movement is measured from here, so small steps add up
     * until one passes the 3-pixel threshold.
     */
    var lastX = 0f
    var lastY = 0f
    /**
     * Both start at the top-left corner (0, 0) and are not reset on release, so on a fresh view
     * the first touch near the centre already counts as a vibration-sized move.
     */
    var lastVibX = 0f //震动触发--控制基准点
    var lastVibY = 0f
    var coordinateX = 0f
    var coordinateY = 0f
    private var context: Context
    private val deviceId = 9998

    /**
     * Sorts a normalised offset into a D-pad key code with a dead zone of 0.3 on each axis;
     * negative y means up because screen y grows downward. For example, (0.5, -0.6) gives
     * KEYCODE_DPAD_UP_RIGHT, and (0.1, 0.2) is centred and returns -1.
     */
    fun resolveDirection(x: Float, y: Float): Int {
        var key = -1
        if (y < -0.3f) {
            if (x < -0.3f) {
                LogUtil.e(tag, "左上")
                key = KeyEvent.KEYCODE_DPAD_UP_LEFT
            } else if (x > 0.3f) {
                LogUtil.e(tag, "右上")
                key = KeyEvent.KEYCODE_DPAD_UP_RIGHT
            } else {
                LogUtil.e(tag, "上")
                key = KeyEvent.KEYCODE_DPAD_UP
            }
        } else if (y > 0.3f) {
            if (x < -0.3f) {
                LogUtil.e(tag, "左下")
                key = KeyEvent.KEYCODE_DPAD_DOWN_LEFT
            } else if (x > 0.3f) {
                LogUtil.e(tag, "右下")
                key = KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
            } else {
                LogUtil.e(tag, "下")
                key = KeyEvent.KEYCODE_DPAD_DOWN
            }
        } else {
            if (x < -0.3f) {
                LogUtil.e(tag, "左")
                key = KeyEvent.KEYCODE_DPAD_LEFT
            } else if (x > 0.3f) {
                LogUtil.e(tag, "右")
                key = KeyEvent.KEYCODE_DPAD_RIGHT
            } else {
                LogUtil.e(tag, "中")
            }
        }
        return key
    }

    constructor(context: Context) : super(context) {
        this.context = context
        this.p = Paint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        p = Paint()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.context = context
        p = Paint()
    }

    fun resetToCenter() {
        val srcBITMAP = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.shoubing_yaogan_t
        )
        // The decoded resource is asserted non-null and scaled to a pointSize square. This runs on
        // every layout pass, so the bitmap is decoded each time.
        map = scaleBitmap(srcBITMAP!!, pointSize, pointSize)
        // For a 300-pixel view the knob is 150, so the centred corner is 300/2 - 150/2 = 75 and
        // maxRanger is 150. Integer division truncates odd sizes before the float conversion.
        initX = (viewSize / 2 - pointSize / 2).toFloat()
        initY = (viewSize / 2 - pointSize / 2).toFloat()
        lastX = (viewSize / 2 - pointSize / 2).toFloat()
        lastY = (viewSize / 2 - pointSize / 2).toFloat()
        currentX = (viewSize / 2 - pointSize / 2).toFloat()
        currentY = (viewSize / 2 - pointSize / 2).toFloat()
        maxRanger = viewSize - pointSize
    }

    /**
     * Scales through a filtered matrix: a 200 by 100 source scaled to 150 by 150 uses factors 0.75
     * and 1.5.
     */
    fun scaleBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        matrix.postScale(
            newWidth / width.toFloat(),
            newHeight / height.toFloat()
        );  //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    companion object {
        fun dpToPx(context: Context, dp: Float): Int {
            val scale = context.getResources().getDisplayMetrics().density //得到设备屏幕密度
            // At density 2.75, 1 dp becomes 2.75 + 0.5 = 3.25, which truncates to 3 pixels.
            return (dp * scale + 0.5f).toInt() //根据密度把DP单位转成PX单位
        }
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        p.color = Color.RED //摇杆颜色
        canvas.drawBitmap(map!!, currentX, currentY, p)
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the width is read, so the vertical limits also come from it.
        viewSize = measuredWidth
        pointSize = measuredWidth / 2 //摇杆按钮大小
        vibratorRanger = viewSize / 6 //触发震动范围大小
        resetToCenter()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val length = dpToPx(context, 1f)
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                //重置方向
                val i = resolveDirection(coordinateX, coordinateY)
                currentX = initX
                currentY = initY
                lastX = initX
                lastY = initY
                //mListener为每次摇杆移动的监听
                if (mListener != null) {
                    mListener!!.onMove(0.000015259022f, -0.000015259022f)
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                // The touch point becomes the knob's centre, so half the knob size is subtracted
                // to get its corner. Each axis is then clamped to 0..maxRanger.
                currentX = event.x - pointSize / 2
                currentY = event.y - pointSize / 2

                if (currentX < 0) {
                    currentX = 0f
                }
                if (currentY < 0) {
                    currentY = 0f
                }
                if (currentX > maxRanger) {
                    currentX = maxRanger.toFloat()
                }
                if (currentY > maxRanger) {
                    currentY = maxRanger.toFloat()
                }
                if (null != mListener) {
                    if (Math.abs(currentX - lastX) > 3f || Math.abs(currentY - lastY) > 3f) {
                        // initX is half of maxRanger for even sizes, so in the 300-pixel example a
                        // knob at 0 gives -1 and a knob at 150 gives 1. The clamps below catch
                        // rounding from odd sizes and turn an infinite result into ±1 when initX
                        // is 0.
                        var x = (currentX - initX) / initX
                        var y = (currentY - initY) / initY

                        if (x > 1) {
                            x = 1f
                        }
                        if (x < -1) {
                            x = -1f
                        }
                        if (y > 1) {
                            y = 1f
                        }
                        if (y < -1) {
                            y = -1f
                        }
                        coordinateX = x
                        coordinateY = y
                        Log.d(tag, "...x=${x},y=${y}")
                        mListener!!.onMove(x, y)
                        lastX = currentX
                        lastY = currentY
                    }
                    // With a 300-pixel view, vibratorRanger is 50. Travel past that on either axis
                    // from the last vibration point fires onVibrate and moves that point to the
                    // current position.
                    if (Math.abs(currentX - lastVibX) > vibratorRanger
                        || Math.abs(currentY - lastVibY) > vibratorRanger
                    ) {
                        mListener!!.onVibrate()
                        lastVibX = currentX
                        lastVibY = currentY
                    }
                }
            }
            else -> {
                // Cancel and other actions snap the knob back and report the centre to the listener.
                currentX = initX
                currentY = initY
                lastX = initX
                lastY = initY
                // Unlike the ACTION_UP branch, this path reaches the invalidate below whether or
                // not a listener is set.
                mListener?.onMove(0.000015259022f, -0.000015259022f)
            }
        }
        invalidate()
        return true
    }

    fun setOnJoystickListener(mListener: JoystickRightView.OnJoystickListener?) {
        this.mListener = mListener
    }

    /**
     * 摇杆点回调
     */
    interface OnJoystickListener {
        /**
         * Receives clamped offsets in -1..1, with negative y toward the top, or the fixed pair
         * sent on release or cancel.
         */
        fun onMove(x: Float, y: Float)
        fun onVibrate()
    }
}
