/*
 * Opens the single Room database file db_RTCSTATE that holds RtcState rows, at schema version 4.
 * getInstance builds it lazily with double-checked locking on the class. The three migrations let
 * Room upgrade an older file step by step instead of failing on open.
 */
package com.veltetro.movingrtc.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [RtcState::class], version = 4)
abstract class RtcStateDatabase: RoomDatabase() {
    abstract fun rtcStateDao(): RtcStateDao

    companion object {
        /**
         * Volatile so that a thread skipping the synchronized block sees the fully built instance
         * written by another thread.
         */
        @Volatile
        private var instance: RtcStateDatabase? = null

        /**
         * Adds the version-2 columns as nullable REAL or INTEGER, matching the nullable Double and
         * Int properties of RtcState.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googMaxDecodeMs' REAL")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googJitterBufferMs' INTEGER")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googNacksSent' INTEGER")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googRenderDelayMs' INTEGER")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googTargetDelayMs' INTEGER")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'googDecodeMs' REAL")

                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'averageCacheTime' INTEGER")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'frameVariance' INTEGER")
            }
        }
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a
                // default, and that default also fills the new column in existing rows.
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'customerId' INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'userPaaSId' TEXT DEFAULT '' NOT NULL")
            }
        }
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'cpu_percent' INTEGER DEFAULT 0 NOT NULL")
                database.execSQL("ALTER TABLE 'RtcState' ADD COLUMN 'temperature' INTEGER DEFAULT 0 NOT NULL")
            }
        }
        /**
         * The second null check inside the lock stops two threads that both saw null from building
         * two databases. The application context keeps the instance from holding an Activity.
         */
        fun getInstance(context: Context): RtcStateDatabase? {
            if (instance == null) {
                synchronized(RtcStateDatabase::class.java) {
                    if (instance == null) {
                        instance = buildDatabase(context.applicationContext)
                    }
                }
            }
            return instance
        }

        private fun buildDatabase(context: Context): RtcStateDatabase {
            // Room chains the registered migrations, so a version-1 file runs 1 to 2, 2 to 3 and 3
            // to 4 in order. A starting version with no path makes opening fail. onCreate below
            // only calls super, so a new file starts empty.
            val rtcStateDB = Room.databaseBuilder<RtcStateDatabase>(
                context,
                RtcStateDatabase::class.java,
                "db_RTCSTATE"
            ).addCallback(object : RoomDatabase.Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                }
            }).addMigrations(MIGRATION_1_2)
                .addMigrations(MIGRATION_2_3)
                .addMigrations(MIGRATION_3_4)
                .build()

            return rtcStateDB
        }
    }
}
