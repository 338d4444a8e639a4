/*
 * Room database holding one entity table; getInstance builds it lazily once, using the application
 * context so no activity is retained.
 */
package com.xj.psplay.common

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [RegisteredHost::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun registeredHostDao(): RegisteredHostDao

    companion object {
        @Volatile
        var instance: AppDatabase? = null

        /**
         * Double-checked locking on the companion: the volatile read skips the lock once an
         * instance exists.
         */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "psplay.db"
            ).build().also { instance = it }
        }
    }
}

val Context.database: AppDatabase get() = AppDatabase.getInstance(this)
