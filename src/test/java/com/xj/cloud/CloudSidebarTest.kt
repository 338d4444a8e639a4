package com.xj.cloud

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.ui.setting.SidebarSettingsFragment
import com.xj.pcvirtualbtn.inputcontrols.InputControlsManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudSidebarTest {
    private lateinit var host: CloudTestServer

    @Before
    fun setUp() {
        host = CloudTestServer() // after the Application has set its own addresses
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun eachSidebarControl() {
        val manager = InputControlsManager(RuntimeEnvironment.getApplication())
        manager.loadProfiles(true)
        val gameLayout = manager.createProfile("g1", "Racing", manager.getDefaultProfile())
        val a = host.launch(LauncherCloudGameActivity::class.java, Intent().putExtra("gameId", "g1"))
        a.onBackPressed() // opens the drawer on this game's settings
        lateinit var sidebar: SidebarSettingsFragment
        waitFor { a.supportFragmentManager.fragments.filterIsInstance<SidebarSettingsFragment>().firstOrNull()
            ?.also { sidebar = it }?.view != null }
        val b = sidebar.getBinding()

        // virtual pad on: the standard pad shows and the switch is stored for the game
        b.switchVirtualGamdpad.performClick()
        waitFor { a.mDataBind.movingHandleView.visibility == View.VISIBLE }
        assertTrue(CloudGameSettingDataHelper.isVirtualGamepadOpen("g1"))

        // profile pick: the game's own layout, shown in the overlay
        b.entranceEditMapping.performClick()
        waitFor { (b.rvMapping.adapter?.itemCount ?: 0) == 3 && b.rvMapping.findViewHolderForAdapterPosition(2) != null }
        b.rvMapping.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { a.inputControlsView.visibility == View.VISIBLE }
        assertEquals(gameLayout.id, a.inputControlsView.profile.id)

        // more layouts: a new layout of this game, copied from the one in use, becomes current
        b.rvMapping.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { a.inputControlsView.profile.id > gameLayout.id }
        assertEquals("g1", a.inputControlsView.profile.getGameId())
        assertTrue(!a.isDrawerOpen())

        // key editor: the game's layout in edit mode, drawer closed
        a.onBackPressed()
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
