package app.model

/**
 * Frequent-viewer rows: a date SectionItem header or one viewer's ContentItem.
 */
sealed class FrequentViewerItem {
    data class SectionItem(val title: String) : FrequentViewerItem()

    data class ContentItem(
        val id: Long,
        val userId: String,
        val avatarRes: Int,
        val avatarUrl: String,
        val nickname: String,
        val followed: Boolean
    ) : FrequentViewerItem()
}
