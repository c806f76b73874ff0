package com.dx.show.app.data.model.entities

/**
 * Enumerates three upload kinds, two for video and one for images.
 */
enum class UploadUsage {
    SHORT_VIDEO,
    MOMENT_VIDEO,
    IMAGE
}
