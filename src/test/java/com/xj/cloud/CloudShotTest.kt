package com.xj.cloud

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.xj.cloud.ui.ExchangeActivity
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.cloud.ui.setting.CloudGameSettingActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

/** The cloud screens as the start command shows them, written to target/screens/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w960dp-h540dp-land")
class CloudShotTest {
    private val host = CloudTestServer()

    @After
    fun tearDown() = host.close()

    private fun <T : Activity> shot(type: Class<T>, intent: Intent, name: String, ready: (T) -> Boolean) {
        val a = Robolectric.buildActivity(type, intent).setup().get()
        waitFor { ready(a) }
        val v = a.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun cloudScreens() {
        host.server.queueLength = 3
        shot(LauncherCloudGameActivity::class.java, Intent(), "cloud_play") {
            it.mDataBind.cloudGameStateInfoView.findViewById<android.widget.TextView>(R.id.tvInQueuePosition).text.isNotEmpty()
        }
        shot(CloudGameSettingActivity::class.java, Intent().putExtra("menuId", "1").putExtra("gameId", "demo"),
            "cloud_settings") { it.supportFragmentManager.fragments.any { f -> f.view != null } }
        shot(ExchangeActivity::class.java, Intent().putExtra("url_extra_key", host.server.httpUrl + "exchange"),
            "cloud_web") { true }
    }
}
