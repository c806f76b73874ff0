package app.model

/**
 * 短视频界面名称：ShortVideoCounts
 * 短视频界面用途：承载短视频统计数据。
 */
data class ShortVideoCounts(
    /** 表示播放数量。 */
    val playCount: Int,
    /** 表示点赞数量。 */
    val likeCount: Int,
    /** 表示评论数量。 */
    val commentCount: Int,
    /** 表示收藏数量。 */
    val favoriteCount: Int,
    /** 表示分享数量文本。 */
    val shareCount: String
)
