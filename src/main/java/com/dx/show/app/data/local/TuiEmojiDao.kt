/*
 * Room DAO for chat emojis that syncs the emoji set without losing usage history and lists the
 * emojis with the most recently used first. syncEmojis and markEmojiUsed each run in a
 * transaction, and observeRecentEmojis emits the ordered list as a Flow.
 */
package com.dx.show.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.data.cache.TuiEmojiEntity
import kotlinx.coroutines.flow.Flow

/**
 * 聊天表情本地缓存及最近使用排序。
 *
 * - 写入表情时已有的行保持不变，只更新其资源名与 face_id。
 * - 点选表情时写入的 last_used_at 总比当前最大值更大，保证最近使用的排在最前。
 */
@Dao
abstract class TuiEmojiDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertEmojis(items: List<TuiEmojiEntity>)

    @Transaction
    open suspend fun syncEmojis(items: List<TuiEmojiEntity>) {
        insertEmojis(items)
        // IGNORE leaves existing rows untouched, so this loop is what refreshes their resource
        // name and face id. Newly inserted rows are simply set to the same values again.
        items.forEach { item ->
            updateEmojiResource(item.emojiKey, item.resourceName, item.faceId)
        }
    }

    @Transaction
    open suspend fun markEmojiUsed(key: String, requestedUsedAt: Long) {
        val max = getLatestUsedAt() ?: 0L
        // A value above the current maximum keeps the newest tap first even when the requested
        // time is older; for example, max 5000 and requested 4000 gives 5001.
        val usedAt = maxOf(requestedUsedAt, max + 1L)
        updateLastUsedAt(key, usedAt)
    }

    @Query(
        """
        SELECT * FROM tui_emoji
        ORDER BY
            CASE WHEN last_used_at > 0 THEN 0 ELSE 1 END,
            last_used_at DESC,
            CAST(face_id AS INTEGER) ASC
        """
    )
    /**
     * Emojis with last_used_at above 0 come first, newest first. The rest follow in order of
     * face_id read as a number.
     */
    abstract fun observeRecentEmojis(): Flow<List<TuiEmojiEntity>>

    @Query(
        """
        UPDATE tui_emoji
        SET resource_name = :resourceName, face_id = :faceId
        WHERE emoji_key = :key
        """
    )
    abstract suspend fun updateEmojiResource(key: String, resourceName: String, faceId: String)

    @Query("UPDATE tui_emoji SET last_used_at = :usedAt WHERE emoji_key = :key")
    abstract suspend fun updateLastUsedAt(key: String, usedAt: Long): Int

    @Query("SELECT MAX(last_used_at) FROM tui_emoji")
    abstract suspend fun getLatestUsedAt(): Long?
}
