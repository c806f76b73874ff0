/*
 * Backs TuiEmojiLocalDatabase by creating, checking and tracking the tui_emoji table and by
 * serving one DAO. On first creation the open delegate builds the table, its unique face_id index
 * and room_master_table, which records the identity hash. On each open it starts the invalidation
 * tracker that the DAO's flow relies on to re-emit after writes. Schema validation compares the
 * expected columns and index with what is on disk and fails with both listed. No type converters,
 * auto-migrations or views are registered.
 */
package com.dx.show.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class TuiEmojiLocalDatabase_Impl : TuiEmojiLocalDatabase() {
  /**
   * lazy builds the DAO on the first dao() call; its default synchronized mode gives concurrent
   * callers one shared instance.
   */
  private val _dao: Lazy<TuiEmojiDao> = lazy {
    TuiEmojiDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version must match @Database(version = 1), and the first hash must stay equal to the
    // value written into room_master_table below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "8c87968d4a3b6769507cc13b2edec5bf", "462eca62cecfc9cd0b5a5d9b20e6b645") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every column is NOT NULL, which matches the DAO reading each one with getText or getLong
        // and never checking for null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tui_emoji` (`emoji_key` TEXT NOT NULL, `resource_name` TEXT NOT NULL, `face_id` TEXT NOT NULL, `last_used_at` INTEGER NOT NULL, PRIMARY KEY(`emoji_key`))")
        // The unique index allows only one row per face_id, which is why the OR IGNORE insert
        // skips rows with a duplicate face_id.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_tui_emoji_face_id` ON `tui_emoji` (`face_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c87968d4a3b6769507cc13b2edec5bf')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only tui_emoji; room_master_table is left alone and rewritten by createAllTables.
        connection.execSQL("DROP TABLE IF EXISTS `tui_emoji`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on this connection; without it, table changes would not
        // reach the DAO's createFlow query.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsTuiEmoji: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments: name, type affinity, not-null, primary key position (1 is the first
        // key column, 0 means not part of the key), default value, origin.
        _columnsTuiEmoji["emoji_key"] = Column("emoji_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsTuiEmoji["resource_name"] = Column("resource_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsTuiEmoji["face_id"] = Column("face_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        _columnsTuiEmoji["last_used_at"] = Column("last_used_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
        val _foreignKeysTuiEmoji: MutableSet<ForeignKey> = mutableSetOf()
        val _indicesTuiEmoji: MutableSet<Index> = mutableSetOf()
        // Must match the index in createAllTables: same name, unique, on face_id, ascending.
        _indicesTuiEmoji.add(Index("index_tui_emoji_face_id", true, listOf("face_id"), listOf("ASC")))
        val _infoTuiEmoji: TableInfo = TableInfo("tui_emoji", _columnsTuiEmoji, _foreignKeysTuiEmoji, _indicesTuiEmoji)
        val _existingTuiEmoji: TableInfo = read(connection, "tui_emoji")
        // Any difference in columns, types, nullness, key positions or indices fails validation,
        // and the message shows the expected and the found table info.
        if (!_infoTuiEmoji.equals(_existingTuiEmoji)) {
          return ValidationResult(false, """
              |tui_emoji(com.dx.show.app.data.local.TuiEmojiEntity).
              | Expected:
              |""".trimMargin() + _infoTuiEmoji + """
              |
              | Found:
              |""".trimMargin() + _existingTuiEmoji)
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only tui_emoji is tracked; there are no FTS shadow tables or views to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "tui_emoji")
  }

  public override fun clearAllTables() {
    // false because tui_emoji has no foreign keys.
    super.performClear(false, "tui_emoji")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap[TuiEmojiDao::class] = TuiEmojiDao_Impl.getRequiredTypeConverters()
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so a version change relies on the destructive fallback set in
   * TuiEmojiLocalDatabase.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the same lazily created DAO on every call.
   */
  public override fun dao(): TuiEmojiDao = _dao.value
}
