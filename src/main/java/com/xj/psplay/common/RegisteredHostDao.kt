package com.xj.psplay.common

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface RegisteredHostDao {
    @Query("SELECT * FROM registered_host")
    fun getAll(): Single<List<RegisteredHost>>

    @Query("DELETE FROM registered_host WHERE server_mac = :mac")
    fun deleteByMac(mac: String): Completable

    /** One registration per console: a new one replaces the row with the same MAC. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(host: RegisteredHost): Long
}
