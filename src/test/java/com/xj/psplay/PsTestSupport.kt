package com.xj.psplay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.InputEvent
import android.view.KeyEvent
import androidx.room.Room
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.xj.psplay.common.AppDatabase
import com.xj.psplay.common.RegisteredHost
import com.xj.psplay.common.database
import com.xj.psplay.lib.Target
import com.xj.psplay.standin.AccountServiceStandIn
import com.xj.psplay.standin.ConsoleStandIn
import com.drake.net.NetConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration
import java.util.concurrent.Executors

/** Runs the main looper (its clock 100 ms a step) until [done] holds. */
fun idleUntil(timeoutMs: Long = 8000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    do {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    } while (!done())
}

/** Runs [block] off the main thread (Room refuses the main thread) and returns its result. */
fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { block() }.get()

/** A fresh app state: the Room database, the saved consoles and the last-launched console. */
fun freshApp(): Application {
    val app = RuntimeEnvironment.getApplication()
    Utils.init(app)
    // in memory, so no thread of an earlier test reaches this test's registrations
    AppDatabase.instance = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    SPUtils.getInstance("PSStreamConfig").clear()
    SPUtils.getInstance("ps_stream_values_helper").clear()
    return app
}

/** Registers this device with [console] as the console itself would (keys it knows). */
fun registerWith(console: ConsoleStandIn): RegisteredHost {
    console.registrations["0a1b2c3d"] = "00112233445566778899aabbccddeeff"
    val host = RegisteredHost(
        target = Target.PS5_1, serverMac = console.mac.chunked(2).joinToString(":"),
        serverNickname = console.hostName, rpRegistKey = "0a1b2c3d".toByteArray(),
        rpKey = "00112233445566778899aabbccddeeff".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    )
    RuntimeEnvironment.getApplication().database.registeredHostDao().insert(host)
    return host
}

/** Points the app's HTTP requests at [account]. */
fun useAccountService(account: AccountServiceStandIn) {
    NetConfig.host = account.baseUrl
}

private val started = mutableListOf<ActivityController<out Activity>>()

/** Starts an activity; [closeActivities] ends it (the event bus and discovery outlive a test otherwise). */
fun <A : Activity> launch(type: Class<A>, intent: Intent? = null): A =
    Robolectric.buildActivity(type, intent).setup().also { started += it }.get()

fun closeActivities() {
    started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    started.clear()
}

fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

/** Presses a gamepad key through the window, as on a device (the D-pad moves focus); the window first gets the focus it needs for keys. */
fun Activity.press(code: Int) {
    val root = ReflectionHelpers.callInstanceMethod<Any>(window.decorView, "getViewRootImpl")
    ReflectionHelpers.callInstanceMethod<Any>(root, "windowFocusChanged", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
        ReflectionHelpers.callInstanceMethod<Any>(root, "dispatchInputEvent", ClassParameter.from(InputEvent::class.java, KeyEvent(action, code)))
    idleUntil { true }
}
