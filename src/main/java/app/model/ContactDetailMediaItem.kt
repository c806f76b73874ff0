package app.model

/**
 * 联系人详情媒体项名称：ContactDetailMediaItem
 * 联系人详情媒体项用途：描述联系人详情页的媒体预览项。
 */
data class ContactDetailMediaItem(
    val id: String,
    val previewUrl: String,
    val isVideo: Boolean
)
