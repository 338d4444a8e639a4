/*
 * Opens the single db_SPEEDTURN Room database, which holds the SpeedTurn and SpeedState tables at
 * version 1 with no migrations. Changing either entity without raising the version makes Room
 * refuse to open the existing file.
 */
package com.veltetro.movingrtc.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [SpeedTurn::class, SpeedState::class], version = 1)
abstract class SpeedTurnDatabase: RoomDatabase() {

    abstract fun speedTurnDao(): SpeedTurnDao

    abstract fun speedStateDao(): SpeedStateDao

    companion object {
        @Volatile
        private var instance: SpeedTurnDatabase? = null

        /**
         * One database per process. RTCSpeedManager calls the DAOs from its MainScope, so queries
         * on the main thread are allowed.
         */
        fun getDatabase(context: Context): SpeedTurnDatabase {
            // The elvis check repeats inside the lock so that only the first caller builds the
            // database. The also block stores the result before returning it.
            return instance ?: synchronized(SpeedTurnDatabase::class.java) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    SpeedTurnDatabase::class.java,
                    "db_SPEEDTURN"
                ).addCallback(SpeedTurnDatabaseCallback())
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
        }
    }
}
