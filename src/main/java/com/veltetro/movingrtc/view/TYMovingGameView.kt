/*
 * A FrameLayout that inflates the game layout and exposes its RTC container, a camera
 * SurfaceView's Surface, a loading overlay and a tips overlay, and hands input events to one
 * registered ObserverMode. When the context is a LifecycleOwner, the view observes it: the
 * main-thread coroutine scope used for overlay changes is cancelled on ON_DESTROY and replaced on
 * ON_CREATE. changeLoadingLayoutSize shows the overlays and changeLoadingLayout hides them. Both
 * overlay-showing paths wait 800 ms when TYMoving.exitingTheGame2 is set. setInputMode records the
 * mode and notifies the observer, and onMeasure forces the parent's full size when
 * movingIsItFullScreen is true.
 */
package com.veltetro.movingrtc.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.Glide
import com.veltetro.movingrtc.Default.xbox.view.TYMovingMouseView
import com.veltetro.movingrtc.R
import com.veltetro.movingrtc.TYMoving
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TYMovingGameView : FrameLayout, LifecycleObserver {
    private val TAG = TYMovingGameView::class.java.name

    //是否全屏幕显示
    var movingIsItFullScreen: Boolean = false
        set(value) {
            field = value
            requestLayout()
        }
    private var rtcLayout: FrameLayout? = null
    var movingMouseview: TYMovingMouseView? = null
    var movingMouseviewLayout: FrameLayout? = null
    private var scalingType: TYSurfaceViewRenderer.ScaleType? = null
    private var mirror: Boolean? = null
    private var attrs: AttributeSet? = null
    var surface: Surface? = null
    private var cameraSurface: SurfaceView? = null
    private var gameAppendViewsRootView: FrameLayout? = null
    private var Loadinglayout: LinearLayout? = null
    private var isTipsLayout: FrameLayout? = null
    var promptUsers: TextView? = null
    var gameDefault: ImageView? = null
    var gameStance: ImageView? = null


    private var observerMode: ObserverMode? = null

    /**
     * Overlay changes launch here so callers on any thread update views on the main thread; it is
     * var because a cancelled scope cannot launch again and onCreate swaps in a new one.
     */
    private var coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Holds the Int value of an InputMode, not the enum; it starts as 1 (MOUSE_MODE_TOUCH).
     */
    var mCurrentInputMode = InputMode.MOUSE_MODE_TOUCH.value


    private fun initGameView() {
        // Only a LifecycleOwner context registers this view, so only then do the annotated
        // onCreate and onDestroy handlers run.
        when (context) {
            is LifecycleOwner -> (context as LifecycleOwner).lifecycle.addObserver(this)
        }

        // Inflating with this as root attaches the children directly, which the findViewById
        // lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.moving_game_view, this)
        rtcLayout = findViewById(R.id.rtcLayout)
        cameraSurface = findViewById(R.id.cameraSurface)
        promptUsers = findViewById(R.id.promptUsers)
        gameAppendViewsRootView = findViewById(R.id.gameAppendViewsRootView)
        Loadinglayout = findViewById(R.id.Loadinglayout)
        isTipsLayout = findViewById(R.id.isTipsLayout)
        gameDefault = findViewById(R.id.gameDefault)
        gameStance = findViewById(R.id.gameStance)

        movingMouseview = findViewById(R.id.movingMouseview)
        movingMouseviewLayout = findViewById(R.id.movingMouseviewLayout)

        cameraSurface?.holder?.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // The Surface is kept once the holder creates it, so callers can read it later
                // through the public surface property.
                surface = holder.surface
            }

            override fun surfaceDestroyed(p0: SurfaceHolder) {
            }
        })
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initGameView()
        // This runs after inflation. XML inflation passes attrs, and there the flag defaults to
        // true; a view built in code gets null attrs and keeps false.
        initAttributeSet(attrs)
    }

    private fun initAttributeSet(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        this.attrs = attrs

        val array =
            context.obtainStyledAttributes(this.attrs, R.styleable.TYMovingGameView)
        movingIsItFullScreen = array.getBoolean(
            R.styleable.TYMovingGameView_movingIsItFullScreen,
            true
        )
        array.recycle()

    }

    /**
     * 更改loading界面 大小
     */
    fun changeLoadingLayoutSize(newHeight: Int) {
        coroutineScope.launch(Dispatchers.Main) {
            // Inside this FrameLayout subclass, LayoutParams means FrameLayout.LayoutParams. If
            // the overlay holds another type, the safe cast gives null and the size stays
            // unchanged.
            val layoutParams: LayoutParams? = Loadinglayout?.layoutParams as? LayoutParams
            layoutParams?.width = LinearLayout.LayoutParams.MATCH_PARENT
            layoutParams?.height = newHeight
            Loadinglayout?.layoutParams = layoutParams

            Loadinglayout?.visibility = VISIBLE
            isTipsLayout?.visibility = VISIBLE

            //如果是回主菜单一定要等待
            if (TYMoving.exitingTheGame2) {
                delay(800)
            }

            gameAppendViewsRootView?.visibility = VISIBLE

        }
    }


    /**
     * 更改loading背景
     */
    fun changeLoadingLayout() {
        coroutineScope.launch(Dispatchers.Main) {
            Loadinglayout?.visibility = GONE
            gameAppendViewsRootView?.visibility = GONE
            isTipsLayout?.visibility = GONE
        }
    }

    /**
     * 显示灰色背景
     */
    fun displayGrayscaleImage(state: Int) {
        // state goes straight to visibility, so it should be VISIBLE, INVISIBLE or GONE.
        coroutineScope.launch(Dispatchers.Main) {

            //如果是回主菜单一定要等待
            if (TYMoving.exitingTheGame2) {
                delay(800)
            }

            isTipsLayout?.visibility = state

        }
    }

    /**
     * 缓存图片
     */
    fun cacheImages() {
        coroutineScope.launch {
            //背景
            if (!TextUtils.isEmpty(TYMoving.getMovingConfig()?.defaultGameBackgroundImage)) {

                if (gameStance != null) {
                    // Glide refuses loads tied to a finishing or destroyed Activity, so that case
                    // loads through the application context.
                    if (isContextUsable(context)) {
                        Glide.with(context).load(TYMoving.getMovingConfig()?.defaultGameBackgroundImage)
                            .placeholder(R.drawable.game_default)
                            .error(R.drawable.game_default).into(gameStance!!)
                    } else {
                        Glide.with(context.applicationContext)
                            .load(TYMoving.getMovingConfig()?.defaultGameBackgroundImage)
                            .placeholder(R.drawable.game_default)
                            .error(R.drawable.game_default).into(gameStance!!)
                    }
                }

            }
        }
    }


    fun getRTSLayout(): FrameLayout? {
        // If the field is null, the container is looked up again in the inflated layout.
        if (rtcLayout == null) {
            rtcLayout = findViewById(R.id.rtcLayout)
        }
        return rtcLayout!!
    }


    fun setScaleType(scalingType: TYSurfaceViewRenderer.ScaleType?) {
        this.scalingType = scalingType
    }

    fun setDebugInfo(visitors: Boolean?) {

    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    fun setObserverMode(observer: ObserverMode) {
        observerMode = observer
    }

    fun setInputMode(inputMode: InputMode) {
        // The field is updated before the observer hears of it, so an observer that reads
        // mCurrentInputMode sees the new value.
        mCurrentInputMode = inputMode.value
        observerMode?.onInputModeChanged(inputMode.value)
    }


    fun onVirtuallyGenericMotionEvent(event: MotionEvent?) {
        // With no observer registered, the event is dropped.
        observerMode?.onGenericMotionEvent(event)
    }

    fun onVirtuallyKeyUp(keyCode: Int, event: KeyEvent?) {
        observerMode?.onKeyUp(keyCode, event)
    }

    fun onVirtuallyKeyDown(keyCode: Int, event: KeyEvent?) {
        observerMode?.onKeyDown(keyCode, event)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Cancelling also drops overlay changes still waiting in delay(800).
        coroutineScope.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        coroutineScope = CoroutineScope(Dispatchers.Main)
    }

    fun getAttrs(): AttributeSet {
        return attrs!!
    }

    fun isContextUsable(context: Context?): Boolean {
        if (context == null) return false
        // Only an Activity can be unusable here; application and other contexts always count as
        // usable.
        if (context is Activity) {
            //判断Activity是否退出
            val activity = context as Activity
            if (activity.isFinishing || activity.isDestroyed) {
                return false
            }
        }
        return true
    }

    fun clearImage() {
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super measures first; full-screen mode then overrides it with the parent's spec sizes
        // whatever the mode, so an AT_MOST 1080 width still measures 1080.
        if (movingIsItFullScreen) {
            val widthSize = MeasureSpec.getSize(widthMeasureSpec)
            val heightSize = MeasureSpec.getSize(heightMeasureSpec)
            setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            )
        }
    }

    /**
     * value is the number stored in mCurrentInputMode and passed to onInputModeChanged.
     */
    enum class InputMode(val value: Int) {
        INPUT_MODE_CURSOR(0),
        MOUSE_MODE_TOUCH(1),
        VIRTUALLY_MODE_TOUCH(2)
    }

    /**
     * Only one observer is held; setObserverMode replaces any earlier one.
     */
    interface ObserverMode {
        fun onInputModeChanged(inputMode: Int)
        fun onGenericMotionEvent(event: MotionEvent?)
        fun onKeyUp(keyCode: Int, event: KeyEvent?)
        fun onKeyDown(keyCode: Int, event: KeyEvent?)
    }

    /**
     * Reads through getRTSLayout, so it gets the same lazy lookup.
     */
    val rtsLayout: FrameLayout? get() = getRTSLayout()
}
