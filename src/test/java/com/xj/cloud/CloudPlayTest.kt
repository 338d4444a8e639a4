package com.xj.cloud

import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.veltetro.movingrtc.TYMoving
import com.veltetro.movingrtc.attachHidy
import com.veltetro.movingrtc.epic.glamorgan.action.Hidy
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.common.user.UserManager
import com.xj.language.R.string
import com.xj.pcvirtualbtn.inputcontrols.Binding
import com.xj.pcvirtualbtn.inputcontrols.ControlsProfile
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import kotlinx.coroutines.channels.Channel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudPlayTest {
    private lateinit var host: CloudTestServer

    @Before
    fun setUp() {
        host = CloudTestServer() // after the Application has set its own addresses
    }

    @After
    fun tearDown() {
        TYMoving.isActionMoving = false
        TYMoving.isHidyMoving = false
        host.close()
    }

    private fun launch() = host.launch(LauncherCloudGameActivity::class.java, Intent().putExtra("gameId", "g1"))

    private fun LauncherCloudGameActivity.stateText(id: Int) =
        mDataBind.cloudGameStateInfoView.findViewById<TextView>(id).text.toString()

    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.width / 2f, view.height / 2f, 0))
    }

    /** One session: claim, queue, start on the claimed server, touch controls to the SDK, then the play-time limit. */
    @Test
    fun playQueueTouchControlsAndTimeLimit() {
        // the game's layout has A
        val manager = InputControlsManager(RuntimeEnvironment.getApplication()).apply { loadProfiles(true) }
        val layout = manager.createProfile("g1", "Pad", ControlsProfile(0, "").apply {
            elements += ControlsProfile.Element(Binding.GAMEPAD_BUTTON_A, 0.5f, 0.5f, 0.3f)
        })
        InputControlsManager.setCurrentProfile(layout.id, "g1")
        CloudGameSettingDataHelper.setVirtualGamepadOpen("g1", true)
        CloudGameSettingDataHelper.setSwitchState(CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE, "g1", true)
        host.tokens.playSeconds[UserManager.token] = 3
        host.server.queueLength = 2
        val a = launch()

        // the auth token fetched from the token API opens the session, then the claim queues
        waitFor { host.server.received.any { it.first == "tsg" } }
        assertTrue(host.server.received.first { it.first == "a" }.second.contains("auth-"))
        // the queue position counts down as the stand-in reports it
        waitFor { a.stateText(R.id.tvInQueuePosition) == "1" }
        // then the start goes to the server claimed at the end of the queue
        waitFor { host.server.received.any { it.first == "dsg" } }
        val claimed = TYMoving.getMovingConfig2()!!.serverId!!
        val start = host.server.received.first { it.first == "dsg" }.second
        assertTrue(start, claimed > 0 && start.contains("\"serverId\":$claimed,"))
        // start data reached: the play time is asked for
        waitFor { a.stateText(R.id.tvUserLimitTime).isNotEmpty() }
        assertEquals(a.getString(string.cloud_user_limit_play_time, 0, 0), a.stateText(R.id.tvUserLimitTime))

        // touch controls: A on the overlay reaches the SDK as a controller report
        val frames = Channel<ByteArray>(Channel.UNLIMITED).also { attachHidy(a.mMoving!!, it) }
        TYMoving.isActionMoving = true
        TYMoving.isHidyMoving = true
        touch(a.inputControlsView, MotionEvent.ACTION_DOWN)
        awaitControllerReport(frames, Hidy.XboxButton.A)
        touch(a.inputControlsView, MotionEvent.ACTION_UP)
        // a pad's R3 shows the SDK's mouse view, hidden until then, the pad being a mouse
        val mouse = a.mDataBind.movingGameView.movingMouseviewLayout!!
        assertEquals(View.GONE, mouse.visibility)
        a.onKeyDown(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBR))
        assertEquals(View.VISIBLE, mouse.visibility)

        // the last seconds count down, then the game pauses
        waitFor { a.mDataBind.tvTopMessage.text == a.getString(string.cloud_toast_time_limit_2, 1) }
        waitFor { a.isPauseSDK }
        assertEquals(View.GONE, a.mDataBind.topHintView.visibility)
        assertEquals(a.getString(string.cloud_play_time_end), a.stateText(R.id.tvStatusNew))
    }

    /** The standard on-screen pad lays out with real bitmaps, and its A reaches the SDK as a controller report. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onScreenPadButtonReachesTheSdk() {
        CloudGameSettingDataHelper.setVirtualGamepadOpen("g1", true)
        val a = launch()
        val frames = Channel<ByteArray>(Channel.UNLIMITED).also { attachHidy(a.mMoving!!, it) }
        TYMoving.isActionMoving = true
        TYMoving.isHidyMoving = true
        waitFor { a.mDataBind.movingHandleView.isLaidOut && host.server.received.any { it.first == "dsg" } }
        touch(a.mDataBind.movingHandleView.findViewById(R.id.button_a), MotionEvent.ACTION_DOWN)
        awaitControllerReport(frames, Hidy.XboxButton.A)
        // a diagonal holds both its directions, and its release lets both go
        val upLeft = a.mDataBind.movingHandleView.findViewById<View>(R.id.dpad_up_left)
        touch(upLeft, MotionEvent.ACTION_DOWN)
        awaitControllerReport(frames, Hidy.XboxButton.DPadUp, Hidy.XboxButton.DPadLeft)
        touch(upLeft, MotionEvent.ACTION_UP)
        awaitControllerReport(frames, Hidy.XboxButton.DPadUp, Hidy.XboxButton.DPadLeft, held = false)
    }

    @Test
    fun refusedTokenShowsItsError() {
        host.tokens.refusedUserTokens += UserManager.token
        val a = launch()
        waitFor { a.stateText(R.id.tvStatusNew).let { it.isNotEmpty() && it != a.getString(string.cloud_game_start) } }
        assertFalse(host.server.received.any { it.first == "tsg" })
    }
}
