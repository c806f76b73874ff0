/*
 * Mutable display data for a collected social post, with its author, time, text and images.
 */
package app.model

data class MineCollectionSocialItem(
    var avatarRes: Int,
    var nickname: String,
    var publishTime: String,
    var content: String,
    var imageResList: List<Int>
)
