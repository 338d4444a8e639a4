/*
 * Exercises two screens under Robolectric with a paused looper. On CloudGameSettingActivity for
 * game g1, it picks a frame rate from a popup and toggles a switch. It then restores defaults
 * through a confirm dialog and checks the two-step back behaviour, reading stored values through
 * CloudGameSettingDataHelper. On ExchangeActivity, it checks the URL handed to the WebView and
 * that the page's JavaScript interface closes the screen. The shared waitFor keeps running the
 * looper until each condition holds.
 */
package com.xj.cloud

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xj.cloud.data.model.entity.CloudSettingItemEntity
import com.xj.cloud.ui.ExchangeActivity
import com.xj.cloud.ui.setting.CloudGameSettingActivity
import com.xj.cloud.ui.setting.CloudGameSettingDataHelper
import com.xj.cloud.ui.setting.CommCloudSettingItemFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudSettingScreensTest {

    @Test
    fun settingsPickToggleRestoreBack() {
        val a = Robolectric.buildActivity(CloudGameSettingActivity::class.java, Intent()
            .putExtra("menuId", "1").putExtra("gameId", "g1").putExtra("gameName", "Game%201")).setup().get()
        lateinit var list: RecyclerView
        // The list sits in a fragment added later. The wait ends only once position 4 has a view
        // holder, and list is kept for the rest of the test.
        waitFor { a.supportFragmentManager.fragments.filterIsInstance<CommCloudSettingItemFragment>().firstOrNull()
            ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { list = it }?.findViewHolderForAdapterPosition(4) != null }

        // pick an option: frame rate 30 is stored for the game and shown on its row
        val fpsRow = list.findViewHolderForAdapterPosition(2)!!.itemView
        // The click target is the row's inner layout view, which opens the options as a popup
        // window.
        fpsRow.findViewById<android.view.View>(com.xj.common.R.id.layout).performClick()
        // The popup is found through the application shadow's latest popup window, not through the
        // row.
        val options = shadowOf(a.application).latestPopupWindow!!.contentView as LinearLayout
        // Child 1 of the popup content is the option that the following asserts expect to store 30
        // FPS.
        options.getChildAt(1).performClick()
        waitFor { fpsRow.findViewById<TextView>(com.xj.common.R.id.tv_content).text == "30 FPS" }
        assertEquals("30 FPS", CloudGameSettingDataHelper.getFpsLimitText("g1"))

        // toggle a switch: idle scheduling on
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Both the raw switch value and isIdleAliteEnabled must report the change.
        assertTrue(CloudGameSettingDataHelper.getSwitchValue(CloudSettingItemEntity.CONTENT_TYPE_IDLE_ALITE, "g1"))
        assertTrue(CloudGameSettingDataHelper.isIdleAliteEnabled("g1"))

        // restore defaults, confirmed: both back to their defaults
        a.mDataBind.btnY.performClick()
        // The restore dialog appears asynchronously, so its tag must be found before it can be
        // confirmed.
        waitFor { a.supportFragmentManager.findFragmentByTag("showResetSingleDialog") != null }
        confirmDialog(a.supportFragmentManager.findFragmentByTag("showResetSingleDialog")!!)
        // After confirming, both settings are back to their defaults: idle scheduling off and 60
        // FPS.
        assertFalse(CloudGameSettingDataHelper.isIdleAliteEnabled("g1"))
        assertEquals("60 FPS", CloudGameSettingDataHelper.getFpsLimitText("g1"))

        // back: the first press returns focus to the menu, the second closes the screen
        fpsRow.requestFocus()
        // With focus inside the list, the first back press only moves focus, so the activity is
        // not yet finishing.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun webPageClosesFromItsPage() {
        // The page is never served; only the URL handed to the WebView is checked.
        val url = "http://127.0.0.1:1/exchange"
        val a = Robolectric.buildActivity(ExchangeActivity::class.java, Intent().putExtra("url_extra_key", url))
            .setup().get()
        val web = shadowOf(a.mDataBind.webView)
        assertEquals(url, web.lastLoadedUrl)
        // The page's JavaScript object is registered under the name gamehub.
        val gamehub = web.getJavascriptInterface("gamehub") as ExchangeActivity.ProductJsInterface
        // An argument of 2 leaves the screen open; only 1 finishes it.
        gamehub.closeDetail(2)
        assertFalse(a.isFinishing)
        gamehub.closeDetail(1)
        assertTrue(a.isFinishing)
    }
}
