/*
 * Base for an on-screen virtual mouse: a subclass supplies a layout and a map from child view ids
 * to codes, and touches on those children become cursor moves, button presses or wheel steps. The
 * constructor inflates the layout, lets bindViewCodes fill the map, gives the child coded -10 to
 * the MovingMouseController as its cursor, and listens to touches on every other mapped child.
 * onTouch forwards by code to the controller, which draws the cursor and reports synthetic events
 * to the listener set here.
 */
package com.veltetro.movingrtc.Default.mouse.handle

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.veltetro.movingrtc.Default.xbox.handle.MovingHelper
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.utils.LogUtil

abstract class MovingAbstractCursorView : FrameLayout,IMovingControllerView<Byte>,View.OnTouchListener {
    val TAG: String =MovingAbstractCursorView::class.java.name

    // 用于存储从布局文件中解析到的该View内部各个View的id和类型
    var mViewId2CodeMap = HashMap <Int, Byte>()

    val mouseController = MovingMouseController()
    /**
     * Absolute bounds passed with every cursor move; null leaves the cursor limited only by the
     * container.
     */
    var curseRangeRect: RectF? = null

    var viewWidth = 0
    var viewHeight = 0

    private var mouseMode = MovingMouseController.MouseMode.TOUCH

    var mouseListener: OnVirtuallyMouseListener? = null

    constructor(context: Context?): this(context, null)
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)
    /**
     * Order matters here: the layout must be inflated before bindViewCodes and findViewById run,
     * and mapped ids with no inflated view are skipped. A null context makes the !! throw.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        mViewId2CodeMap.clear()
        LayoutInflater.from(context).inflate(this.layoutResId, this)
        bindViewCodes(mViewId2CodeMap)
        this.setOnTouchListener(this);

        for (viewId in mViewId2CodeMap.keys) {
            val v = findViewById<View>(viewId) ?: continue
            val viewCode: Byte? = mViewId2CodeMap[viewId]
            viewCode ?: continue

            // -10：光标本身
            if (viewCode == (-10).toByte()) {
                mouseController.cursorView = v
            } else {
                v.setOnTouchListener(this)
            }
        }

        // The mode attribute is read only when XML attributes exist, as an ordinal defaulting to 0
        // (TOUCH); 1 selects DRAG and any other number makes values()[...] throw.
        if (attrs != null) {
            val array = this.context.obtainStyledAttributes(attrs, R.styleable.MovingVirtuallyMouseView)
            val modeOrdinal = array.getInt(R.styleable.MovingVirtuallyMouseView_movingMouseMode, 0)
            array.recycle()
            mouseMode = MovingMouseController.MouseMode.values()[modeOrdinal]
            setMouseMode(mouseMode)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        LogUtil.logError(TAG,"w =$w h = $h")
        viewWidth= w;
        viewHeight = h;
        // The controller clamps the cursor to these sizes and re-centers it on each change.
        mouseController?.updateContainerSize(w,h)
    }

    /**
     * Every touch is consumed, but a view with no code or an unlisted code sends nothing. The
     * result of MovingHelper.isActionDownOrMove becomes the pressed state for buttons and the
     * wheel.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val actionCnt: Int = event.pointerCount
        val cursorViewID = v.id
        val viewCode: Byte? = mViewId2CodeMap[cursorViewID]
        val actionDown: Boolean = MovingHelper.isActionDownOrMove(event)
        // 99、-10：移动光标；其余为按键（1、2、4：左、右、中键，-11、-12：滚轮上、下）
        if ((viewCode != null && viewCode == 99.toByte()) || viewCode != null && viewCode == (-10).toByte()) {
            mouseController.handleCursorMove(event,curseRangeRect)
        }
        else if( (viewCode != null && viewCode == 1.toByte()) ||
            (viewCode != null && viewCode == (-11).toByte())  ||
            (viewCode != null && viewCode == (-1).toByte()) ||
            (viewCode != null && viewCode == (-12).toByte()) ||
            (viewCode != null && viewCode == 1.toByte()) ||
            (viewCode != null && viewCode == 2.toByte()) ||
            (viewCode != null && viewCode == 4.toByte())){
            mouseController.handleButtonEvent(viewCode,actionDown,event)
        }

        return true

    }

    /**
     * This is read in this class's constructor, before subclass initializers run, so it must not
     * depend on subclass state.
     */
    abstract val layoutResId: Int

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        return true
    }

    fun setMouseMode(mode: MovingMouseController.MouseMode) {
        mouseController?.setMouseMode(mode)

    }

    open fun setOnVirtuallyMouseListener(listener: OnVirtuallyMouseListener?) {
        mouseListener = listener
        mouseController?.setOnVirtuallyMouseListener(listener)
    }

    interface OnVirtuallyMouseListener {
        fun onButton(event: MotionEvent?)
        fun onScroll(event: MotionEvent?)
        fun onMove(event: MotionEvent?)
    }
}
