/*
 * Implements the database's open-time contract. On a fresh file it creates short_drama and its
 * (account_id, pending_report) index. On an existing file it checks that the live table matches
 * the expected columns, key and index. Change tracking and table clearing are both bound to
 * short_drama. The open delegate carries version 2: change tracking starts on each open, and FTS
 * sync triggers are dropped before migrations run. The DAO is created once, on first request.
 */
package com.dx.show.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ShortDramaLocalDatabase_Impl : ShortDramaLocalDatabase() {
  /**
   * The DAO is built on the first shortDramaDao() call and then reused; Kotlin's default lazy is
   * synchronized, so concurrent first calls still get one DAO.
   */
  private val daoLazy: Lazy<ShortDramaDao> = lazy {
    ShortDramaDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches @Database and the state MIGRATION_1_2 leaves behind. The first hash is the
    // same value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "22ef67644994867f344cae71dff19eea", "25e1f15d4e0bf46a90ca8ff468691b0a") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The key order (account_id, drama_id) must match primary-key positions 1 and 2 in
        // onValidateSchema, and the columns must match those the migration creates.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `short_drama` (`account_id` TEXT NOT NULL, `drama_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `episode_count` INTEGER NOT NULL, `episode_video_id` INTEGER NOT NULL, `episode_no` INTEGER NOT NULL, `progress_ms` INTEGER NOT NULL, `duration_ms` INTEGER NOT NULL, `pending_report` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`account_id`, `drama_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_short_drama_account_id_pending_report` ON `short_drama` (`account_id`, `pending_report`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '22ef67644994867f344cae71dff19eea')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the entity table is dropped; room_master_table stays in place.
        connection.execSQL("DROP TABLE IF EXISTS `short_drama`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts change tracking on every open, using the tracker from createInvalidationTracker,
        // so writes to short_drama can reach observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsShortDrama: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Each Column takes a name, a type, a not-null flag, a primary-key position (0 meaning not
        // in the key) and a default. Here account_id is position 1 and drama_id is position 2.
        _columnsShortDrama.put("account_id", TableInfo.Column("account_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("drama_id", TableInfo.Column("drama_id", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("cover_url", TableInfo.Column("cover_url", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("episode_count", TableInfo.Column("episode_count", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("episode_video_id", TableInfo.Column("episode_video_id", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("episode_no", TableInfo.Column("episode_no", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("progress_ms", TableInfo.Column("progress_ms", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("duration_ms", TableInfo.Column("duration_ms", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("pending_report", TableInfo.Column("pending_report", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsShortDrama.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysShortDrama: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShortDrama: MutableSet<TableInfo.Index> = mutableSetOf()
        // This is a non-unique index with both columns ascending; it must equal what the
        // migration's CREATE INDEX produces.
        _indicesShortDrama.add(TableInfo.Index("index_short_drama_account_id_pending_report", false,
            listOf("account_id", "pending_report"), listOf("ASC", "ASC")))
        val _infoShortDrama: TableInfo = TableInfo("short_drama", _columnsShortDrama,
            _foreignKeysShortDrama, _indicesShortDrama)
        // Reads the live table's layout from the connection and compares the whole description. A
        // difference in type, nullability, key position or index fails validation, with both
        // layouts in the message.
        val _existingShortDrama: TableInfo = read(connection, "short_drama")
        if (!_infoShortDrama.equals(_existingShortDrama)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |short_drama(com.dx.show.app.data.local.ShortDramaEntity).
              | Expected:
              |""".trimMargin() + _infoShortDrama + """
              |
              | Found:
              |""".trimMargin() + _existingShortDrama)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // With no shadow tables or views, both maps are empty and only short_drama is tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "short_drama")
  }

  public override fun clearAllTables() {
    // Passes false for foreign keys, matching the empty foreign-key set in onValidateSchema.
    super.performClear(false, "short_drama")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ShortDramaDao::class, ShortDramaDao_Impl.getRequiredTypeConverterClasses())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations are declared, so this set and the list below are empty, and only
   * MIGRATION_1_2 handles upgrades.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun shortDramaDao(): ShortDramaDao = daoLazy.value
}
