/*
 * Room generates the SQL for RtcState rows. RtcStateDatabase does not allow main-thread queries,
 * so these calls must run off the main thread.
 */
package com.veltetro.movingrtc.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RtcStateDao {
    @Query("SELECT COUNT(*) FROM RtcState")
    fun count(): Int

    @Query("SELECT * FROM RtcState")
    fun getAll(): List<RtcState>

    /**
     * REPLACE only overwrites a row when the inserted id matches an existing one. Objects left at
     * id 0 get a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg rtcState: RtcState)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(rtcState: RtcState)

    @Query("DELETE FROM RtcState")
    fun deleteAll()

    @Delete
    fun delete(rtcState: RtcState)
}
