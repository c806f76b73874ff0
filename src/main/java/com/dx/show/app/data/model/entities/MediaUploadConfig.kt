/*
 * Holds the upload provider for media uploads, which may be null.
 */
package com.dx.show.app.data.model.entities

data class MediaUploadConfig(
    val provider: UploadProvider? = null,
)
