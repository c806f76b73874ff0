/*
 * Mutable display data for a collected live item card, including corner radius and collected flag.
 */
package app.model

data class MineCollectionLiveItem(
    var imageRes: Int,
    var avatarRes: Int,
    var nickname: String,
    var title: String,
    var date: String,
    var viewerCountText: String,
    var cornerRadiusDp: Float,
    var showCollected: Boolean,
)
