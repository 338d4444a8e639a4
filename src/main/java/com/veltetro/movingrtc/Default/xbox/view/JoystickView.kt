/*
 * Shows a knob bitmap in a square view and turns touches into joystick output for an
 * OnJoystickListener. onLayout sets the sizes from the measured width, and initPosition scales the
 * bitmap and centres both the knob and its reference points. onDraw paints the knob at
 * currentX/currentY, so it relies on that layout pass. onTouchEvent clamps the dragged knob,
 * normalises its offset from centre to -1..1 for onMove, and fires onVibrate after larger jumps.
 * Any other action snaps the knob back to centre, and a near-zero onMove is sent. Exceptions
 * during touch handling are swallowed.
 */
package com.veltetro.movingrtc.Default.xbox.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.utils.LogUtil
import kotlin.math.abs

class JoystickView : View {
    private val tag: String = JoystickView::class.java.name
    private val context: Context
    private val marker: Int = 9998
    var p: Paint = Paint()

    /**
     * 当前的X坐标
     */
    var currentX = 0f

    /**
     * 当前的Y坐标
     */
    var currentY = 0f

    /**
     * 最初的X坐标
     */
    var initX = 0f

    /**
     * 最初的Y坐标
     */
    var initY = 0f
    /**
     * Upper bound for the knob's top-left coordinate on both axes, equal to viewSize - pointSize.
     */
    var maxRanger = 0
    var viewSize = 0
    var pointSize = 0
    /**
     * Travel in pixels, one sixth of the width, needed between onVibrate calls; a 240 px view
     * needs more than 40 px.
     */
    var vibratorRanger = 0

    /**
     * 监听接口
     */
    var mListener: OnJoystickListener? = null
    var map: Bitmap? = null
    /**
     * Knob position at the last onMove call; this is the reference for the 3 px reporting
     * threshold.
     */
    var lastX = 0f
    var lastY = 0f
    var lastVibX = 0f
    var lastVibY = 0f
    /**
     * Normalised stick position last reported, always within -1..1 once it has been set.
     */
    var coordinateX = 0f
    var coordinateY = 0f

    interface OnJoystickListener {
        fun onMove(x: Float, y: Float)
        fun onVibrate()
    }

    constructor(context: Context): super(context) {
        this.context = context
    }

    constructor(context: Context, attr: AttributeSet?): super(context, attr) {
        this.context = context
    }

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int): super(context, attr, defStyleAttr) {
        this.context = context
    }

    fun setOnJoystickListener(listener: OnJoystickListener?) {
        mListener = listener
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; 1 dp at density 1.5 gives 2.0,
     * so 2.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Logs the chosen direction's name, then returns its D-pad code, with 0.3 as the dead zone.
     * For x = -0.5 and y = -0.5 both axes pass the threshold, which gives KEYCODE_DPAD_UP_LEFT; a
     * point in the centre band returns -1.
     */
    fun getDirectionKey(x: Float, y: Float): Int {
        // 判断Y轴方向
        return if (y < -0.3f) {
            // 判断X轴方向
            when {
                x < -0.3f -> {
                    LogUtil.e(tag,"左上")
                    KeyEvent.KEYCODE_DPAD_UP_LEFT  // 左上 斜方向上角度
                }
                x > 0.3f -> {
                    LogUtil.e(tag,"右上")
                    KeyEvent.KEYCODE_DPAD_UP_RIGHT // 右上 斜方向上角度
                }
                else -> {
                    LogUtil.e(tag,"上")
                    KeyEvent.KEYCODE_DPAD_UP // 上
                }
            }
        } else if (y > 0.3f) {
            when {
                x < -0.3f -> {
                    LogUtil.e(tag,"左下")
                    KeyEvent.KEYCODE_DPAD_DOWN_LEFT // 左下 斜方向上角度
                }
                x > 0.3f -> {
                    LogUtil.e(tag,"右下")
                    KeyEvent.KEYCODE_DPAD_DOWN_RIGHT // 右下 斜方向上角度
                }
                else -> {
                    LogUtil.e(tag,"下")
                    KeyEvent.KEYCODE_DPAD_DOWN // 下
                }
            }
        } else {
            when {
                x < -0.3f -> {
                    LogUtil.e(tag,"左")
                    KeyEvent.KEYCODE_DPAD_LEFT // 左
                }
                x > 0.3f -> {
                    LogUtil.e(tag,"右")
                    KeyEvent.KEYCODE_DPAD_RIGHT // 右
                }
                else -> {
                    LogUtil.e(tag,"中")
                    -1
                }
            }
        }
    }

    private fun initPosition() {
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.shoubing_yaogan_t)
        map = scaleBitmap(bitmap,pointSize,pointSize)
        initX = (viewSize / 2 - pointSize / 2).toFloat()
        initY = (viewSize / 2 - pointSize / 2).toFloat()
        currentX = initX
        currentY = initY
        lastX = currentX
        lastY = currentY
        // The vibration reference starts at the centre, so the first onVibrate needs more than
        // vibratorRanger of travel from there.
        lastVibX = currentX
        lastVibY = currentY
        maxRanger = viewSize - pointSize
    }

    /**
     * Returns a new bitmap of exactly newWidth by newHeight. Each axis is scaled by its own
     * factor, with filtering turned on.
     */
    fun scaleBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val matrix = Matrix()
        val scaleWidht = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        matrix.postScale(scaleWidht, scaleHeight)
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        p.color = Color.RED
        // map is non-null only after initPosition has run from onLayout.
        canvas.drawBitmap(map!!, currentX, currentY, p)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Everything follows from the width: the knob is half of it and the vibration step one
        // sixth.
        viewSize = measuredWidth
        pointSize = viewSize / 2
        vibratorRanger = viewSize / 6
        initPosition()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // If anything below throws, the exception is ignored and true is still returned, but
        // invalidate is skipped for that event.
        try {
            dpToPx(context, 1f)

            // On release the knob snaps back to centre and the vibration reference stays where it
            // was.
            if (event.action == MotionEvent.ACTION_UP) {
                getDirectionKey(coordinateX,coordinateY)
                // 回弹摇杆
                currentX = initX
                currentY = initY
                lastX = initX
                lastY = initY

                if (mListener != null) {
                    //手指离开后恢复中心位置
                    mListener!!.onMove(1.5259022E-5f, -1.5259022E-5f)
                }
                invalidate()
                return true
            }

            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                // The touch point is taken as the knob's centre, and the top-left corner that
                // results is kept within 0..maxRanger.
                currentX = event.x - pointSize / 2
                currentY = event.y - pointSize / 2

                if (currentX < 0) currentX = 0f
                if (currentY < 0) currentY = 0f
                if (currentX > maxRanger) currentX = maxRanger.toFloat()
                if (currentY > maxRanger) currentY = maxRanger.toFloat()

                if (mListener != null) {
                    // Reports only moves of more than 3 px on some axis; otherwise lastX/lastY
                    // stay put, so small moves add up until they cross the threshold.
                    if (abs(currentX - lastX) > 3 || abs(currentY - lastY) > 3) {
                        // Computes the offsets and clamps them afterwards. With an odd width such
                        // as 301, pointSize is 150, initX is 75 and maxRanger is 151, so currentX
                        // 151 gives 76 / 75 ≈ 1.013, which is clamped to 1.
                        coordinateX = (currentX - initX) / initX
                        coordinateY = (currentY - initY) / initY
                        if (coordinateX > 1f) {
                            coordinateX = 1f
                        }
                        if (coordinateX < -1f) {
                            coordinateX = -1f
                        }
                        if (coordinateY > 1f) {
                            coordinateY = 1f
                        }
                        if (coordinateY < -1f) {
                            coordinateY = -1f
                        }
                        mListener!!.onMove(coordinateX, coordinateY)
                        lastX = currentX
                        lastY = currentY
                    }
                    // Fires onVibrate when either axis has moved more than vibratorRanger from the
                    // last vibration point, then moves that point to the current position.
                    if (abs(currentX - lastVibX) > vibratorRanger || abs(currentY - lastVibY) > vibratorRanger) {
                        mListener!!.onVibrate()
                        lastVibX = currentX
                        lastVibY = currentY
                    }
                }
            } else {
                // CANCEL and pointer actions such as ACTION_POINTER_DOWN fall through here. The
                // knob is redrawn at centre, and the listener is told.
                currentX = initX
                currentY = initY
                lastX = initX
                lastY = initY
                mListener?.onMove(1.5259022E-5f, -1.5259022E-5f)
            }
            invalidate()
        }catch (e:Exception){
            // 忽略触摸处理中的异常
        }
        // Every touch is reported as handled, even after a caught exception, so this view keeps
        // getting the rest of the gesture.
        return true
    }
}
