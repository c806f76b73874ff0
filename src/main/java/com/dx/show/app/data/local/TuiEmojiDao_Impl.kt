/*
 * Stores and reads emoji rows in the tui_emoji table through a RoomDatabase, turning each DAO call
 * into a prepared SQLite statement that runs on a connection supplied by performSuspending,
 * performInTransactionSuspending or createFlow. Writes run inside write transactions and the
 * single read runs on a read-only connection. markEmojiUsed and syncEmojis run the base class
 * logic inside one transaction, so their steps commit or roll back together. observeRecentEmojis
 * re-runs its query whenever tui_emoji changes, so every write made here reaches that flow. The
 * insert adapter is built once in init and reused by each insertEmojis call.
 */
package com.dx.show.app.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.data.cache.TuiEmojiEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
public class TuiEmojiDao_Impl(
  __db: RoomDatabase,
) : TuiEmojiDao() {
  private val __db: RoomDatabase

  private val __insertAdapterOfTuiEmojiEntity: EntityInsertAdapter<TuiEmojiEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTuiEmojiEntity = object : EntityInsertAdapter<TuiEmojiEntity>() {
      // OR IGNORE skips a row whose emoji_key (primary key) or face_id (unique index) already
      // exists, so re-inserting a known emoji never overwrites its last_used_at or resource
      // fields.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `tui_emoji` (`emoji_key`,`resource_name`,`face_id`,`last_used_at`) VALUES (?,?,?,?)"

      // Bind positions are 1-based and must follow the column order in the INSERT text above.
      protected override fun bind(statement: SQLiteStatement, entity: TuiEmojiEntity) {
        statement.bindText(1, entity.emojiKey)
        statement.bindText(2, entity.resourceName)
        statement.bindText(3, entity.faceId)
        statement.bindLong(4, entity.lastUsedAt)
      }
    }
  }

  /**
   * The flags mark this as a write inside a transaction, so the whole list is inserted or none of
   * it is; an empty list changes nothing.
   */
  public override suspend fun insertEmojis(emojis: List<TuiEmojiEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTuiEmojiEntity.insert(_connection, emojis)
  }

  public override suspend fun getLatestUsedAt(): Long? {
    val _sql: String = "SELECT MAX(last_used_at) FROM tui_emoji"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          // MAX over an empty table still returns one row holding NULL, so an empty table yields
          // null here; last_used_at is NOT NULL, so a non-empty table always gives a number.
          if (_stmt.isNull(0)) {
            _result = null
          } else {
            _result = _stmt.getLong(0)
          }
        } else {
          // Defensive path in case the statement returns no row at all.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the base implementation inside a transaction.
  public override suspend fun markEmojiUsed(key: String, usedAt: Long): Unit = performInTransactionSuspending(__db) {
    super@TuiEmojiDao_Impl.markEmojiUsed(key, usedAt)
  }

  public override fun observeRecentEmojis(): Flow<List<TuiEmojiEntity>> {
    // Used rows (last_used_at > 0) come first, newest first, then the rest ordered by face_id as a
    // number. Example: a(500,"10"), b(0,"2"), c(0,"10"), d(900,"3") gives d, a, b, c. The CAST
    // puts "2" before "10", which a text comparison would reverse.
    val _sql: String = """
        |
        |        SELECT * FROM tui_emoji
        |        ORDER BY
        |            CASE WHEN last_used_at > 0 THEN 0 ELSE 1 END,
        |            last_used_at DESC,
        |            CAST(face_id AS INTEGER) ASC
        |        
        """.trimMargin()
    // Watching "tui_emoji" makes the flow re-run this block and emit a fresh list after each
    // committed change to that table.
    return createFlow(__db, false, arrayOf("tui_emoji")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run; a missing column throws instead of silently
        // reading the wrong field.
        val _columnIndexOfEmojiKey: Int = getColumnIndexOrThrow(_stmt, "emoji_key")
        val _columnIndexOfResourceName: Int = getColumnIndexOrThrow(_stmt, "resource_name")
        val _columnIndexOfFaceId: Int = getColumnIndexOrThrow(_stmt, "face_id")
        val _columnIndexOfLastUsedAt: Int = getColumnIndexOrThrow(_stmt, "last_used_at")
        val _result: MutableList<TuiEmojiEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TuiEmojiEntity
          val _tmpEmojiKey: String
          _tmpEmojiKey = _stmt.getText(_columnIndexOfEmojiKey)
          val _tmpResourceName: String
          _tmpResourceName = _stmt.getText(_columnIndexOfResourceName)
          val _tmpFaceId: String
          _tmpFaceId = _stmt.getText(_columnIndexOfFaceId)
          val _tmpLastUsedAt: Long
          _tmpLastUsedAt = _stmt.getLong(_columnIndexOfLastUsedAt)
          // TuiEmojiEntity is built positionally, so this argument order must match its
          // constructor.
          _item = TuiEmojiEntity(_tmpEmojiKey,_tmpResourceName,_tmpFaceId,_tmpLastUsedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Runs the base implementation inside a transaction.
  public override suspend fun syncEmojis(emojis: List<TuiEmojiEntity>): Unit = performInTransactionSuspending(__db) {
    super@TuiEmojiDao_Impl.syncEmojis(emojis)
  }

  /**
   * Returns the changed-row count: 1 when the key exists and 0 when it does not, since emoji_key
   * is the primary key.
   */
  public override suspend fun updateLastUsedAt(key: String, usedAt: Long): Int {
    val _sql: String = "UPDATE tui_emoji SET last_used_at = ? WHERE emoji_key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usedAt)
        _argIndex = 2
        _stmt.bindText(_argIndex, key)
        _stmt.step()
        // getTotalChangedRows reads SQLite's change count on this same connection, so it must run
        // right after step and before any other write.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An unknown key changes nothing and is not reported. A faceId already held by another row
   * violates the unique face_id index, and step then throws.
   */
  public override suspend fun updateEmojiResource(
    key: String,
    resourceName: String,
    faceId: String,
  ) {
    val _sql: String = """
        |
        |        UPDATE tui_emoji
        |        SET resource_name = ?, face_id = ?
        |        WHERE emoji_key = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, resourceName)
        _argIndex = 2
        _stmt.bindText(_argIndex, faceId)
        _argIndex = 3
        _stmt.bindText(_argIndex, key)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The DAO needs no type converters; TuiEmojiLocalDatabase_Impl reports this list in
     * getRequiredTypeConverterClasses.
     */
    public fun getRequiredTypeConverters(): List<KClass<*>> = emptyList()
  }
}
