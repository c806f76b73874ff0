/*
 * Defines the one Room database for the short_drama table and hands out a single shared instance
 * built on the application context through getDatabase(). When the file on disk is at version 1,
 * it upgrades it to version 2 by rebuilding the table with a composite key of account and drama.
 * That migration is registered on the builder, so existing rows are carried into the new layout.
 */
package com.dx.show.app.data.local

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.cache.ShortDramaEntity
import app.init.ApplicationHolder

@Database(
    entities = [ShortDramaEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class ShortDramaLocalDatabase : RoomDatabase() {

    abstract fun shortDramaDao(): ShortDramaDao

    companion object {
        /**
         * SQLite cannot change a primary key in place, so the migration copies rows into a new
         * table, drops the old one and renames the copy. Every copied row gets the same
         * account_id, so INSERT OR IGNORE keeps only the first row when two old rows share a
         * drama_id.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // 创建带主键约束的新表（账号+剧联合主键）
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS short_drama_new (
                        account_id TEXT NOT NULL,
                        drama_id INTEGER NOT NULL,
                        title TEXT NOT NULL,
                        cover_url TEXT NOT NULL,
                        episode_count INTEGER NOT NULL,
                        episode_video_id INTEGER NOT NULL,
                        episode_no INTEGER NOT NULL,
                        progress_ms INTEGER NOT NULL,
                        duration_ms INTEGER NOT NULL,
                        pending_report INTEGER NOT NULL,
                        updated_at INTEGER NOT NULL,
                        PRIMARY KEY(account_id, drama_id)
                    )
                    """.trimIndent()
                )

                // 迁移旧数据：将旧数据的 accountId 设为空字符串
                db.execSQL(
                    """
                    INSERT OR IGNORE INTO short_drama_new (
                        account_id,
                        drama_id,
                        title,
                        cover_url,
                        episode_count,
                        episode_video_id,
                        episode_no,
                        progress_ms,
                        duration_ms,
                        pending_report,
                        updated_at
                    )
                    SELECT
                        '',
                        drama_id,
                        title,
                        cover_url,
                        episode_count,
                        episode_video_id,
                        episode_no,
                        progress_ms,
                        duration_ms,
                        pending_report,
                        updated_at
                    FROM short_drama
                    """.trimIndent()
                )

                // 删除旧表，重命名新表
                db.execSQL("DROP TABLE short_drama")
                // The rename can only follow the drop, because the name short_drama is taken until
                // then. The index created next is built on the renamed table, and its name and
                // columns must match what the schema check expects, or opening fails validation.
                db.execSQL("ALTER TABLE short_drama_new RENAME TO short_drama")

                // 创建复合索引
                db.execSQL("CREATE INDEX IF NOT EXISTS index_short_drama_account_id_pending_report ON short_drama (account_id, pending_report)")
            }
        }

        @Volatile
        private var instance: ShortDramaLocalDatabase? = null

        /**
         * This uses double-checked locking. The fast path returns an existing instance without
         * locking, and inside synchronized the field is checked again, so two threads racing past
         * the first check still build only one database.
         */
        fun getDatabase(): ShortDramaLocalDatabase {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: Room.databaseBuilder(
                    ApplicationHolder.getApplication(),
                    ShortDramaLocalDatabase::class.java,
                    "short_drama.db"
                ).addMigrations(MIGRATION_1_2).build().also { instance = it }
            }
        }
    }
}
