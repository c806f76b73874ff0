/*
 * Reads and writes per-account short drama playback progress in the short_drama table through
 * Room. Inserts go through one INSERT OR REPLACE adapter that binds the eleven entity fields by
 * position. findProgress reads back at most one row for an account_id and drama_id pair, and
 * clearPendingReport sets that pair's flag to 0. upsertProgress runs the parent class's
 * implementation inside one transaction. Booleans are stored as integers 1 and 0, and Int fields
 * are widened to Long when written and narrowed back when read.
 */
package com.dx.show.app.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.data.cache.ShortDramaEntity
import com.dx.show.app.data.model.entities.ShortDramaCachedProgress
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
internal class ShortDramaDao_Impl(
  __db: RoomDatabase,
) : ShortDramaDao() {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert; the statement is prepared on whatever
   * connection each call receives.
   */
  private val __insertAdapterOfShortDramaEntity: EntityInsertAdapter<ShortDramaEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfShortDramaEntity = object : EntityInsertAdapter<ShortDramaEntity>() {
      // If a row conflicts on a key or unique constraint, it replaces the stored row instead of
      // failing. Placeholder positions 1 to 11 follow this column list, so reordering either one
      // without the other puts values into the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `short_drama` (`account_id`,`drama_id`,`title`,`cover_url`,`episode_count`,`episode_video_id`,`episode_no`,`progress_ms`,`duration_ms`,`pending_report`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ShortDramaEntity) {
        statement.bindText(1, entity.accountId)
        statement.bindLong(2, entity.dramaId)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.coverUrl)
        statement.bindLong(5, entity.episodeCount.toLong())
        statement.bindLong(6, entity.episodeVideoId)
        statement.bindLong(7, entity.episodeNo.toLong())
        statement.bindLong(8, entity.progressMs.toLong())
        statement.bindLong(9, entity.durationMs.toLong())
        // true is stored as 1 and false as 0; findProgress treats any non-zero value as true.
        val _tmp: Int = if (entity.pendingReport) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        statement.bindLong(11, entity.updatedAt)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, as the false and true arguments select.
   */
  protected override suspend fun insertProgress(entity: ShortDramaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfShortDramaEntity.insert(_connection, entity)
  }

  public override suspend fun findProgress(accountId: String, dramaId: Long): ShortDramaEntity? {
    // LIMIT 1 returns only the first matching row; when nothing matches, the method returns null.
    val _sql: String = "SELECT * FROM short_drama WHERE account_id = ? AND drama_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, dramaId)
        // Column positions are looked up by name, so the column order of SELECT * does not matter;
        // a missing column throws.
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfDramaId: Int = getColumnIndexOrThrow(_stmt, "drama_id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCoverUrl: Int = getColumnIndexOrThrow(_stmt, "cover_url")
        val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_stmt, "episode_count")
        val _columnIndexOfEpisodeVideoId: Int = getColumnIndexOrThrow(_stmt, "episode_video_id")
        val _columnIndexOfEpisodeNo: Int = getColumnIndexOrThrow(_stmt, "episode_no")
        val _columnIndexOfProgressMs: Int = getColumnIndexOrThrow(_stmt, "progress_ms")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "duration_ms")
        val _columnIndexOfPendingReport: Int = getColumnIndexOrThrow(_stmt, "pending_report")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: ShortDramaEntity?
        if (_stmt.step()) {
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpDramaId: Long
          _tmpDramaId = _stmt.getLong(_columnIndexOfDramaId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCoverUrl: String
          _tmpCoverUrl = _stmt.getText(_columnIndexOfCoverUrl)
          val _tmpEpisodeCount: Int
          // toInt keeps only the low 32 bits, so a stored 3000000000 would come back negative; Int
          // caps progress_ms at 2147483647 ms, about 24.8 days.
          _tmpEpisodeCount = _stmt.getLong(_columnIndexOfEpisodeCount).toInt()
          val _tmpEpisodeVideoId: Long
          _tmpEpisodeVideoId = _stmt.getLong(_columnIndexOfEpisodeVideoId)
          val _tmpEpisodeNo: Int
          _tmpEpisodeNo = _stmt.getLong(_columnIndexOfEpisodeNo).toInt()
          val _tmpProgressMs: Int
          _tmpProgressMs = _stmt.getLong(_columnIndexOfProgressMs).toInt()
          val _tmpDurationMs: Int
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs).toInt()
          val _tmpPendingReport: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPendingReport).toInt()
          // Any non-zero value, for example 1 or 2, reads back as true.
          _tmpPendingReport = _tmp != 0
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = ShortDramaEntity(_tmpAccountId,_tmpDramaId,_tmpTitle,_tmpCoverUrl,_tmpEpisodeCount,_tmpEpisodeVideoId,_tmpEpisodeNo,_tmpProgressMs,_tmpDurationMs,_tmpPendingReport,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun clearPendingReport(accountId: String, dramaId: Long) {
    // If no row matches the pair, zero rows change and no error is raised.
    val _sql: String = "UPDATE short_drama SET pending_report = 0 WHERE account_id = ? AND drama_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, dramaId)
        // One step runs the UPDATE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun upsertProgress(
    accountId: String,
    progress: ShortDramaCachedProgress,
    pendingReport: Boolean,
  ): Unit = performInTransactionSuspending(__db) {
      // The parent's database work runs in a single transaction, so if it throws, all of its
      // writes are rolled back together.
      super@ShortDramaDao_Impl.upsertProgress(accountId, progress, pendingReport)
  }

  public companion object {
    /**
     * Returns an empty list: every column maps directly to String, Long, Int or Boolean, so no
     * converters are needed.
     */
    public fun getRequiredTypeConverterClasses(): List<KClass<*>> = emptyList()
  }
}
