/*
 * Decides whether a user's post has anything to show.
 */
package com.dx.show.app.model

/**
 * True if text is non-blank, any image id is nonzero, any URL is non-blank, or the video has a
 * cover or URL.
 */
fun UserSocialPostItem.hasContent(): Boolean {
    return content.isNotBlank() ||
            imageResList.any { it != 0 } ||
            imageUrlList.any { it.isNotBlank() } ||
            when (val media = mediaContent) {
                is SocialMediaContent.ImageGrid -> {
                    media.imageResList.any { it != 0 } || media.imageUrlList.any { it.isNotBlank() }
                }
                is SocialMediaContent.VideoCover -> media.coverUrl.isNotBlank() || media.videoUrl.isNotBlank()
            }
}
