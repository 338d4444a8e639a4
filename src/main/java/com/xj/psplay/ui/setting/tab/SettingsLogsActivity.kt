/*
 * Hosts SettingsLogsFragment in a full-screen activity, setting up the immersion bar before
 * inflating the layout that holds the fragment container.
 */
package com.xj.psplay.ui.setting.tab

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.xiaoji.module.psstream.R
import com.xj.psplay.settings.SettingsLogsFragment

class SettingsLogsActivity : AppCompatActivity() {
    /**
     * The defaults give dark status bar font and hide the bars; callers can pass other values.
     */
    fun enableImmersionBar(boolean: Boolean = true,barHide: BarHide = BarHide.FLAG_HIDE_BAR) {
        ImmersionBar.with(this)
            .fullScreen(true)
            .statusBarDarkFont(boolean)
            .hideBar(barHide)
            .init()
    }
    private fun showSettingsLogsFragment() {
        val fragment = SettingsLogsFragment()
        // replace removes whatever already sits in fragmentContainer, and the tag lets the
        // fragment be looked up by name later.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, "SettingsLogsFragment")
            .commit()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableImmersionBar()
        setContentView(R.layout.psstream_activity_settings_logs)

        // After recreation the fragment manager restores the earlier fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            // 只在首次创建时显示Fragment
            showSettingsLogsFragment()
        }
    }
}
