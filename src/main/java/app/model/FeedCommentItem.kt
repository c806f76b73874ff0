/*
 * Mutable display data for one comment in a feed.
 */
package app.model

data class FeedCommentItem(
    var nickname: String,
    var content: String,
    var publishTime: String,
    var agreeCount: Int,
    var avatarRes: Int
)
