/*
 * Account-scoped entry point for drama playback progress that checks its arguments and forwards
 * valid calls to the ShortDramaDao from ShortDramaLocalDatabase.
 */
package com.dx.show.app.data.local

import com.dx.show.app.data.model.entities.ShortDramaCachedProgress

/**
 * 短剧播放进度本地缓存仓库（按账号隔离）。
 */
object ShortDramaProgressRepository {

    fun dao(): ShortDramaDao = ShortDramaLocalDatabase.getDatabase().shortDramaDao()

    suspend fun saveProgress(accountId: String, progress: ShortDramaCachedProgress, pendingReport: Boolean) {
        // Blank accounts and non-positive drama ids or episode numbers are ignored, so such
        // progress is never stored. The read and clear calls below likewise return null or do
        // nothing for bad input.
        if (accountId.isBlank() || progress.id <= 0 || progress.episodeNo <= 0) return
        dao().upsertProgress(accountId, progress, pendingReport)
    }

    suspend fun getCachedProgress(accountId: String, dramaId: Long): ShortDramaCachedProgress? {
        if (accountId.isBlank() || dramaId <= 0) return null
        return dao().findProgress(accountId, dramaId)?.toCachedProgress()
    }

    suspend fun clearPendingReport(accountId: String, dramaId: Long) {
        if (accountId.isBlank() || dramaId <= 0) return
        dao().clearPendingReport(accountId, dramaId)
    }
}
