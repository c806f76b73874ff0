/*
 * Stores each account's short drama watch progress as a Room row, with a flag for progress not yet
 * reported, and turns a row into the cached progress model.
 */
package app.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import com.dx.show.app.data.model.entities.ShortDramaCachedProgress

/**
 * There is one row per drama per account. The index lets an account's rows be filtered by
 * pending_report.
 */
@Entity(
    tableName = "short_drama",
    primaryKeys = ["account_id", "drama_id"],
    indices = [
        Index(value = ["account_id", "pending_report"])
    ]
)
data class ShortDramaEntity(
    @ColumnInfo(name = "account_id")
    val accountId: String,
    @ColumnInfo(name = "drama_id")
    val dramaId: Long,
    @ColumnInfo(name = "title")
    val title: String,
    @ColumnInfo(name = "cover_url")
    val coverUrl: String,
    @ColumnInfo(name = "episode_count")
    val episodeCount: Int,
    @ColumnInfo(name = "episode_video_id")
    val episodeVideoId: Long,
    @ColumnInfo(name = "episode_no")
    val episodeNo: Int,
    @ColumnInfo(name = "progress_ms")
    val progressMs: Int,
    @ColumnInfo(name = "duration_ms")
    val durationMs: Int,
    @ColumnInfo(name = "pending_report")
    val pendingReport: Boolean,
    @ColumnInfo(name = "updated_at")
    val updatedAt: Long
) {
    /**
     * The arguments are positional, so their order must match the ShortDramaCachedProgress
     * constructor. Account, title, cover, episode count and the pending flag are dropped.
     */
    fun toCachedProgress(): ShortDramaCachedProgress {
        return ShortDramaCachedProgress(
            dramaId,
            episodeVideoId,
            episodeNo,
            progressMs,
            durationMs,
            updatedAt
        )
    }
}
