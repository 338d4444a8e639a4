/*
 * Tests the PsSettingActivity tabs under Robolectric: basic settings through clicks and gamepad
 * keys, stream settings through a popup and text entry, export and import through share and
 * document-picker intents, and the logs row. setUp clears app state, opens the home screen and
 * clicks its settings button, so the settings activity starts from the intent home builds. Each
 * test checks values through a Preferences object it holds, and resets them through the Y button's
 * confirm dialog.
 */
package com.xj.psplay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.blankj.utilcode.util.SPUtils
import com.xiaoji.module.psstream.R
import com.xj.psplay.common.Preferences
import com.xj.psplay.common.RegisteredHost
import com.xj.psplay.common.database
import com.xj.psplay.lib.Target
import com.xj.psplay.settings.SettingsLogsFragment
import com.xj.psplay.ui.home.HomePSActivity
import com.xj.psplay.ui.setting.PsSettingActivity
import com.xj.psplay.ui.setting.tab.BasicSettingFragment
import com.xj.psplay.ui.setting.tab.ExportImportSettingFragment
import com.xj.psplay.ui.setting.tab.SettingsLogsActivity
import com.xj.psplay.ui.setting.tab.StreamSettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class PsSettingsTest {
    private lateinit var a: PsSettingActivity
    private lateinit var prefs: Preferences

    @Before fun setUp() {
        prefs = Preferences(freshApp())
        SPUtils.getInstance("PSStreamConfig").put("isFirstLaunch", false)
        // Touch mode is off so that D-pad presses move focus, as on a gamepad.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val home = launch(HomePSActivity::class.java)
        home.mDataBind.btnSetting.performClick()
        // Launches from the intent the home screen started rather than a bare intent.
        a = launch(PsSettingActivity::class.java, home.nextStarted())
    }

    @After fun tearDown() = closeActivities()

    /**
     * Scrolls first, because a RecyclerView binds holders only for laid-out rows, then waits until
     * the holder at i exists.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        idleUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun tab(i: Int) {
        // Selects title entity i as a user choosing tab i would. The idle step lets the fragment
        // switch.
        a.mDataBind.settingTitleRv.selectEntity(a.mViewModel.getTitleDataList()[i])
        idleUntil { true }
    }

    /**
     * The Y button opens a confirm dialog tagged "dialogFragment". The local find walks its view
     * tree depth first for the TextView whose text equals comm_ok, and clicks it.
     */
    private fun restoreDefaults() {
        a.mButtonClick_Y!!.invoke()
        idleUntil { a.supportFragmentManager.findFragmentByTag("dialogFragment") != null }
        val dialog = a.supportFragmentManager.findFragmentByTag("dialogFragment")!!.view!!
        // Returns the first match in depth-first order, or null for a leaf that is not the OK
        // text. The !! on the result fails the test if the dialog has no OK button.
        fun find(v: View): View? = if (v is TextView && v.text == a.getString(com.xj.language.R.string.comm_ok)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog)!!.performClick()
        idleUntil { true }
    }

    @Test fun basicSettingsAreStoredAndRestoredToDefaults() {
        val rv = (a.supportFragmentManager.fragments.first { it is BasicSettingFragment } as BasicSettingFragment).binding.recyclerView
        // The row-3 switch is rumble, which the reset below shows is on by default, so one click
        // turns it off.
        row(rv, 3).findViewById<View>(R.id.iv_switch).performClick()
        assertFalse(prefs.rumbleEnabled)
        // D-pad from the titles into the rows: A flips a switch; Down alone reaches the last row,
        // where A opens the logs
        a.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        a.press(KeyEvent.KEYCODE_BUTTON_A)
        assertTrue(prefs.swapCrossMoon)
        // Six presses reach row 6, the logs row that logsRowListsTheSessionLogs clicks directly.
        repeat(6) { a.press(KeyEvent.KEYCODE_DPAD_DOWN) }
        a.press(KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(SettingsLogsActivity::class.java.name, a.nextStarted()!!.component!!.className)
        // Restoring defaults turns swapCrossMoon off and rumble back on.
        restoreDefaults()
        assertFalse(prefs.swapCrossMoon)
        assertTrue(prefs.rumbleEnabled)
    }

    @Test fun streamingSettingsAreStoredAndRestoredToDefaults() {
        tab(1)
        val rv = (a.supportFragmentManager.fragments.first { it is StreamSettingFragment } as StreamSettingFragment).binding.recyclerView
        // layout2 in row 0 opens the resolution popup. Its option list follows Resolution order,
        // so RES_720P's ordinal is the row to click.
        row(rv, 0).findViewById<View>(R.id.layout2).performClick()
        idleUntil { shadowOf(a.application).latestPopupWindow?.isShowing == true }
        val options = shadowOf(a.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        row(options, Preferences.Resolution.RES_720P.ordinal).performClick()
        assertEquals(Preferences.Resolution.RES_720P, prefs.resolution)
        // Setting the text stores the bitrate at once, with no confirm step.
        row(rv, 3).findViewById<android.widget.EditText>(R.id.bitrateInputEt).setText("8000")
        assertEquals(8000, prefs.bitrate)
        restoreDefaults()
        assertEquals(Preferences.Resolution.RES_1080P, prefs.resolution)
        // The defaults are RES_1080P with no bitrate, and row 0 must show "1080P" after the reset.
        assertNull(prefs.bitrate)
        assertEquals("1080P", row(rv, 0).findViewById<TextView>(R.id.tvValue).text.toString())
    }

    @Test fun settingsAreExportedAndImported() {
        // A registered host is inserted first, so the export covers both a preference and a
        // database row.
        io { a.database.registeredHostDao().insert(RegisteredHost(target = Target.PS4_10, serverMac = "01:02:03:04:05:06", serverNickname = "PS4", rpRegistKey = "0f0f0f0f".toByteArray(), rpKey = ByteArray(16))) }
        prefs.resolution = Preferences.Resolution.RES_720P
        tab(2)
        val rv = (a.supportFragmentManager.fragments.first { it is ExportImportSettingFragment } as ExportImportSettingFragment).binding.recyclerView
        // Row 0 exports. The started activity carries an EXTRA_INTENT that shares a stream named
        // psplay_settings.json.
        row(rv, 0).performClick()
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val share = a.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("psplay_settings.json", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)

        // Everything is changed after the export, so the import can be seen restoring the
        // resolution, clearing the bitrate and bringing the deleted host back.
        prefs.resolution = Preferences.Resolution.RES_360P
        prefs.bitrate = 8000 // at its default (none) when exported
        io { a.database.registeredHostDao().deleteByMac("01:02:03:04:05:06").blockingAwait() }
        row(rv, 1).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        // The picker result points at psplay_settings.json in cacheDir, where the test expects the
        // export to have written it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(a.cacheDir, "psplay_settings.json"))))
        // Waits on the database because the host comes back only after the picked file is handled.
        idleUntil { io { a.database.registeredHostDao().getAll().blockingGet() }.isNotEmpty() }
        assertEquals(Preferences.Resolution.RES_720P, prefs.resolution)
        assertNull(prefs.bitrate)
        assertEquals("PS4", io { a.database.registeredHostDao().getAll().blockingGet() }.single().serverNickname)
    }

    @Test fun logsRowListsTheSessionLogs() {
        // Writes one log file into logsDir, so the list must show exactly that entry.
        File(SettingsLogsFragment.logsDir(a), "2026-01-02_03-04-05.log").writeText("ConnectedEvent\n")
        val rv = (a.supportFragmentManager.fragments.first { it is BasicSettingFragment } as BasicSettingFragment).binding.recyclerView
        row(rv, 6).performClick()
        val intent = a.nextStarted()!!
        assertEquals(SettingsLogsActivity::class.java.name, intent.component!!.className)
        val logs = launch(SettingsLogsActivity::class.java, intent)
        idleUntil { logs.findViewById<ListView>(R.id.logsList)?.adapter != null }
        val list = logs.findViewById<ListView>(R.id.logsList)
        assertEquals(1, list.adapter.count)
        // The item text only has to start with the file name.
        assertTrue(list.adapter.getItem(0).toString().startsWith("2026-01-02_03-04-05.log"))
    }
}
