/*
 * Declares the database that holds only the tui_emoji table at schema version 1 and hands out one
 * process-wide instance, built on first use.
 */
package com.dx.show.app.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.cache.TuiEmojiEntity
import app.init.ApplicationHolder

@Database(
    entities = [TuiEmojiEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class TuiEmojiLocalDatabase : RoomDatabase() {

    abstract fun dao(): TuiEmojiDao

    companion object {
        @Volatile
        private var instance: TuiEmojiLocalDatabase? = null

        fun getDatabase(): TuiEmojiLocalDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    ApplicationHolder.getApplication(),
                    TuiEmojiLocalDatabase::class.java,
                    "tui_emoji.db",
                )
                    .fallbackToDestructiveMigration(true)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
