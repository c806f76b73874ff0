/*
 * Room DAO keeping one playback-progress row per account and drama. upsertProgress reads the
 * current row and writes the incoming progress in the same transaction, but only when the incoming
 * progress is newer. clearPendingReport resets only the pending-report flag of that row.
 */
package com.dx.show.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.data.cache.ShortDramaEntity
import com.dx.show.app.data.model.entities.ShortDramaCachedProgress

/**
 * 短剧进度 DAO（按账号隔离）。
 *
 * 每个账号每部短剧一行，只保留更新时间最新的播放进度。
 */
@Dao
abstract class ShortDramaDao {

    @Transaction
    open suspend fun upsertProgress(accountId: String, progress: ShortDramaCachedProgress, pendingReport: Boolean) {
        val current = findProgress(accountId, progress.id)
        // Equal or older timestamps are dropped, so a late older update cannot overwrite newer
        // progress; for example, stored 2000 and incoming 1500 returns without writing.
        if (current != null && current.updatedAt >= progress.updatedAt) return
        // REPLACE rewrites the whole row, so title, cover and episode count are copied from the
        // current row, or set to empty or zero when there is none. A pending report that is
        // already flagged stays flagged until clearPendingReport runs.
        insertProgress(
            ShortDramaEntity(
                accountId = accountId,
                dramaId = progress.id,
                title = current?.title ?: "",
                coverUrl = current?.coverUrl ?: "",
                episodeCount = current?.episodeCount ?: 0,
                episodeVideoId = progress.episodeVideoId,
                episodeNo = progress.episodeNo,
                progressMs = progress.progressMs,
                durationMs = progress.durationMs,
                pendingReport = pendingReport || current?.pendingReport == true,
                updatedAt = progress.updatedAt
            )
        )
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract suspend fun insertProgress(item: ShortDramaEntity)

    @Query("UPDATE short_drama SET pending_report = 0 WHERE account_id = :accountId AND drama_id = :dramaId")
    abstract suspend fun clearPendingReport(accountId: String, dramaId: Long)

    @Query("SELECT * FROM short_drama WHERE account_id = :accountId AND drama_id = :dramaId LIMIT 1")
    abstract suspend fun findProgress(accountId: String, dramaId: Long): ShortDramaEntity?
}
