package com.veltetro.movingrtc

import com.veltetro.movingrtc.bean.TYConfig
import com.veltetro.movingrtc.constants.MovingError
import com.veltetro.movingrtc.constants.MovingMessage
import com.veltetro.movingrtc.constants.MovingNode
import com.veltetro.movingrtc.constants.claim.ClaimToEpicPrivateCode
import com.veltetro.movingrtc.epic.EpicToMovingSDKImpl
import com.veltetro.movingrtc.listener.TYMovingListener
import com.veltetro.movingrtc.socket.data.ModuleType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
    private val messages = CopyOnWriteArrayList<MovingMessage>()
    private val errors = CopyOnWriteArrayList<MovingError>()

    private val listener = object : TYMovingListener {
        override fun onHandleMovingMessage(message: MovingMessage, data: Any?) { messages += message }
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
        assertEquals(listOf("a", "tsg"), server.received.map { it.first }.take(2))
    }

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
        messages.clear()
        server.queueLength = 2
        moving = TYMoving().apply { addListener(listener) }
        claimServer()
        assertTrue(MovingMessage.SDK_IN_THE_QUEUE in messages)
    }

    /** Module reports reach the listener in the order they were made: the queue counts down. */
    @Test fun queueUpdatesArriveInOrder() {
        val got = CopyOnWriteArrayList<Any?>()
        val impl = EpicToMovingSDKImpl(object : TYMovingListener by listener {
            override fun onHandleMovingMessage(message: MovingMessage, data: Any?) { got += data }
        }, moving, CoroutineScope(Dispatchers.IO), Dispatchers.IO)
        for (i in 200 downTo 1) impl.onModuleError(ModuleType.CLAIM_CLASS, ClaimToEpicPrivateCode.IN_THE_QUEUE, i)
        assertTrue(waitFor { got.size == 200 })
        assertEquals((200 downTo 1).toList(), got)
    }

    @Test fun refusedTokenIsReportedAndNothingIsClaimed() {
        moving.loginRoom()
        assertTrue(waitFor { MovingMessage.SDK_AUTH_TOKEN_DATA in messages })
        moving.sendAuthMessage("stolen-token")
        assertTrue("auth failed $errors", waitFor { MovingError.SDK_AUTH_TOKEN_FAILED in errors })
        assertTrue(server.received.none { it.first == "tsg" })
    }

    @Test fun renewAfterStartIsAnswered() {
        claimServer()
        moving.startGames("start-token", com.veltetro.movingrtc.view.TYMovingGameView(RuntimeEnvironment.getApplication()))
        moving.sendRenewGame("renew-1")
        assertTrue("renewed $messages", waitFor { MovingMessage.SDK_RENEW_TOKEN_SUCCESS in messages })
        assertTrue(server.received.any { it.first == "rg" && "renew-1" in it.second })
    }

    @Test fun exitStopsTheGameAndReturnsToIdle() {
        claimServer()
        moving.exitTheRoom()
        assertTrue("idle ${moving.obtainSDKStatus()?.movingState}", waitFor {
            moving.obtainSDKStatus()?.movingState == com.veltetro.movingrtc.socket.data.MovingState.IDLE })
        assertTrue(server.received.any { it.first == "stg" })
    }

    @Test fun configurationReachesTheClaim() {
        moving.TYConfig(TYConfig().apply {
            gameName = "racing"; isCamera = TYConfig.CameraState.PHONE_PRE_CAMERA; isMicrophone = true
        })
        assertEquals("stream,cameray,soundy", com.veltetro.movingrtc.socket.data.msgpacke.MovingGameDefaultConfig.streamType)
        claimServer()
        assertTrue(server.received.first { it.first == "tsg" }.second.contains("\"racing\""))
    }
}
