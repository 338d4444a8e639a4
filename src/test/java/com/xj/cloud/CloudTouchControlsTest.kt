package com.xj.cloud

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.TYMoving
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.pcvirtualbtn.inputcontrols.Binding
import com.xj.pcvirtualbtn.inputcontrols.ControlsProfile
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudTouchControlsTest {
    private val host = CloudTestServer()

    @After
    fun tearDown() {
        TYMoving.isActionMoving = false
        TYMoving.isHidyMoving = false
        host.close()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun touchControlReachesTheSdk() {
        // the game's layout has R3, which the SDK takes as "show the mouse" when the pad is a mouse
        val manager = InputControlsManager(RuntimeEnvironment.getApplication()).apply { loadProfiles(true) }
        val layout = manager.createProfile("g1", "Mouse", ControlsProfile(0, "").apply {
            elements += ControlsProfile.Element(Binding.GAMEPAD_BUTTON_R3, 0.5f, 0.5f, 0.3f)
        })
        InputControlsManager.setCurrentProfile(layout.id, "g1")
        CloudGameSettingDataHelper.setVirtualGamepadOpen("g1", true)
        CloudGameSettingDataHelper.setSwitchState(CloudSettingItemEntity.CONTENT_TYPE_USE_XBOX_MOUSE, "g1", true)

        val a = Robolectric.buildActivity(LauncherCloudGameActivity::class.java, Intent().putExtra("gameId", "g1"))
            .setup().get()
        // the stream is started with the start token (the claim follows), and the SDK takes input
        waitFor { host.server.received.any { it.first == "tsg" } }
        TYMoving.isActionMoving = true
        TYMoving.isHidyMoving = true
        val mouse = a.mDataBind.movingGameView.movingMouseviewLayout!!
        val before = mouse.visibility

        val overlay = a.inputControlsView
        touch(overlay, MotionEvent.ACTION_DOWN, overlay.width / 2f, overlay.height / 2f)
        touch(overlay, MotionEvent.ACTION_UP, overlay.width / 2f, overlay.height / 2f)
        assertEquals(if (before == View.GONE) View.VISIBLE else View.GONE, mouse.visibility)
    }
}
