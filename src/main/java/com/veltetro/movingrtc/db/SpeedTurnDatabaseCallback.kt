/*
 * Runs when Room first creates the database file; it only calls super and adds no rows.
 */
package com.veltetro.movingrtc.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class SpeedTurnDatabaseCallback: RoomDatabase.Callback()  {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)

    }
}
