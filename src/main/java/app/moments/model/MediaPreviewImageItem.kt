package app.moments.model

/**
 * 媒体预览图片项，支持网络图片或本地资源。
 */
data class MediaPreviewImageItem(
    /** 图片网络地址 */
    val imageUrl: String = "",
    /** 本地图片资源ID */
    val imageRes: Int = 0
)
