/*
 * Robolectric tests that run TYMoving sessions against a local GameServer: login, token auth,
 * queueing, claiming a server, renewing, exiting, configuration, cached speed results and pad
 * input order. setUp starts a server that accepts only "good-token", initializes the manager
 * against it and creates a TYMoving whose listener records every message, its data and every
 * error. Most tests reach the claimed state through claimServer. tearDown exits and waits for the
 * room to go idle before closing the server and the databases.
 */
package com.veltetro.movingrtc

import android.view.KeyEvent
import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.constants.MovingError
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.constants.claim.ClaimToEpicPrivateCode
import com.veltetro.movingrtc.db.SpeedState
import com.veltetro.movingrtc.db.SpeedTurn
import com.veltetro.movingrtc.db.SpeedTurnDatabase
import com.veltetro.movingrtc.epic.Epic
import com.veltetro.movingrtc.epic.glamorgan.action.time.RenewTokenTiemLoop
import com.veltetro.movingrtc.epic.EpicToMovingSDKImpl
import com.veltetro.movingrtc.listener.TYMovingListener
import com.veltetro.movingrtc.socket.data.ModuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.GameServer
import java.util.concurrent.CopyOnWriteArrayList

/** Signalling jobs from TYMovingManager.init(app)…bulid() and TYMoving() against the game-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MovingSessionTest {
    private lateinit var server: GameServer
    private lateinit var moving: TYMoving
    /**
     * messages and data are appended in the same callback, so data at index i belongs to message
     * i. Copy-on-write lists let the test thread read them while callbacks append.
     */
    private val messages = CopyOnWriteArrayList<MovingMessage>()
    private val data = CopyOnWriteArrayList<Any?>()
    private val errors = CopyOnWriteArrayList<MovingError>()

    private val listener = object : TYMovingListener {
        override fun onHandleMovingMessage(message: MovingMessage, data: Any?) { messages += message; this@MovingSessionTest.data += data }
        override fun onMovingError(error: MovingError, message: String) { errors += error }
        override fun onMovingNodeReporting(node: MovingNode) {}
    }

    @Before fun setUp() {
        server = GameServer(0).apply { acceptedTokens += "good-token" }
        TYMovingManager.init(RuntimeEnvironment.getApplication())
            .setWssConnectUrl(server.wsUrl).setServerAddress(server.httpUrl).setWssConnectTimeout(5).bulid()
        moving = TYMoving()
        moving.addListener(listener)
        moving.TYConfig(TYConfig().apply { gameName = "demo"; branding = "test" })
    }

    @After fun tearDown() {
        moving.exitTheRoom()
        // Waiting for IDLE lets the session finish closing before the server goes away.
        waitFor { moving.obtainSDKStatus()?.roomState == com.veltetro.movingrtc.socket.data.MovingRoomState.IDLE }
        server.close()
        closeProcessDatabases()
    }

    @Test fun acceptedTokenQueuesThenClaimsAServer() {
        server.queueLength = 2
        assertTrue(moving.loginRoom().isNotEmpty())
        assertTrue("connected", waitFor { MovingMessage.SDK_AUTH_TOKEN_DATA in messages })
        moving.sendAuthMessage("good-token")
        assertTrue("start-game data $messages $errors", waitFor { MovingMessage.SDK_START_GAME_DATA in messages })
        assertTrue(MovingMessage.SDK_AUTH_TOKEN_SUCCESS in messages)
        assertTrue(MovingMessage.SDK_IN_THE_QUEUE in messages)
        // The first two messages the server received must be "a" and then "tsg", in that order.
        assertEquals(listOf("a", "tsg"), server.received.map { it.first }.take(2))
    }

    /**
     * Assumes messages holds nothing from an earlier session; the tests clear it before calling
     * this a second time.
     */
    private fun claimServer() {
        moving.loginRoom()
        assertTrue("connected", waitFor { MovingMessage.SDK_AUTH_TOKEN_DATA in messages })
        moving.sendAuthMessage("good-token")
        assertTrue("start-game data $messages $errors", waitFor { MovingMessage.SDK_START_GAME_DATA in messages })
    }

    /** A second TYMoving in the process, after the first has exited, queues and gets its start data too. */
    @Test fun aSecondSessionQueuesAndStarts() {
        claimServer()
        moving.exitTheRoom()
        assertTrue(waitFor { MovingMessage.SDK_USER_EXIT in messages })
        // Clearing makes the next checks see only what the new session reports.
        messages.clear()
        server.queueLength = 2
        moving = TYMoving().apply { addListener(listener) }
        claimServer()
        assertTrue(MovingMessage.SDK_IN_THE_QUEUE in messages)
    }

    /** The same TYMoving logs in again after exiting, and the new session still reports to the listener. */
    @Test fun theSameInstanceLogsInAgainAfterExit() {
        claimServer()
        moving.exitTheRoom()
        assertTrue(waitFor { MovingMessage.SDK_USER_EXIT in messages })
        messages.clear()
        claimServer()
    }

    /** Module reports reach the listener in the order they were made: the queue counts down. */
    @Test fun queueUpdatesArriveInOrder() {
        val got = CopyOnWriteArrayList<Any?>()
        // Delegation forwards every callback to the test listener except onHandleMovingMessage,
        // which collects only the data.
        val impl = EpicToMovingSDKImpl(object : TYMovingListener by listener {
            override fun onHandleMovingMessage(message: MovingMessage, data: Any?) { got += data }
        }, moving, CoroutineScope(Dispatchers.IO), Dispatchers.IO)
        // The 200 reports count down from 200 to 1, so any reordering during dispatch makes the
        // list differ from the expected one.
        for (i in 200 downTo 1) impl.onModuleError(ModuleType.CLAIM_CLASS, ClaimToEpicPrivateCode.IN_THE_QUEUE, i)
        assertTrue(waitFor { got.size == 200 })
        assertEquals((200 downTo 1).toList(), got)
    }

    @Test fun refusedTokenIsReportedAndNothingIsClaimed() {
        moving.loginRoom()
        assertTrue(waitFor { MovingMessage.SDK_AUTH_TOKEN_DATA in messages })
        moving.sendAuthMessage("stolen-token")
        assertTrue("auth failed $errors", waitFor { MovingError.SDK_AUTH_TOKEN_FAILED in errors })
        // After a refused token, no "tsg" message may reach the server.
        assertTrue(server.received.none { it.first == "tsg" })
    }

    @Test fun renewAfterStartIsAnswered() {
        claimServer()
        moving.startGames("start-token", com.veltetro.movingrtc.view.TYMovingGameView(RuntimeEnvironment.getApplication()))
        // The server answers renew "renew-1" with a deadline of 900.
        server.renewDeadlines["renew-1"] = 900
        moving.sendRenewGame("renew-1")
        assertTrue("renewed $messages", waitFor { MovingMessage.SDK_RENEW_TOKEN_SUCCESS in messages })
        assertTrue(server.received.any { it.first == "rg" && "renew-1" in it.second })
    }

    @Test fun exitStopsTheGameAndReturnsToIdle() {
        claimServer()
        moving.exitTheRoom()
        assertTrue("idle ${moving.obtainSDKStatus()?.movingState}", waitFor {
            moving.obtainSDKStatus()?.movingState == com.veltetro.movingrtc.socket.data.MovingState.IDLE })
        // Exiting must send "stg" to the server as well as returning to IDLE.
        assertTrue(server.received.any { it.first == "stg" })
    }

    @Test fun configurationReachesTheClaim() {
        moving.TYConfig(TYConfig().apply {
            gameName = "racing"; isCamera = TYConfig.CameraState.PHONE_PRE_CAMERA; isMicrophone = true
        })
        // Enabling the camera and the microphone changes the shared default stream type string.
        assertEquals("stream,cameray,soundy", com.veltetro.movingrtc.socket.data.msgpacke.MovingGameDefaultConfig.streamType)
        claimServer()
        assertTrue(server.received.first { it.first == "tsg" }.second.contains("\"racing\""))
    }

    /** The renew timer's deadline reaches the caller, who then asks for a renew token. */
    @Test fun renewTimerAsksTheCallerToRenew() {
        claimServer()
        // Read by reflection because the session keeps its Epic private.
        val epic: Epic = field("epic", moving)
        RenewTokenTiemLoop().apply { init(epic.glamorganControl.createRtcListener()) }.scheduleRenew(2)
        assertTrue("renew data $messages", waitFor { MovingMessage.SDK_RENEW_TOKEN_DATA in messages })
        // data and messages share indexes, so the data of the first SDK_RENEW_TOKEN_DATA must
        // carry the scheduled deadline of 2.
        assertEquals(2, (data[messages.indexOf(MovingMessage.SDK_RENEW_TOKEN_DATA)] as JSONObject).getInt("deadline"))
    }

    /** A cached speed measurement goes into the claim, fastest data centre first. */
    @Test fun cachedSpeedResultsGoIntoTheClaim() {
        val db = SpeedTurnDatabase.getDatabase(RuntimeEnvironment.getApplication())
        // Data centre 1 measured 80 ms and data centre 2 measured 25 ms, so 2 must come first in
        // the claim.
        for ((id, ms) in listOf("1" to 80, "2" to 25)) db.speedTurnDao().insert(SpeedTurn().apply { datacenterId = id; latency = ms; speedTestCost = 10 })
        db.speedStateDao().insert(SpeedState().apply { speedState = RTCSpeedManager.Speed.SPEED_COMPLETED.value; expectCount = 2; actualCount = 2 })
        moving.TYConfig(TYConfig().apply { gameName = "demo"; isAsynchronousSpeed = true })
        claimServer()
        val claim = server.received.first { it.first == "tsg" }.second
        // Requires id 2 with latency 25 to appear before id 1 with latency 80.
        assertTrue(claim, Regex("\"speedTest\":\\[\\{\"id\":2,\"latency\":25.*\"id\":1,\"latency\":80").containsMatchIn(claim))
    }

    /** A session released while the next one runs leaves that one's state alone: its exit still stops its game. */
    @Test fun aReleasedSessionLeavesTheNextOneAlone() {
        claimServer()
        val old = moving
        moving = TYMoving().apply { addListener(listener) }
        messages.clear()
        claimServer()
        old.exitTheRoom()
        assertTrue(waitFor { MovingMessage.SDK_USER_EXIT in messages })
        // Waits 2.5 seconds while idling the main looper, so that the old session's delayed close
        // runs before the new one exits.
        waitFor(2500) { false } // the old session's delayed close
        moving.exitTheRoom()
        // Two "stg" messages means both the old session's exit and the new session's exit stopped
        // their games.
        assertTrue("stops ${server.received}", waitFor { server.received.count { it.first == "stg" } == 2 })
    }

    /** Pad input goes out in the order it came: after press-release pairs, no button is left held. */
    @Test fun inputGoesOutInOrder() {
        claimServer()
        val input = attachHidy(moving)
        TYMoving.isActionMoving = true; TYMoving.isHidyMoving = true
        try {
            repeat(20) { round ->
                for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                    // The seventh argument of this KeyEvent constructor is the device id.
                    val event = KeyEvent(0, 0, action, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 9999, 0)
                    if (action == KeyEvent.ACTION_DOWN) moving.onKeyDown(event.keyCode, event) else moving.onKeyUp(event.keyCode, event)
                }
                Thread.sleep(100)
                // Exactly one controller report must exist, and after each press and release pair
                // its buttons must be empty.
                assertEquals("round $round", emptySet<Any>(), input.controllerReports.values.single().buttons.toSet())
            }
        } finally {
            // Resetting the static flags in finally keeps them from leaking into other tests when
            // an assertion fails.
            TYMoving.isActionMoving = false; TYMoving.isHidyMoving = false
        }
    }
}
