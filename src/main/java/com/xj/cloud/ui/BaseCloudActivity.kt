/*
 * Runs one cloud game session: initView logs the streaming SDK into a room, then each SDK message
 * needing a token makes handleMovingMessage ask the view model, whose LiveData observer hands the
 * token back to the SDK (auth, start, renew). The session from loginRoom and the queue id from the
 * start token are kept because later requests send them back. Physical-controller input reaches
 * the SDK only while the drawer is closed; the on-screen pad's always does. The concrete activity
 * must be a LauncherCloudGameActivity, since self casts to it, and SDK pause, resume and room exit
 * follow the activity lifecycle.
 */
package com.xj.cloud.ui

import android.os.Bundle
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veltetro.movingrtc.Default.xbox.handle.MovingGameButtonListener
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.constants.MovingError
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.listener.TYMovingListener
import com.xj.base.base.activity.BaseVmActivity
import com.xj.cloud.BR
import com.xj.cloud.R
import com.xj.cloud.databinding.CloudGameActivityBinding
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.ui.setting.SidebarSettingsFragment
import com.xj.cloud.utils.CloudKeyTranslator
import com.xj.cloud.view.state.CloudGameState
import com.xj.cloud.view.state.CloudLoadingState
import com.xj.cloud.vm.LauncherCloudGameViewModel
import com.xj.common.utils.XjLog
import com.xj.common.view.dialog.CommDialogFragment
import com.xj.pcvirtualbtn.inputcontrols.ControlsProfile
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import com.xj.pcvirtualbtn.inputcontrols.InputControlsView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 云游戏页面: drives the SDK (login, auth and start tokens from the view model, queue and loading
 * shown in the state view, renew, pause/resume, exit), feeds it the on-screen controls and runs the
 * in-game drawer. Extras: "gameId" (start_token's game), "appId" (auth_token's app, the game id when
 * absent), "gameName".
 */
abstract class BaseCloudActivity : BaseVmActivity<LauncherCloudGameViewModel, CloudGameActivityBinding>(),
    TYMovingListener {

    val TAG = "LauncherCloudGameActivity"
    /**
     * Null until initView creates it; every use goes through ?., so input or observer calls
     * arriving earlier do nothing.
     */
    var mMoving: TYMoving? = null
    /**
     * Not set in this class; while true, onResume skips the SDK resume, so a paused stream stays
     * paused when the app returns to the foreground.
     */
    var isPauseSDK = false

    /**
     * Readable from outside, changed only by initView; it keys every per-game setting and layout
     * lookup here.
     */
    var gameId = DEFAULT_GAME_ID
        private set
    private var appId = DEFAULT_GAME_ID
    /**
     * Room session from loginRoom, passed with every auth, start and renew request.
     */
    private var session = ""
    /**
     * Empty until the first start token arrives; echoed back in the renew request.
     */
    private var queueId = ""

    /**
     * Last stick and trigger values, from a joystick event or the setters; buildTriggerEvent
     * reuses the stick values so pressing a trigger doesn't snap the sticks back to centre.
     */
    private var leftX = 0f
    private var leftY = 0f
    private var rightX = 0f
    private var rightY = 0f
    private var triggerLeft = 0f
    private var triggerRight = 0f
    private var lastMoveTime = 0L

    private var gamePadEnabled = false
    /**
     * Created in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var inputControlsView: InputControlsView
        private set
    private lateinit var inputCallback: LauncherCloudGameActivityInputCallback
    private val inputControlsManager by lazy { InputControlsManager(this) }
    private var drawerFragmentIdSet = false

    /**
     * Unchecked cast: any concrete subclass other than LauncherCloudGameActivity throws
     * ClassCastException on first use.
     */
    private val self get() = this as LauncherCloudGameActivity

    override fun layoutId(): Int = R.layout.cloud_game_activity

    override fun setVariableId(): Int = BR.vm

    override fun initView(savedInstanceState: Bundle?) {
        // A missing or blank extra leaves DEFAULT_GAME_ID in place.
        intent.getStringExtra("gameId")?.takeIf { it.isNotBlank() }?.let { gameId = it }
        // Must follow the gameId line: a missing or blank "appId" falls back to the resolved game
        // id, e.g. only gameId "x" given yields appId "x".
        appId = intent.getStringExtra("appId")?.takeIf { it.isNotBlank() } ?: gameId

        // The overlay starts hidden and fills btnLayout; applyInputControlsProfile later decides
        // whether it or movingHandleView is shown.
        inputControlsView = InputControlsView(this)
        inputCallback = LauncherCloudGameActivityInputCallback(inputControlsView, self)
        inputControlsView.inputCallBack = inputCallback
        inputControlsView.visibility = View.GONE
        mDataBind.btnLayout.addView(
            inputControlsView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        mDataBind.movingHandleView.setMovingGameButtonListener(padListener)
        // Restores the stored per-game pad switch, which addGameLayout and editControls turn on.
        if (CloudGameSettingDataHelper.isVirtualGamepadOpen(gameId)) self.enableGamePadAndApplyProfile()

        mDataBind.cloudGameStateInfoView.updateGameState(CloudGameState.Loading)
        mDataBind.cloudGameStateInfoView.updateCloudLoadingState(CloudLoadingState.Pending)

        // The listener is added before loginRoom so messages the login sets off reach this
        // activity; the config comes from this game's stored settings.
        mMoving = TYMoving().also {
            it.addListener(this)
            it.TYConfig(CloudGameSettingDataHelper.buildTYConfig(gameId))
            session = it.loginRoom()
        }
    }

    override fun initObserver() {
        mViewModel.getAuthTokenLiveData().observe(this) { mMoving?.sendAuthMessage(it.token) }
        mViewModel.getStartTokenLiveData().observe(this) {
            // Stored before starting because SDK_RENEW_TOKEN_DATA later sends it back with the
            // renew request.
            queueId = it.payload.queue_id
            mMoving?.startGames(it.token, mDataBind.movingGameView)
        }
        mViewModel.getReNewTokenLiveData().observe(this) { mMoving?.sendRenewGame(it.token) }
        mViewModel.getUserTimeLiveData().observe(this) {
            mDataBind.cloudGameStateInfoView.updateUserLimitFromSeconds(it.expire_in.toLong())
            // the countdown shows for the last TIME_LIMIT_WARNING_SECONDS
            val quiet = (it.expire_in - TIME_LIMIT_WARNING_SECONDS).coerceAtLeast(0)
            // With expire_in 300, quiet is 240, so after 240 s onUserTimeLeft(60) runs; with 45,
            // quiet is 0 and onUserTimeLeft(45) runs at once. lifecycleScope cancels the wait if
            // the activity is destroyed.
            lifecycleScope.launch {
                delay(quiet * 1000L)
                onUserTimeLeft(it.expire_in - quiet)
            }
        }
        // Each event stream gets its own coroutine in lifecycleScope, so all stop when the
        // activity is destroyed.
        lifecycleScope.launch { receiveShowGamePadEvent { self.enableGamePadAndApplyProfile() } }
        lifecycleScope.launch { receiveHideGamePadEvent { self.disableGamePadAndReset() } }
        lifecycleScope.launch { receiveSwitchGamePadSettingEvent { addGameLayout() } }
        lifecycleScope.launch { receiveEditGamePadSettingEvent { editControls() } }
        lifecycleScope.launch { receiveExitActivityEvent { confirmExit() } }
        lifecycleScope.launch {
            // The whole config is rebuilt from storage so the changed Xbox-mouse switch reaches
            // the SDK.
            receiveEnableXboxMouse { mMoving?.TYConfig(CloudGameSettingDataHelper.buildTYConfig(gameId)) }
        }
        lifecycleScope.launch {
            receiveUpdateKeyControlsUi {
                inputControlsView.overlayOpacity = it.alpha
                mDataBind.movingHandleView.alpha = it.alpha
            }
        }
    }

    /** Called when the play time left (seconds) comes into the last TIME_LIMIT_WARNING_SECONDS. */
    protected open fun onUserTimeLeft(seconds: Int) {}

    /** The play time has run out: the SDK is paused (isPauseSDK). */
    open fun onPlayTimeEnd() {
        mDataBind.cloudGameStateInfoView.updateGameState(CloudGameState.Paused)
        mDataBind.cloudGameStateInfoView.updateStateText(getString(com.xj.language.R.string.cloud_play_time_end))
    }

    override fun onHandleMovingMessage(movingMessage: MovingMessage, data: Any?) {
        // Handling touches views and the view model, so it is posted to the UI thread;
        // runOnUiThread runs it at once when already there.
        runOnUiThread { handleMovingMessage(movingMessage, data) }
    }

    private fun handleMovingMessage(movingMessage: MovingMessage, data: Any?) {
        XjLog.i(TAG, "onHandleMovingMessage $movingMessage $data")
        val stateView = mDataBind.cloudGameStateInfoView
        when (movingMessage) {
            // The auth request uses appId, not gameId; a failure ends in showError.
            MovingMessage.SDK_AUTH_TOKEN_DATA -> mViewModel.requestAuthToken(session, appId, ::showError)
            MovingMessage.SDK_IN_THE_QUEUE -> {
                // A missing or non-JSON payload becomes an empty object, so the view shows
                // position 0 and wait 0.
                val queue = data as? JSONObject ?: JSONObject()
                stateView.updateGameState(CloudGameState.InQueue)
                stateView.setQueuePosition(queue.optInt("position"), queue.optLong("estimatedWaitTime"))
            }
            // the claim is through (after the queue): the start goes to the claimed server
            MovingMessage.SDK_START_GAME_DATA -> {
                stateView.updateGameState(CloudGameState.Loading)
                mViewModel.requestStartToken(session, gameId, ::showError)
            }
            // the start data is verified: the play time left counts from here
            MovingMessage.SDK_START_GAME_DATA_SUCCESS -> mViewModel.requestUserTime()
            // Non-Int data is ignored; e.g. 55 gives Claimed, the last stage whose progress (50)
            // is not above 55.
            MovingMessage.SDK_PROGRESS -> (data as? Int)?.let {
                stateView.updateCloudLoadingState(CloudLoadingState.fromProgress(it))
            }
            // Fades the background out over 300 ms once video is drawn; the listener finishes the
            // hide.
            MovingMessage.SDK_FIRST_FRAME_DRAWING_SUCCESS -> mDataBind.ivBg.animate().alpha(0f).setDuration(300)
                .setListener(HideBackgroundAnimatorListener(self)).start()
            MovingMessage.SDK_RENEW_TOKEN_DATA -> {
                // A missing payload or deadline sends "0"; {"deadline": 120} sends "120".
                val deadline = (data as? JSONObject)?.optInt("deadline") ?: 0
                mViewModel.requestReNewToken(deadline.toString(), session, queueId)
            }
            else -> {}
        }
    }

    override fun onMovingError(movingError: MovingError, message: String) {
        runOnUiThread { showError(message) }
    }

    override fun onMovingNodeReporting(movingNode: MovingNode) {}

    /**
     * Common failure sink for SDK and view-model errors: logs, shows Failed, and shows the
     * message, or no text when it is null.
     */
    private fun showError(message: String?) {
        XjLog.error(TAG, "cloud game error: $message")
        mDataBind.cloudGameStateInfoView.updateGameState(CloudGameState.Failed)
        mDataBind.cloudGameStateInfoView.updateStateText(message ?: "")
    }

    /** On-screen pad (TYMovingHandleView) → SDK. */
    private val padListener = object : MovingGameButtonListener {
        override fun onTouchEvent(event: MotionEvent) {
            mMoving?.onGenericMotionEvent(event)
        }

        override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent) {
            mMoving?.onKeyDown(keyCode, keyEvent)
        }

        override fun onKeyUp(keyCode: Int, keyEvent: KeyEvent) {
            mMoving?.onKeyUp(keyCode, keyEvent)
        }
    }

    /** A game controller's sticks and triggers go to the game while the drawer is closed. */
    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        // Only joystick MOVE events with the drawer closed; axes are recorded even when the SDK
        // declines the event, which then goes through normal dispatch.
        if (!isDrawerOpen() && ev.isFromSource(InputDevice.SOURCE_JOYSTICK) && ev.action == MotionEvent.ACTION_MOVE) {
            leftX = ev.getAxisValue(MotionEvent.AXIS_X)
            leftY = ev.getAxisValue(MotionEvent.AXIS_Y)
            rightX = ev.getAxisValue(MotionEvent.AXIS_Z)
            rightY = ev.getAxisValue(MotionEvent.AXIS_RZ)
            triggerLeft = ev.getAxisValue(MotionEvent.AXIS_LTRIGGER)
            triggerRight = ev.getAxisValue(MotionEvent.AXIS_RTRIGGER)
            if (mMoving?.onGenericMotionEvent(ev) == true) return true
        }
        return super.dispatchGenericMotionEvent(ev)
    }

    /** A game controller's buttons go to the game while the drawer is closed. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys that aren't gamepad buttons, and any the SDK does not consume, go through normal
        // handling, which is how Back reaches onBackPressed.
        if (!isDrawerOpen() && KeyEvent.isGamepadButton(keyCode) && mMoving?.onKeyDown(keyCode, event) == true) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (!isDrawerOpen() && KeyEvent.isGamepadButton(keyCode) && mMoving?.onKeyUp(keyCode, event) == true) return true
        return super.onKeyUp(keyCode, event)
    }

    fun getMoving(): TYMoving? = mMoving

    fun getOffsetLX() = leftX
    fun getOffsetLY() = leftY
    fun getOffsetRX() = rightX
    fun getOffsetRY() = rightY
    fun setOffsetLX(value: Float) { leftX = value }
    fun setOffsetLY(value: Float) { leftY = value }
    fun setOffsetRX(value: Float) { rightX = value }
    fun setOffsetRY(value: Float) { rightY = value }
    fun getTriggerLeft() = triggerLeft
    fun getTriggerRight() = triggerRight
    fun getLastMoveTime() = lastMoveTime
    fun setLastMoveTime(time: Long) { lastMoveTime = time }

    /** A stick event carrying the trigger's new value, the sticks kept where they are. */
    fun buildTriggerEvent(left: Boolean, pressed: Boolean): MotionEvent? {
        // e.g. left pressed sets triggerLeft to 1 and leaves triggerRight; the event carries both
        // triggers and all four stick axes.
        val value = if (pressed) 1f else 0f
        if (left) triggerLeft = value else triggerRight = value
        return CloudKeyTranslator.buildStickMotionEvent(leftX, leftY, rightX, rightY, triggerLeft, triggerRight)
    }

    /** Shows or hides the virtual gamepad (which one follows the game's profile). */
    fun setGamePadEnabled(enabled: Boolean) {
        // Enabling only records the flag; applyInputControlsProfile picks which pad becomes
        // visible.
        gamePadEnabled = enabled
        if (!enabled) {
            inputControlsView.editMode = false
            inputControlsView.visibility = View.GONE
            mDataBind.movingHandleView.visibility = View.GONE
        }
    }

    /** Releases everything held: sticks back to rest, triggers and buttons up. */
    fun resetControls() {
        triggerLeft = 0f
        triggerRight = 0f
        inputCallback.onStickReset(true)
        inputCallback.onStickReset(false)
        // Each pressed element sends a release with value 0 and is marked up, so a second reset
        // sends nothing.
        inputControlsView.profile.elements.filter { it.pressed }.forEach {
            inputCallback.onBindingEvent(it.binding, false, 0f)
            it.pressed = false
        }
    }

    /**
     * The built-in profile shows the standard pad; a game's own profile shows its controls in the
     * overlay instead.
     */
    fun applyInputControlsProfile() {
        // While the pad is disabled nothing is loaded or shown.
        if (!gamePadEnabled) return
        inputControlsManager.loadProfiles(true)
        // A game without its own layout falls back to the built-in default profile.
        val profile = inputControlsManager.getProfileByGameId(gameId) ?: inputControlsManager.getDefaultProfile()
        val opacity = InputControlsManager.getOverlayOpacity()
        inputControlsView.overlayOpacity = opacity
        mDataBind.movingHandleView.alpha = opacity
        if (profile.id == InputControlsManager.DEFAULT_PROFILE_ID) {
            inputControlsView.visibility = View.GONE
            mDataBind.movingHandleView.visibility = View.VISIBLE
        } else {
            inputControlsView.profile = profile
            inputControlsView.visibility = View.VISIBLE
            mDataBind.movingHandleView.visibility = View.GONE
        }
    }

    /** "More layouts": a new layout for this game, copied from the one in use, becomes current. */
    private fun addGameLayout(): ControlsProfile {
        inputControlsManager.loadProfiles(true)
        val from = inputControlsManager.getProfileByGameId(gameId) ?: inputControlsManager.getDefaultProfile()
        // Numbering example: copying "Pad" when the game already has 2 layouts names the new one
        // "Pad 3".
        val count = inputControlsManager.getProfiles().count { it.getGameId() == gameId }
        val profile = inputControlsManager.createProfile(gameId, "${from.getControlsProfileName()} ${count + 1}", from)
        // The copy becomes current and the pad switch is stored on, so reopening the game shows
        // it.
        InputControlsManager.setCurrentProfile(profile.id, gameId)
        CloudGameSettingDataHelper.setVirtualGamepadOpen(gameId, true)
        closeDrawer()
        self.enableGamePadAndApplyProfile()
        return profile
    }

    /** Key editor: the game's layout (a copy of the built-in one if it has none) is dragged into place. */
    private fun editControls() {
        inputControlsManager.loadProfiles(true)
        val current = inputControlsManager.getProfileByGameId(gameId)
        // The built-in profile hides the overlay, so edit mode would have nothing to drag; a copy
        // is made and made current first.
        if (current == null || current.id == InputControlsManager.DEFAULT_PROFILE_ID) addGameLayout()
        closeDrawer()
        CloudGameSettingDataHelper.setVirtualGamepadOpen(gameId, true)
        self.enableGamePadAndApplyProfile()
        // Set last, after the profile is applied and the overlay shown.
        inputControlsView.editMode = true
    }

    private fun confirmExit() {
        CommDialogFragment.newInstance(
            getString(com.xj.language.R.string.comm_dialog_tips),
            getString(com.xj.language.R.string.cloud_exit_game_confirm),
            getString(com.xj.language.R.string.comm_ok),
            getString(com.xj.language.R.string.comm_cancel),
        ) {
            // Only result 1 exits; any other result leaves the game running.
            if (it == 1) exitGame()
        }.show(supportFragmentManager, "exitCloudGame")
    }

    /** Leaves the game: the room is left as the screen goes (onDestroy). */
    fun exitGame() = finish()

    /**
     * The drawer's visibility is the single open flag that every input path checks.
     */
    fun isDrawerOpen() = mDataBind.layoutDrawer.visibility == View.VISIBLE

    fun openDrawer() {
        // The slider gets gameId only once, on the first opening.
        if (!drawerFragmentIdSet) {
            mDataBind.drawerWineSlider.setFragmentId(gameId)
            drawerFragmentIdSet = true
        }
        mDataBind.layoutDrawer.visibility = View.VISIBLE
        mDataBind.drawerWineSlider.showSidebarSettings()
        limitSidebar(Lifecycle.State.RESUMED)
    }

    fun closeDrawer() {
        if (!isDrawerOpen()) return
        mDataBind.drawerWineSlider.hideFragments()
        // Sidebars are capped at STARTED before the drawer hides, so the next opening's RESUMED is
        // a fresh resume.
        limitSidebar(Lifecycle.State.STARTED)
        mDataBind.layoutDrawer.visibility = View.GONE
    }

    /** Only a shown sidebar is resumed, so it reloads its lists each time the drawer opens. */
    private fun limitSidebar(state: Lifecycle.State) {
        // Only sidebar fragments already added are limited; with none, no transaction is made.
        val sidebars = supportFragmentManager.fragments.filterIsInstance<SidebarSettingsFragment>()
        if (sidebars.isEmpty()) return
        // commitAllowingStateLoss lets this run after state is saved, with the change lost if the
        // activity is restored.
        supportFragmentManager.beginTransaction().apply { sidebars.forEach { setMaxLifecycle(it, state) } }
            .commitAllowingStateLoss()
    }

    /** Back (or B) ends key editing, else opens or closes the drawer; leaving goes through its exit button. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            // Ending edit mode saves the edited profile; none of the branches finishes the
            // activity.
            inputControlsView.editMode -> {
                inputControlsView.editMode = false
                inputControlsManager.saveProfile(inputControlsView.profile)
            }
            isDrawerOpen() -> closeDrawer()
            else -> openDrawer()
        }
    }

    override fun onPause() {
        super.onPause()
        mMoving?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while isPauseSDK is set, so a deliberate pause outlasts background and
        // foreground switches.
        if (!isPauseSDK) mMoving?.onResume()
    }

    override fun onDestroy() {
        // Room exit, listener removal and SDK teardown all happen before super.onDestroy, in that
        // order.
        mMoving?.exitTheRoom()
        mMoving?.removeListener()
        mMoving?.onDestroy()
        super.onDestroy()
    }

    companion object {
        /** The game played when the launcher gives none. */
        const val DEFAULT_GAME_ID = "demo"
        const val TIME_LIMIT_WARNING_SECONDS = 60
    }
}
