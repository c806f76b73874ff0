package app.model

import androidx.annotation.DrawableRes
import app.resources.AppResources

/**
 * 短剧的展示模型。
 */
data class ShortDramaItem(
    val id: String = "",
    val title: String = "",
    val subtitle: String = "",
    val playCountText: String = "",
    val description: String = "",
    val dramaRecordNumber: String = "",
    val episodeCount: Int = 0,
    val currentEpisode: Int = 0,
    val likeCountText: String = "",
    val commentCountText: String = "",
    // 默认沿用播放数文案
    val collectCountText: String = playCountText,
    val shareCountText: String = "",
    val videoUrl: String = "",
    val width: Int = 0,
    val height: Int = 0,
    val episodeVideoId: Long = 0L,
    // 默认与当前集数一致
    val loadedEpisodeNo: Int = currentEpisode,
    val progressMs: Int = 0,
    val durationMs: Int = 0,
    val nextEpisodeNo: Int? = null,
    val isLiked: Boolean = false,
    val isCollected: Boolean = false,
    val coverUrl: String = "",
    @DrawableRes val coverRes: Int = AppResources.DrawableIds.defaultCover
)
