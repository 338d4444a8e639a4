/*
 * Checks that turn rows and the single speed-state row round-trip through both DAOs of the
 * Robolectric-backed database. Ids count from 1, deleteAll empties the turns, and re-inserting an
 * existing state id keeps one row.
 */
package com.veltetro.movingrtc.db

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpeedTurnDatabaseTest {
    @Test fun turnsAndStateStoredThroughDaos() {
        val db = SpeedTurnDatabase.getDatabase(RuntimeEnvironment.getApplication())
        val turns = db.speedTurnDao()
        turns.insert(SpeedTurn().apply { url = "turn:127.0.0.1:3478"; datacenterId = "dc1"; latency = 40 })
        turns.insert(SpeedTurn().apply { datacenterId = "dc2" })
        // The second turn set only its datacenter, so its latency reads back as 0.
        assertEquals(listOf(Triple(1L, "dc1", 40), Triple(2L, "dc2", 0)), turns.getAll().map { Triple(it.id, it.datacenterId, it.latency) })
        turns.deleteAll()
        assertEquals(0, turns.getAll().size)

        val states = db.speedStateDao()
        states.insert(SpeedState().apply { speedState = 2; expectCount = 3 })
        val stored = states.getAll()!!
        stored.actualCount = 3
        states.update(stored)
        states.insert(stored) // same id again: REPLACE keeps one row
        // The expirationTime was never set, so -1 is the value the row holds.
        assertEquals(listOf<Any>(1L, 2, 3, 3, -1L), states.getAll()!!.let { listOf(it.id, it.speedState, it.expectCount, it.actualCount, it.expirationTime) })
        db.close()
    }
}
