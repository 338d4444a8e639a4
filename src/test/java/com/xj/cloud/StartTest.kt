package com.xj.cloud

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.veltetro.movingrtc.TYMovingManager
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the Application starts, then every launcher activity of the manifest
 * (and the screens the wider launcher opens) is launched and its screen written to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartTest {
    /** Screens that the wider launcher, which is not here, opens. */
    private val openedByLauncher = listOf<Class<out Activity>>(
        com.xj.cloud.ui.setting.CloudGameSettingActivity::class.java, com.xj.cloud.ui.ExchangeActivity::class.java
    )

    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CloudPlayApp)
        TYMovingManager.init()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val entries = app.packageManager.queryIntentActivities(launcher, 0)
            .map { Class.forName(it.activityInfo.name) as Class<out Activity> }
        // the game server on the configured address; the remote-play home lists the consoles the
        // console stand-in announces on 127.0.0.1; remote play's account service answers /ps5/* there too
        val gamePort = android.net.Uri.parse(app.getString(R.string.game_server_wss_url)).port
        standin.GameServer(gamePort).use { server ->
            com.xj.psplay.standin.AccountServiceStandIn().use { account ->
                account.answerOn(server.routes)
                com.xj.psplay.standin.ConsoleStandIn().use { (entries + openedByLauncher).forEach { shoot(it) } }
            }
        }
        launcherPieces()
    }

    /** The QR sign-in dialog (against the sign-in stand-in) and the region view, which the wider launcher opens. */
    private fun launcherPieces() {
        val signIn = standin.wechat.WechatSignInStandIn().start()
        com.xj.common.config.SdkConfig.Wechat.apiHost = signIn.baseUrl
        standin.wechat.DiffDevOAuthFactory.host = signIn.baseUrl
        val host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val dialog = com.xj.landscape.launcher.ui.dialog.QrLoginDialog.showInActivity(host)
        var waited = 0
        do {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(25)
        } while (dialog.binding.ivQrWechat.drawable == null && ++waited < 200)
        save(dialog.dialog!!.window!!.decorView, "QrLoginDialog")
        standin.wechat.DiffDevOAuthFactory.getDiffDevOAuth().stopAuth()
        signIn.stop()
        val page = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        page.setContentView(com.xj.bussiness.devicemanagement.view.XGPSettingDialogParentView(page))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        save(page.window.decorView, "XGPSettingDialogParentView")
    }

    private fun save(view: android.view.View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun shoot(screen: Class<out Activity>) {
        val activity = Robolectric.buildActivity(screen).setup().get()
        repeat(20) { Thread.sleep(25); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        File("target/screens/${screen.simpleName}.png").outputStream()
            .use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
