/*
 * Robolectric tests that drive the SDK's input and statistics paths end to end. They cover cached
 * speed results expiring, statistics rows being stored and then uploaded to a local GameServer, a
 * touch reaching a yamux frame as a Hidy report, a mouse move and its follow-up sharing one event
 * group, and joystick and stick input. After each test the per-process Room databases are closed.
 * Room calls go through off, and waits go through waitFor, which idles the main looper while
 * polling.
 */
package com.veltetro.movingrtc

import android.view.MotionEvent
import android.view.View
import com.veltetro.movingrtc.Default.xbox.view.JoystickView
import com.veltetro.movingrtc.bean.RtcStateBean
import com.veltetro.movingrtc.db.RtcStateDatabase
import com.veltetro.movingrtc.epic.glamorgan.action.HidySunderer
import com.veltetro.movingrtc.epic.glamorgan.action.HidyUnch
import com.veltetro.movingrtc.epic.glamorgan.action.SundererPaaS
import com.veltetro.movingrtc.epic.glamorgan.action.Unchannel
import com.veltetro.movingrtc.epic.glamorgan.action.ViewInputPaaS
import com.veltetro.movingrtc.epic.glamorgan.rtc.RtcDataStorageData
import com.veltetro.movingrtc.epic.glamorgan.state.PublicScreenInfoScreen
import com.veltetro.movingrtc.epic.glamorgan.state.StatePaaS
import com.veltetro.movingrtc.interfaces.speed.SpeedManagerListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.DataChannel
import standin.GameServer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InputAndStatsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Closing and dropping the process-wide database instances lets the next test's application
     * open fresh files.
     */
    @After fun tearDown() = closeProcessDatabases()

    /** Room refuses queries on the main thread. */
    private fun <T> off(block: () -> T): T {
        var result: Result<T>? = null
        // join makes the worker's result visible before it is read. runCatching carries any
        // exception back so that getOrThrow rethrows it here and fails the test, instead of the
        // exception dying on the worker thread.
        kotlin.concurrent.thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    @Test fun cachedSpeedResultExpiresAfterItsDays() {
        val changes = CopyOnWriteArrayList<RTCSpeedManager.Speed?>()
        val manager = RTCSpeedManager.initialize(app, 5, 30, 0L)
        manager.listener = object : SpeedManagerListener {
            override fun onSpeedList(speedtests: List<*>?) {}
            override fun onSpeedChanged(speed: RTCSpeedManager.Speed?) { changes += speed }
            override fun onSpeedResults(result: List<*>?) {}
        }
        manager.init()
        val dao = manager.database!!.speedStateDao()
        // init writes the first state row asynchronously; store below needs it to exist.
        assertTrue("seeded", waitFor(5000) { dao.getAll() != null })
        // a complete measurement of one data centre, valid for one day
        fun store(ageDays: Long) = dao.update(dao.getAll()!!.apply {
            speedState = RTCSpeedManager.Speed.SPEED_COMPLETED.value; expectCount = 1; actualCount = 1
            // expirationTime 1 with the creation time moved back by ageDays: an age of 0 lies
            // within the one day, and an age of 3 lies past it.
            expirationTime = 1; dataCreationTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageDays)
        })
        store(0)
        manager.readStatus()
        // changes records every callback, so the checks look for membership rather than at the
        // last value.
        assertTrue("fresh $changes", waitFor(5000) { RTCSpeedManager.Speed.SPEED_COMPLETED in changes })
        store(3)
        manager.readStatus()
        assertTrue("expired $changes", waitFor(5000) { RTCSpeedManager.Speed.DATA_EXPIRATION in changes })
    }

    @Test fun statsRowsAreStoredThenUploaded() {
        GameServer(0).use { server ->
            TYMovingManager.init(app).setWssConnectUrl(server.wsUrl).setServerAddress(server.httpUrl).bulid()
            TYMoving()
            val storage = RtcDataStorageData(app)
            // framesDecoded 60 and googRtt 25 are expected back as the row's FPS and RTTMS, as the
            // assertion two lines down shows.
            storage.setStateData(RtcStateBean().apply { framesDecoded = 60; googRtt = 25 }, "game-1", 2, "session-1", 0, "user-1")
            val dao = RtcStateDatabase.getInstance(app)!!.rtcStateDao()
            assertTrue("row stored", waitFor(5000) { off { dao.count() } == 1 })
            assertEquals(listOf(60, 25, "game-1"), off { dao.getAll() }.single().let { listOf(it.FPS, it.RTTMS, it.gameId) })
            // Keeps the server's handler so it can be restored after the refused round.
            val accept = server.routes.getValue("POST /metrics/rtc")
            val refused = java.util.concurrent.CountDownLatch(1)
            // The replacement answers 500 and releases the latch, so the test knows an upload was
            // attempted.
            server.routes["POST /metrics/rtc"] = { refused.countDown(); 500 to "{}" }
            storage.forceSubmissionOfData()
            assertTrue("refused", refused.await(5, TimeUnit.SECONDS))
            // The rows must survive a full second after the refusal: a refused upload keeps them
            // for a later try.
            assertFalse("rows kept after a refused upload", waitFor(1000) { off { dao.count() } == 0 })
            server.routes["POST /metrics/rtc"] = accept
            storage.forceSubmissionOfData()
            assertTrue("uploaded", waitFor(5000) { server.statsUploads.isNotEmpty() })
            // The uploaded body carries the stored RTT of 25.
            assertTrue(server.statsUploads.single().contains("\"RTT\":25"))
            assertTrue("rows removed after upload", waitFor(5000) { off { dao.count() } == 0 })
            storage.release()
        }
    }

    @Test fun touchBecomesAHidyReportInAYamuxFrame() {
        val toChannel = Channel<ByteArray>(20)
        val state = hidyState(toChannel)
        // The view is 1000 by 500 and the remote screen is 1920 by 1080. A touch at (500, 250) is
        // therefore expected at (960, 540), which is 0x03C0 and 0x021C in the report below.
        val view = View(app).apply { layout(0, 0, 1000, 500) }
        val input = ViewInputPaaS(view, state, PublicScreenInfoScreen(id = 0, msid = "m", left = 0, top = 0,
            right = 1920, bottom = 1080, width = 1920, height = 1080, source = null))
        input.handleMotion(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500f, 250f, 0))
        val sent = mutableListOf<Byte>()
        // touch contact report: 0x90, contact 1, x 960 and y 540 (big-endian), touching, last of the batch
        val report = listOf(0x90, 1, 0x03, 0xC0, 0x02, 0x1C, 1, 0).map { it.toByte() }
        // Each frame's 12-byte yamux header is dropped and the payloads are concatenated, so the
        // report is found even if it is split across frames.
        assertTrue("frames ${sent.size}", waitFor(5000) {
            toChannel.tryReceive().getOrNull()?.let { frame ->
                assertEquals(0.toByte(), frame[0]) // yamux version
                sent += frame.drop(12)
            }
            java.util.Collections.indexOfSubList(sent, report) >= 0
        })
        // ISO-8859-1 maps each byte to one char, so the ASCII bytes of "hidy" can be found among
        // arbitrary binary bytes.
        assertTrue(String(sent.toByteArray(), Charsets.ISO_8859_1).contains("hidy"))
    }

    @Test fun mouseMoveFollowUpJoinsThePositionEventGroup() {
        // timestamp, group id and report id of each message, the first three varint fields after the
        // 10-byte Brpc header
        val sent = CopyOnWriteArrayList<List<Long>>()
        val channel = object : DataChannel(0) {
            override fun registerObserver(observer: Observer?) {}
            override fun send(buffer: Buffer): Boolean {
                // Skips the 10-byte Brpc header and reads the protobuf fields that follow.
                val input = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }.inputStream().apply { skip(10) }
                fun varint(): Long {
                    var value = 0L
                    var shift = 0
                    while (true) {
                        val b = input.read()
                        value = value or ((b and 0x7f).toLong() shl shift)
                        if (b < 0x80) return value
                        shift += 7
                    }
                }
                // In each pair the first varint is the tag and is discarded; the second is the
                // field's value.
                sent += List(3) { varint(); varint() }
                return true
            }
        }
        val scope = CoroutineScope(Dispatchers.IO)
        val state = StatePaaS()
        val hidy = HidyUnch(HidySunderer(state, SundererPaaS(Channel(Channel.UNLIMITED), Channel(Channel.UNLIMITED), scope, Dispatchers.IO), scope, Dispatchers.IO),
            Unchannel(channel, channel, scope, Dispatchers.IO))
        hidy.reportMouseMove(10u, 20u, 1, -1, 0u)
        // Destructured straight away, so both messages must have been sent before reportMouseMove
        // returns.
        val (position, move) = sent
        assertEquals("group", position[1], move[1])
        // The position message is report 0 and the relative move is report 1 of the same group.
        assertEquals("reports", listOf(0L, 1L), listOf(position[2], move[2]))
    }

    @Test fun joystickTouchAndMouseStickBecomeInput() {
        val moves = mutableListOf<Pair<Float, Float>>()
        val stick = JoystickView(app)
        stick.setOnJoystickListener(object : JoystickView.OnJoystickListener {
            override fun onMove(x: Float, y: Float) { moves += x to y }
            override fun onVibrate() {}
        })
        stick.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        stick.layout(0, 0, 200, 200)
        // The stick is 200 by 200, so its centre is (100, 100). A touch at (200, 100) is the right
        // edge, which should give x near 1 and y near 0.
        stick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 100f, 0))
        val (x, y) = moves.last()
        assertTrue("pushed right $moves", x > 0.5f && kotlin.math.abs(y) < 0.5f)
        stick.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f, 100f, 0))
        // Lifting the finger should return the stick to the centre.
        assertTrue("released", kotlin.math.abs(moves.last().first) < 0.01f)

        // with the SDK's mouse view shown, the pad's stick moves its cursor
        TYMovingManager.init(app).setWssConnectUrl("ws://127.0.0.1:1/").bulid()
        val gameView = com.veltetro.movingrtc.view.TYMovingGameView(app)
        val moving = TYMoving().apply { startGames("start-token", gameView) }
        gameView.movingMouseviewLayout!!.visibility = View.VISIBLE
        val cursor = gameView.movingMouseview!!.findViewById<View>(com.veltetro.movingrtc.R.id.mCursorImageView)
        val before = cursor.x to cursor.y
        val props = arrayOf(MotionEvent.PointerProperties().apply { id = 0 })
        // A one-pointer move with AXIS_X 1 and AXIS_Y 0 is a stick pushed fully right.
        val coords = arrayOf(MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_X, 1f); setAxisValue(MotionEvent.AXIS_Y, 0f) })
        // These flags are static, so they are switched on only around this one call and reset
        // straight after.
        TYMoving.isActionMoving = true; TYMoving.isHidyMoving = true
        moving.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        TYMoving.isActionMoving = false; TYMoving.isHidyMoving = false
        assertTrue("cursor moved right", cursor.x > before.first)
    }
}
