/*
 * Describes one image or video tile; every field has a default, so callers may omit any of them.
 */
package app.model

import androidx.annotation.DrawableRes

/**
 * remainCount starts at 0 and isVideo at false.
 */
data class SocialImageItem(
    @param:DrawableRes val imageRes: Int = 0,
    val imageUrl: String = "",
    val remainCount: Int = 0,
    val isVideo: Boolean = false,
    val videoUrl: String = "",
)
