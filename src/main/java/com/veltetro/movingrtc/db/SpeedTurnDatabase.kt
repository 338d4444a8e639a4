package com.veltetro.movingrtc.db

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Both tables share one file at version 1. Any schema change needs a version bump and a migration.
 */
@Database(entities = [SpeedTurn::class, SpeedState::class], version = 1)
abstract class SpeedTurnDatabase: RoomDatabase() {

    abstract fun speedTurnDao(): SpeedTurnDao

    abstract fun speedStateDao(): SpeedStateDao

    companion object
}
