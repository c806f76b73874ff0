package com.dx.show.app.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import app.resources.DrawableIds as Drawables

/**
 * 朋友圈/图文社交媒体内容
 */
sealed class SocialMediaContent : Parcelable {

    /**
     * 图片列表
     *
     * @param imageResList：本地图片资源id列表
     * @param imageUrlList：网络图片地址列表
     */
    @Parcelize
    data class ImageGrid(val imageResList: List<Int> = emptyList(), val imageUrlList: List<String> = emptyList()) :
        SocialMediaContent()

    /**
     * 朋友圈/图文视频封面 视频项
     *
     * @param coverRes    视频封面图片id
     * @param coverUrl    网络封面地址
     * @param videoUrl    网络视频地址
     */
    @Parcelize
    data class VideoCover(
        val coverRes: Int = Drawables.defaultVideoCover,
        val coverUrl: String = "",
        val videoUrl: String = ""
    ) : SocialMediaContent()
}
