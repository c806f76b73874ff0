/*
 * Defines the closed set of chat message payload kinds as one sealed interface whose variants are
 * immutable data classes, so callers can branch on them with an exhaustive when and compare or
 * copy them by value.
 */
package app.model

import com.dx.show.app.core.util.GroupMentionRange

sealed interface MessageContent {
    data class Text(val content: String) : MessageContent
    data class Mention(
        val content: String,
        val userIds: List<String>,
        val ranges: List<GroupMentionRange>,
    ) : MessageContent
    data class Custom(val type: String, val payload: String) : MessageContent
    /**
     * Every field defaults to null, so an image may carry a path, a resource id, both or neither;
     * nothing here checks which.
     */
    data class Image(
        val imagePath: String? = null,
        val imageRes: Int? = null,
        val width: Int? = null,
        val height: Int? = null
    ) : MessageContent
    data class Video(
        val duration: String,
        val coverPath: String?,
        val coverRes: Int?,
        val videoPath: String?,
        val width: Int?,
        val height: Int?
    ) : MessageContent
    /**
     * Duration is held twice, as a String and as an Int of seconds, and nothing here keeps the two
     * in step.
     */
    data class Voice(
        val duration: String,
        val audioPath: String?,
        val durationSeconds: Int
    ) : MessageContent
    data class File(val fileName: String, val fileSize: Long, val filePath: String?) : MessageContent
    data class Location(
        val title: String,
        val address: String,
        val latitude: Double,
        val longitude: Double
    ) : MessageContent
    data class MergedForward(val title: String, val abstractList: List<String>) : MessageContent
    data class Notification(val content: String) : MessageContent
    data class Call(
        val isVideo: Boolean,
        val displayText: String,
        val shouldExcludeFromHistory: Boolean
    ) : MessageContent
    /**
     * Only isImage must be given; value, messageId and viewed fall back to their defaults when
     * omitted.
     */
    data class BurnAfterReading(
        val isImage: Boolean,
        val value: String = "",
        val messageId: String = "",
        val viewed: Boolean = false
    ) : MessageContent {
        fun messageId(): String = messageId
    }
    data class UnsupportedContent(
        val title: String,
        val subtitle: String
    ) : MessageContent
}
