package com.dx.show.app.data.model.entities

/**
 * Enumerates the two providers that an UploadedMedia value can record.
 */
enum class UploadProvider {
    ALIYUN,
    TENCENT
}
