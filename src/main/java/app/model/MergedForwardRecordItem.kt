/*
 * Immutable value holding one record's id, sender name, avatar URL, timestamp and preview.
 */
package app.model

data class MergedForwardRecordItem(
    val id: String,
    val senderName: String,
    val avatarUrl: String,
    val timestamp: Long,
    val preview: String
)
