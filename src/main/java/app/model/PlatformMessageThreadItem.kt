/*
 * Holds one platform notice row with its title, summary, body, audit reason, work name, cover,
 * notify time and read state.
 */
package app.model

data class PlatformMessageThreadItem(
    val id: String,
    val messageId: String?,
    val contentId: String,
    val subType: Int,
    val title: String,
    val summary: String,
    val content: String,
    val auditReason: String,
    val workName: String,
    val coverUrl: String,
    val notifyTime: String,
    val isRead: Boolean
)
