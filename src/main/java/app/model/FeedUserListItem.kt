/*
 * Rows of a mixed list: a Section header with a title, or a Content user entry with follow state.
 */
package app.model

sealed interface FeedUserListItem {
    data class Section(
        val title: String
    ) : FeedUserListItem

    data class Content(
        val id: Long,
        val userId: String,
        val avatarRes: Int,
        val avatarUrl: String,
        val nickname: String,
        val isFollowed: Boolean
    ) : FeedUserListItem
}
