package com.xj.cloud

import android.content.Intent
import android.view.View
import com.xj.cloud.ui.LauncherCloudGameActivity
import com.xj.common.user.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CloudPlayTest {
    private val host = CloudTestServer()

    @After
    fun tearDown() = host.close()

    private fun launch() = Robolectric.buildActivity(
        LauncherCloudGameActivity::class.java, Intent().putExtra("gameId", "g1")
    ).setup().get()

    private fun LauncherCloudGameActivity.stateText(id: Int) =
        mDataBind.cloudGameStateInfoView.findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun playQueuesUpToStartData() {
        host.server.queueLength = 1
        val a = launch()
        // the auth token fetched from the token API opens the session, then the claim queues
        waitFor { host.server.received.any { it.first == "tsg" } }
        assertTrue(host.server.received.first { it.first == "a" }.second.contains("auth-"))
        waitFor { a.stateText(R.id.tvInQueuePosition) == "1" }
        // start data reached: a server is granted and the play time asked for
        waitFor { a.mDataBind.cloudGameStateInfoView.findViewById<View>(R.id.tvUserLimitTime).let {
            (it as android.widget.TextView).text.isNotEmpty() } }
        assertEquals(a.getString(com.xj.language.R.string.cloud_user_limit_play_time, 1, 0), a.stateText(R.id.tvUserLimitTime))
    }

    @Test
    fun refusedTokenShowsItsError() {
        host.tokens.refusedUserTokens += UserManager.token
        val a = launch()
        waitFor { a.stateText(R.id.tvStatusNew).isNotEmpty() && a.stateText(R.id.tvStatusNew) != a.getString(com.xj.language.R.string.cloud_game_start) }
        assertFalse(host.server.received.any { it.first == "tsg" })
    }

    @Test
    fun playTimeCountsDownThenPauses() {
        host.tokens.playSeconds[UserManager.token] = 3
        val a = launch()
        waitFor { a.mDataBind.topHintView.visibility == View.VISIBLE }
        waitFor { a.mDataBind.tvTopMessage.text == a.getString(com.xj.language.R.string.cloud_toast_time_limit_2, 1) }
        waitFor { a.isPauseSDK }
        assertEquals(View.GONE, a.mDataBind.topHintView.visibility)
        assertEquals(a.getString(com.xj.language.R.string.cloud_play_time_end), a.stateText(R.id.tvStatusNew))
    }
}
