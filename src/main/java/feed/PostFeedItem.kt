package feed

import com.dx.show.app.model.SocialPostItem

/**
 * Rows of a history list of posts: a date header, then the posts seen on that date.
 */
sealed interface PostFeedItem {
    data class TitleSection(val title: String) : PostFeedItem

    data class ContentItem(val item: SocialPostItem) : PostFeedItem
}
