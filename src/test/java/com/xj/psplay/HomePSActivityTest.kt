/*
 * Exercises HomePSActivity under Robolectric in a 960×540 landscape layout, against a
 * ConsoleStandIn and an AccountServiceStandIn. The tests cover the console list (discovered and
 * saved consoles), streaming by tapping a registered console, waking a standby console, the
 * Star-button menu, a start from a pinned shortcut, and refresh plus help. Each test starts from
 * freshApp with the first-launch flag off. tearDown closes activities before the console and
 * account service, so nothing the activity started keeps talking to them. Tiles are read from the
 * list's models as HostsEntity, and waitFor polls them until the console with this id shows the
 * wanted state and registration.
 */
package com.xj.psplay

import android.view.View
import android.widget.TextView
import com.xiaoji.module.psstream.R
import com.xj.psplay.common.Preferences
import com.xj.psplay.settings.SettingsLogsFragment
import android.content.pm.ShortcutManager
import androidx.test.platform.app.InstrumentationRegistry
import com.blankj.utilcode.util.SPUtils
import com.drake.brv.utils.models
import com.xj.psplay.common.database
import com.xj.psplay.standin.AccountServiceStandIn
import com.xj.psplay.standin.ConsoleStandIn
import com.xj.psplay.stream.StreamActivity
import com.xj.psplay.ui.entity.HostsEntity
import com.xj.psplay.ui.home.HomePSActivity
import com.xj.psplay.ui.home.MenuDialog
import com.xj.psplay.ui.utils.PSStreamConfigHelper
import com.xj.psplay.ui.utils.PsStreamHelper
import com.xj.psplay.ui.view.GuidePsDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomePSActivityTest {
    private lateinit var console: ConsoleStandIn
    private lateinit var account: AccountServiceStandIn
    /**
     * The hostId every tile lookup and state wait matches on.
     */
    private val id = "A1B2C3D4E5F6"

    @Before fun setUp() {
        freshApp()
        // freshApp clears this preference file, so the first-launch flag is turned off again here.
        SPUtils.getInstance("PSStreamConfig").put("isFirstLaunch", false)
        console = ConsoleStandIn()
        account = AccountServiceStandIn().also { useAccountService(it) }
    }

    @After fun tearDown() {
        closeActivities()
        console.close()
        account.close()
    }

    private fun home(): HomePSActivity {
        // key navigation (no touch mode), as with a gamepad: tiles take focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return launch(HomePSActivity::class.java)
    }
    /**
     * The last model is the add tile (isAddBtn), so this list includes it with a null hostName.
     */
    private fun tiles(a: HomePSActivity) = a.mDataBind.rvMain.models.orEmpty().map { it as HostsEntity }
    /**
     * Returns the view of this console's tile. If the console is absent (index -1) or its row is
     * not laid out, the !! throws.
     */
    private fun tile(a: HomePSActivity) = tiles(a).indexOfFirst { it.hostId == id }.let {
        a.mDataBind.rvMain.findViewHolderForAdapterPosition(it)!!.itemView
    }
    /**
     * registered compares whether the tile carries a registeredHost, so a discovered but
     * unregistered console matches only with registered = false.
     */
    private fun waitFor(a: HomePSActivity, state: String, registered: Boolean = true) =
        idleUntil { tiles(a).any { it.hostId == id && it.state == state && (it.registeredHost != null) == registered } }

    @Test fun listsDiscoveredConsolesAndSavedOnesOffline() {
        // A saved console whose id no ConsoleStandIn answers to stays listed as UNKNOWN, ahead of
        // the discovered console and the add tile.
        PSStreamConfigHelper.saveConfig(HostsEntity(state = "UNKNOWN", hostName = "Old PS4", hostType = "PS4", hostId = "0000AAAA0000"))
        val a = home()
        waitFor(a, "READY", registered = false)
        assertEquals(listOf("Old PS4", "PS5-StandIn", null), tiles(a).map { it.hostName })
        assertEquals("UNKNOWN", tiles(a)[0].state)
        assertTrue(tiles(a).last().isAddBtn)
    }

    @Test fun tapOnRegisteredConsoleStreamsFromIt() {
        // registerWith writes through Room, so it runs via io, off the main thread.
        io { registerWith(console) }
        val a = home()
        waitFor(a, "READY")
        for (verbose in listOf(false, true)) { // the session log has the reports only with verbose logging
            Preferences(a).logVerbose = verbose
            tile(a).performClick()
            // Clicking a READY registered tile starts StreamActivity and records this console as
            // the last launched one.
            val intent = a.nextStarted()!!
            assertEquals(StreamActivity::class.java.name, intent.component!!.className)
            assertEquals(id, PsStreamHelper.getLastLaunchPsStreamMachine()!!.hostId)
            // Launching StreamActivity from the captured intent starts a session on the console.
            // runningSessions reads 1 while it runs and 0 after back is pressed.
            val stream = launch(StreamActivity::class.java, intent)
            idleUntil { console.runningSessions == 1 }
            idleUntil { stream.findViewById<TextView>(R.id.tvState).text.contains(" s") } // a report
            stream.onBackPressed()
            idleUntil { console.runningSessions == 0 }
            // Reads the first of logFiles on each pass. It must always hold ConnectedEvent, and
            // hold ReportEvent only when verbose is on.
            val log = SettingsLogsFragment.logFiles(a).first().readText()
            assertEquals(listOf(true, verbose), listOf("ConnectedEvent" in log, "ReportEvent" in log))
        }
    }

    @Test fun consoleInStandbyIsWokenThenStreamed() {
        // Standby is set before registering, so the tile shows STANDBY and a click has to wake the
        // console first.
        console.standby = true
        io { registerWith(console) }
        val a = home()
        waitFor(a, "STANDBY")
        tile(a).performClick()
        idleUntil { console.wakeups == 1 && !console.standby }
        // Allows 15 s rather than the default 8 s, because the wake comes before the connect.
        idleUntil(15000) { org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(StreamActivity::class.java.name, a.nextStarted()!!.component!!.className)
    }

    /**
     * Opens the console menu with the Star button, runs whileOpen while the dialog shows, then
     * clicks the row at position item and waits for the dialog to go.
     */
    private fun menu(a: HomePSActivity, item: Int, whileOpen: () -> Unit = {}) {
        // Focus is cleared first so that the requestFocus below moves it onto this tile before
        // Star is pressed.
        tile(a).clearFocus()
        // the console list is rebound every second, which can move the focus: Star again until the menu shows
        idleUntil {
            if (a.supportFragmentManager.findFragmentByTag("MenuDialog") == null) {
                tile(a).requestFocus()
                // One 100 ms looper step lets the focus change land before the Star handler reads
                // it.
                idleUntil { true }
                a.mButtonClick_Star!!.invoke()
            }
            (a.supportFragmentManager.findFragmentByTag("MenuDialog") as? MenuDialog)?.dialog?.isShowing == true
        }
        whileOpen()
        val dialog = (a.supportFragmentManager.findFragmentByTag("MenuDialog") as MenuDialog).dialog!!
        val rv = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(com.xiaoji.module.psstream.R.id.rvMain)
        idleUntil { rv.findViewHolderForAdapterPosition(item) != null }
        rv.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        // Waiting for the menu to close lets the next menu call start without a leftover dialog.
        idleUntil { a.supportFragmentManager.findFragmentByTag("MenuDialog") == null }
    }

    @Test fun menuConnectsWakesMakesShortcutAndDeletes() {
        io { registerWith(console) }
        val a = home()
        waitFor(a, "READY")
        // Menu row 1 wakes the console. For a console that is already awake, it only shows the
        // already-awake toast.
        menu(a, 1)
        idleUntil { ShadowToast.getTextOfLatestToast() == a.getString(com.xj.language.R.string.psstream_state_already_awake) }
        menu(a, 2)
        val shortcuts = a.getSystemService(ShortcutManager::class.java)
        idleUntil { shortcuts.pinnedShortcuts.isNotEmpty() }
        val shortcut = shortcuts.pinnedShortcuts.single()
        // The pinned shortcut carries the console id and isShortcut = true. These are the same
        // extras shortcutStartConnectsToItsConsole launches with.
        assertEquals(id, shortcut.intent.getStringExtra("id"))
        assertTrue(shortcut.intent.getBooleanExtra("isShortcut", false))
        // focus moves to the add tile while the menu is open (as when the list is rebound): the menu keeps its console
        menu(a, 0) { a.mDataBind.rvMain.findViewHolderForAdapterPosition(tiles(a).lastIndex)!!.itemView.requestFocus() }
        idleUntil { org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(StreamActivity::class.java.name, a.nextStarted()!!.component!!.className)
        menu(a, 3)
        // After the delete in row 3, the console is still discovered, so its tile stays but has no
        // registeredHost, and the Room table must be empty.
        waitFor(a, "READY", registered = false)
        assertTrue(io { a.database.registeredHostDao().getAll().blockingGet() }.isEmpty())
    }

    @Test fun shortcutStartConnectsToItsConsole() {
        io { registerWith(console) }
        // Starting with the shortcut extras must go on to StreamActivity without any click.
        val intent = android.content.Intent().putExtra("isShortcut", true).putExtra("id", id)
        val a = launch(HomePSActivity::class.java, intent)
        idleUntil(15000) { org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(StreamActivity::class.java.name, a.nextStarted()!!.component!!.className)
    }

    @Test fun refreshSearchesAgainAndHelpShowsTheGuide() {
        val a = home()
        waitFor(a, "READY", registered = false)
        // The console is closed before the refresh through mButtonClick_X, so the new search finds
        // nothing and the tile must disappear.
        console.close()
        a.mButtonClick_X!!.invoke()
        idleUntil { tiles(a).none { it.hostId == id } }
        a.mDataBind.btnHelper.performClick()
        idleUntil { a.supportFragmentManager.findFragmentByTag("guideOpenPsDialog") is GuidePsDialogFragment }
        // Checked after the guide shows, so the console has not come back in the meantime.
        assertNull(tiles(a).firstOrNull { it.hostId == id })
    }
}
