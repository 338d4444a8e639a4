package com.veltetro.movingrtc.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SpeedStateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(speedState: SpeedState)

    /**
     * Matches the row by primary key id, so the object must come from a stored row.
     */
    @Update
    fun update(speedState: SpeedState)

    /**
     * The return type is a single object, so Room maps only the first row of the result, and null
     * when the table is empty.
     */
    @Query("SELECT * FROM SpeedState")
    fun getAll(): SpeedState?
}
