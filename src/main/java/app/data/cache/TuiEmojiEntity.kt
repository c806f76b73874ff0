/*
 * A Room row for an emoji, keyed by emoji_key. Each face_id must be unique across rows, and
 * lastUsedAt is zero unless set.
 */
package app.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "tui_emoji",
    primaryKeys = ["emoji_key"],
    indices = [
        Index(value = ["face_id"], unique = true)
    ]
)
data class TuiEmojiEntity(
    @ColumnInfo(name = "emoji_key")
    val emojiKey: String,
    @ColumnInfo(name = "resource_name")
    val resourceName: String,
    @ColumnInfo(name = "face_id")
    val faceId: String,
    @ColumnInfo(name = "last_used_at")
    val lastUsedAt: Long = 0L
)
