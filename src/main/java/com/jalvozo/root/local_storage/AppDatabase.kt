/*
 * Holds one shared Room database for Task rows, built on the first invoke call and reused after
 * that; callers get tasks through taskDao().
 */
package com.jalvozo.root.local_storage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * No migration is registered here: a database from an earlier version is dropped and rebuilt.
 */
@Database(entities = [Task::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao

    companion object {

        @Volatile private var instance: AppDatabase? = null

        private val LOCK = Any()

        /**
         * Checks again inside the lock so two threads racing past the volatile read cannot both
         * build a database.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK){
            instance ?: buildDatabase(context).also { instance = it }
        }

        private fun buildDatabase(context: Context) = Room.databaseBuilder(
            context,
            AppDatabase::class.java, "migration_info_room_db"
        ).fallbackToDestructiveMigration().build()
    }
}
