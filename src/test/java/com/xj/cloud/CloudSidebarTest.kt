package com.xj.cloud

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.ui.setting.SidebarSettingsFragment
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudSidebarTest {
    private val host = CloudTestServer()

    @After
    fun tearDown() = host.close()

    @Test
    fun eachSidebarControl() {
        val a = Robolectric.buildActivity(LauncherCloudGameActivity::class.java, Intent().putExtra("gameId", "g1"))
            .setup().get()
        a.onBackPressed() // opens the drawer on this game's settings
        lateinit var sidebar: SidebarSettingsFragment
        waitFor { a.supportFragmentManager.fragments.filterIsInstance<SidebarSettingsFragment>().firstOrNull()
            ?.also { sidebar = it }?.view != null }
        val b = sidebar.getBinding()

        // virtual pad on: the standard pad shows and the switch is stored for the game
        b.switchVirtualGamdpad.performClick()
        waitFor { a.mDataBind.movingHandleView.visibility == View.VISIBLE }
        assertTrue(CloudGameSettingDataHelper.isVirtualGamepadOpen("g1"))

        // more layouts: a layout of this game's own becomes current, shown in the overlay
        b.entranceEditMapping.performClick()
        waitFor { (b.rvMapping.adapter?.itemCount ?: 0) == 2 && b.rvMapping.findViewHolderForAdapterPosition(1) != null }
        b.rvMapping.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { a.inputControlsView.visibility == View.VISIBLE }
        assertEquals("g1", a.inputControlsView.profile.getGameId())

        // profile pick: back to the built-in layout
        a.onBackPressed()
        waitFor { b.rvMapping.findViewHolderForAdapterPosition(0) != null }
        b.rvMapping.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { a.mDataBind.movingHandleView.visibility == View.VISIBLE }
        assertTrue(InputControlsManager.isCurrentProfile(InputControlsManager.DEFAULT_PROFILE_ID, "g1"))

        // key editor: the game's layout in edit mode, drawer closed
        b.entranceSwitchMapping.performClick()
        waitFor { a.inputControlsView.editMode }
        assertTrue(!a.isDrawerOpen())

        // pad as mouse
        a.onBackPressed() // leaves editing
        a.onBackPressed()
        b.switchXboxMouse.performClick()
        assertTrue(CloudGameSettingDataHelper.isXboxMouseEnabled("g1"))

        // opacity: stored under the key the overlay reads, applied at once
        b.keyMapAlpha.setProgress(60)
        b.keyMapAlpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        waitFor { a.inputControlsView.overlayOpacity == 0.55f }
        assertEquals(0.55f, InputControlsManager.getOverlayOpacity())

        // exit, confirmed
        b.layoutBtnExit.performClick()
        waitFor { a.supportFragmentManager.findFragmentByTag("exitCloudGame") != null }
        confirmDialog(a.supportFragmentManager.findFragmentByTag("exitCloudGame")!!)
        assertTrue(a.isFinishing)
    }
}
