/*
 * Requests fresh upload credentials for a media id and returns the new upload auth.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.UploadRepository

internal suspend fun refreshUploadAuthLambda(
    mediaId: String,
    videoId: String,
): String {
    val refreshed = UploadRepository.refreshVideoUpload(mediaId)
    // The response is rejected unless mediaId, the "ALIYUN" provider and videoId all match the
    // request.
    val matched = refreshed.mediaId == mediaId &&
            refreshed.provider == "ALIYUN" &&
            refreshed.uploadCredentials?.videoId == videoId
    return if (matched) {
        AliyunUploadManager.requireValue(
            refreshed.uploadCredentials?.uploadAuth,
            "刷新凭证缺少授权",
        )
    } else {
        throw IllegalStateException("刷新凭证返回的媒资不一致")
    }
}
