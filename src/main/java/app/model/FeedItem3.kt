package app.model

/**
 * Frequent-viewer rows: a date SectionItem header or one viewer's ContentItem.
 */
sealed class FeedItem3 {
    data class SectionItem(val title: String) : FeedItem3()

    data class ContentItem(
        val id: Long,
        val userId: String,
        val avatarRes: Int,
        val avatarUrl: String,
        val nickname: String,
        val followed: Boolean
    ) : FeedItem3()
}
