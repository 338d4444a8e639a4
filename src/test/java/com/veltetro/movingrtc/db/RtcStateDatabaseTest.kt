/*
 * Checks the Room RtcStateDatabase in two ways. An in-memory database takes inserts, batch
 * inserts, replace-on-id, deletes and counts. A version 1 file on disk, once opened through
 * getInstance, keeps its old row and fills the newer columns with defaults.
 */
package com.veltetro.movingrtc.db

import com.veltetro.movingrtc.closeProcessDatabases

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class RtcStateDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun rowsWrittenReadAndDeleted() {
        // In-memory, so no file is left behind. Allowing main-thread queries lets the test call
        // the DAO directly.
        val db = Room.inMemoryDatabaseBuilder(app, RtcStateDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.rtcStateDao()
        dao.insert(RtcState().apply { FPS = 60; IFDMS = 16; RTTMS = 30; KEY = "k1"; cpu_percent = 42; serverId = 7 })
        dao.insertAll(RtcState().apply { KEY = "k2" }, RtcState().apply { KEY = "k3" })
        assertEquals(3, dao.count())
        val first = dao.getAll().first()
        assertEquals(listOf(1L, 60, 16, 30, "k1", 42, 7),
            listOf(first.id, first.FPS, first.IFDMS, first.RTTMS, first.KEY, first.cpu_percent, first.serverId))
        // REPLACE: writing a stored id again overwrites that row instead of adding one
        dao.insert(first.apply { FPS = 30 })
        // After the replace, index 1 is the "k2" row. Deleting it leaves "k1" with FPS 30 and
        // "k3", whose FPS was never set.
        dao.delete(dao.getAll()[1])
        assertEquals(listOf("k1" to 30, "k3" to null), dao.getAll().map { it.KEY to it.FPS })
        dao.deleteAll()
        assertEquals(0, dao.count())
        db.close()
    }

    @Test fun version1FileMigratesTo4() {
        // Writes an old-schema file under the name db_RTCSTATE, which the test expects getInstance
        // to open.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("db_RTCSTATE").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("CREATE TABLE RtcState (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, avg_QP INTEGER, download_rate_kpbs INTEGER, FPS INTEGER, IFD_ms INTEGER, packet_loss_ratio REAL, resolution TEXT, RTT_ms INTEGER, stutter_rate_ratio REAL, dateTime TEXT, upload_rate_kpbs INTEGER, client TEXT, game_id TEXT, session_id TEXT, server_id INTEGER NOT NULL, ua TEXT, user_id TEXT, yyyymm TEXT, KEY TEXT NOT NULL)")
            it.execSQL("INSERT INTO RtcState (FPS, server_id, KEY) VALUES (25, 3, 'old')")
            // Setting user_version to 1 makes Room treat the file as version 1 and migrate it when
            // opened.
            it.version = 1
        }
        // another test of this JVM may have opened the process-wide instance on its own file
        closeProcessDatabases()
        var rows: List<RtcState> = emptyList()
        // Room refuses queries on the main thread unless the builder allows them.
        thread { rows = RtcStateDatabase.getInstance(app)!!.rtcStateDao().getAll() }.join()
        // The old values 25 and "old" survive. The added columns read back as null, 0, an empty
        // string and 0.
        assertEquals(listOf(listOf<Any?>(25, "old", null, 0, "", 0)),
            rows.map { listOf(it.FPS, it.KEY, it.googDecodeMs, it.customerId, it.userPaaSId, it.cpu_percent) })
    }
}
