/*
 * Inserts, clears and lists SpeedTurn rows. REPLACE overwrites a row only when the inserted id
 * already exists.
 */
package com.veltetro.movingrtc.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SpeedTurnDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(turn: SpeedTurn)

    @Query("DELETE FROM SpeedTurn")
    fun deleteAll()

    @Query("SELECT * FROM SpeedTurn")
    fun getAll(): List<SpeedTurn>
    
}
