/*
 * Draws a knob bitmap inside a square view and turns touch drags into joystick output. onLayout
 * derives all sizes from the measured width and calls initPosition, which scales the bitmap and
 * centres it. onDraw paints the bitmap at currentX/currentY, so a layout pass has to come before
 * the first draw. onTouchEvent clamps the knob into the square, converts its offset from centre to
 * a value in -1..1 per axis, and passes it to the listener's onMove; larger jumps also fire
 * onVibrate. Release, cancel and every other action put the knob back at centre and send a
 * near-zero onMove.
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
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.R
import kotlin.math.abs

class JoystickRightView : View {
    private val TAG: String = JoystickRightView::class.java.name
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
     * Largest top-left coordinate the knob may take on either axis, set in initPosition to
     * viewSize - pointSize; a 300 px view with a 150 px knob gives 150.
     */
    var maxRanger = 0
    var viewSize = 0
    var pointSize = 0
    /**
     * Pixels the knob must travel from the last vibration point before onVibrate fires again; it
     * is one sixth of the width, so 50 for a 300 px view.
     */
    var vibratorRanger = 0

    /**
     * 监听接口
     */
    var mListener: OnJoystickListener? = null
    var map: Bitmap? = null
    /**
     * Knob position at the last onMove; a move is reported only when one axis has changed by more
     * than 3 px since then.
     */
    var lastX = 0f
    var lastY = 0f
    /**
     * Knob position at the last onVibrate; initPosition leaves these untouched, so they start at
     * 0, the top-left corner.
     */
    var lastVibX = 0f
    var lastVibY = 0f
    /**
     * Last normalised offset sent to onMove, kept within -1..1; it keeps its value after the knob
     * is released.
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
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 1 dp at density 2.625 gives
     * 3.125, so 3.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Uses a 0.3 dead zone on each axis, with negative y meaning up. For x = 0.5 and y = -0.1, y
     * falls in the middle band and x > 0.3, so the result is KEYCODE_DPAD_RIGHT; inside the dead
     * zone on both axes it returns -1.
     */
    fun getDirectionKey(x: Float, y: Float): Int {
        // 判断Y轴方向
        return if (y < -0.3f) {
            // 判断X轴方向
            when {
                x < -0.3f -> {
                    KeyEvent.KEYCODE_DPAD_UP_LEFT  // 左上 斜方向上角度
                }
                x > 0.3f -> {
                    KeyEvent.KEYCODE_DPAD_UP_RIGHT // 右上 斜方向上角度
                }
                else -> {
                    KeyEvent.KEYCODE_DPAD_UP // 上
                }
            }
        } else if (y > 0.3f) {
            when {
                x < -0.3f -> {
                    KeyEvent.KEYCODE_DPAD_DOWN_LEFT // 左下 斜方向上角度
                }
                x > 0.3f -> {
                    KeyEvent.KEYCODE_DPAD_DOWN_RIGHT // 右下 斜方向上角度
                }
                else -> {
                    KeyEvent.KEYCODE_DPAD_DOWN // 下
                }
            }
        } else {
            when {
                x < -0.3f -> {
                    KeyEvent.KEYCODE_DPAD_LEFT // 左
                }
                x > 0.3f -> {
                    KeyEvent.KEYCODE_DPAD_RIGHT // 右
                }
                else -> {
                    -1
                }
            }
        }
    }

    /**
     * Needs viewSize and pointSize to be set already. The knob's centre goes to the view's centre:
     * for viewSize 300 and pointSize 150, initX = initY = 150 - 75 = 75 and maxRanger = 150.
     */
    private fun initPosition() {
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.shoubing_yaogan_t)
        map = scaleBitmap(bitmap,pointSize,pointSize)
        initX = (viewSize / 2 - pointSize / 2).toFloat()
        initY = (viewSize / 2 - pointSize / 2).toFloat()
        currentX = initX
        currentY = initY
        lastX = currentX
        lastY = currentY
        maxRanger = viewSize - pointSize
    }

    /**
     * Scales each axis on its own to exactly newWidth by newHeight, so the aspect ratio is not
     * kept; passing true filters the result.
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
        // map is assigned only in initPosition, so this draw depends on onLayout having run first.
        canvas.drawBitmap(map!!, currentX, currentY, p)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the width is read, so the view is treated as a square, with the knob half the
        // width.
        viewSize = measuredWidth
        pointSize = viewSize / 2
        vibratorRanger = viewSize / 6
        initPosition()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dpToPx(context, 1f)

        if (event.action == MotionEvent.ACTION_UP) {
            getDirectionKey(coordinateX,coordinateY)
            // 回弹摇杆
            currentX = initX
            currentY = initY
            lastX = currentX
            lastY = currentY

            if (mListener != null) {
                //手指离开后恢复中心位置
                mListener!!.onMove(1.5259022E-5f, -1.5259022E-5f)
            }
            invalidate()
            return true
        }

        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            // The finger position becomes the knob's centre; subtracting half the knob size gives
            // its top-left corner, which is then clamped to 0..maxRanger.
            currentX = event.x - pointSize / 2
            currentY = event.y - pointSize / 2

            if (currentX < 0) currentX = 0f
            if (currentY < 0) currentY = 0f
            if (currentX > maxRanger) currentX = maxRanger.toFloat()
            if (currentY > maxRanger) currentY = maxRanger.toFloat()

            if (mListener != null) {
                if (abs(currentX - lastX) > 3 || abs(currentY - lastY) > 3) {
                    // Dividing the offset by initX maps the knob's travel to about -1..1, since
                    // initX is roughly maxRanger / 2. With initX 75, currentX 150 gives 1, 0 gives
                    // -1 and 112.5 gives 0.5. The bounds checks cap any rounding overshoot.
                    if (((currentX - initX) / initX)>1f){
                        coordinateX = 1f
                    }else if (((currentX - initX) / initX)<-1f){
                        coordinateX = -1f
                    }else{
                        coordinateX = (currentX - initX) / initX
                    }

                    if (((currentY - initY) / initY)>1f){
                        coordinateY = 1f
                    }else if (((currentY - initY) / initY)<-1f){
                        coordinateY = -1f
                    }else{
                        coordinateY = (currentY - initY) / initY
                    }

                    Log.d(TAG,"...x="+coordinateX+",y="+coordinateY)

                    //将坐标映射到-1到1之间
                    mListener!!.onMove(coordinateX,coordinateY)

                    lastX = currentX
                    lastY = currentY
                }
                // Vibration is tracked apart from onMove: in a 300 px view, a move of more than 50
                // px on either axis from the last vibration point fires onVibrate and moves that
                // point.
                if (abs(currentX - lastVibX) > vibratorRanger || abs(currentY - lastVibY) > vibratorRanger) {
                    mListener!!.onVibrate()
                    lastVibX = currentX
                    lastVibY = currentY
                }
            }
        } else {
            // CANCEL and pointer actions such as ACTION_POINTER_DOWN land here. The knob is drawn
            // centred, and a near-zero onMove is sent.
            currentX = initX
            currentY = initY
            lastX = currentX
            lastY = currentY
            mListener?.onMove(1.5259022E-5f, -1.5259022E-5f)
        }
        invalidate()
        // Every event is consumed, so the view keeps receiving MOVE and UP after DOWN.
        return true
    }
}
