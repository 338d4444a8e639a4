package com.xj.cloud

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.veltetro.movingrtc.TYMoving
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /** One session: claim, queue, start data, a touch control's key to the SDK, then the play-time limit. */
    @Test
    fun playQueueTouchControlsAndTimeLimit() {
        // the game's layout has R3, which the SDK takes as "show the mouse" when the pad is a mouse
        val manager = InputControlsManager(RuntimeEnvironment.getApplication()).apply { loadProfiles(true) }
        val layout = manager.createProfile("g1", "Mouse", ControlsProfile(0, "").apply {
            elements += ControlsProfile.Element(Binding.GAMEPAD_BUTTON_R3, 0.5f, 0.5f, 0.3f)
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
        // start data reached: the play time is asked for
        waitFor { a.stateText(R.id.tvUserLimitTime).isNotEmpty() }
        assertEquals(a.getString(string.cloud_user_limit_play_time, 0, 0), a.stateText(R.id.tvUserLimitTime))

        // touch controls: R3 on the overlay reaches the SDK, which toggles its mouse view
        val mouse = a.mDataBind.movingGameView.movingMouseviewLayout!!
        val before = mouse.visibility
        TYMoving.isActionMoving = true
        TYMoving.isHidyMoving = true
        touch(a.inputControlsView, MotionEvent.ACTION_DOWN)
        touch(a.inputControlsView, MotionEvent.ACTION_UP)
        assertEquals(if (before == View.GONE) View.VISIBLE else View.GONE, mouse.visibility)

        // the last seconds count down, then the game pauses
        waitFor { a.mDataBind.tvTopMessage.text == a.getString(string.cloud_toast_time_limit_2, 1) }
        waitFor { a.isPauseSDK }
        assertEquals(View.GONE, a.mDataBind.topHintView.visibility)
        assertEquals(a.getString(string.cloud_play_time_end), a.stateText(R.id.tvStatusNew))
    }

    @Test
    fun refusedTokenShowsItsError() {
        host.tokens.refusedUserTokens += UserManager.token
        val a = launch()
        waitFor { a.stateText(R.id.tvStatusNew).let { it.isNotEmpty() && it != a.getString(string.cloud_game_start) } }
        assertFalse(host.server.received.any { it.first == "tsg" })
    }
}
