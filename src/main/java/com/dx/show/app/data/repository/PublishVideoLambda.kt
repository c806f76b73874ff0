/*
 * Publishes a short video as a suspend function of a CoroutineScope that it does not use. The
 * request is built and sent inside SessionHolder.runWithVerification, and SessionHolder decides
 * what that wrapper adds around the call. The constructor fields map one to one onto
 * PublishVideoRequest, with two conversions noted inside. The returned UserVideoVO comes straight
 * from ContentRepository.publishVideo.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.PublishVideoRequest
import com.dx.show.app.data.model.entities.UserVideoVO
import kotlinx.coroutines.CoroutineScope
import app.network.SessionHolder

/**
 * The nullable media metrics (durationMs, width, height, sizeBytes) and the coordinates are
 * forwarded unchanged, including null. No range checks happen here.
 */
internal class PublishVideoLambda(
    private val description: String,
    private val mediaId: String,
    private val coverUrl: String,
    private val coverTencentFileId: String,
    private val durationMs: Int?,
    private val width: Int?,
    private val height: Int?,
    private val sizeBytes: Long?,
    private val locationName: String,
    private val longitude: Double?,
    private val latitude: Double?,
    private val visibility: Int,
    private val mentionUserIds: List<Long>,
    private val promotionOrderId: Long?
) : suspend (CoroutineScope) -> UserVideoVO {
    override suspend fun invoke(scope: CoroutineScope): UserVideoVO =
        SessionHolder.runWithVerification {
            // A blank locationName is sent as null, and mention IDs go out as strings, so [12, 34]
            // becomes ["12", "34"]. coverUrl fills the coverUrl field.
            ContentRepository.publishVideo(
                request = PublishVideoRequest(
                    description = description,
                    mediaId = mediaId,
                    coverUrl = coverUrl,
                    coverTencentFileId = coverTencentFileId,
                    durationMs = durationMs,
                    width = width,
                    height = height,
                    sizeBytes = sizeBytes,
                    locationName = locationName.takeIf(String::isNotBlank),
                    longitude = longitude,
                    latitude = latitude,
                    visibility = visibility,
                    mentionUserIds = mentionUserIds.map { userId -> userId.toString() },
                    promotionOrderId = promotionOrderId
                ),
                errorMessage = "发布短视频失败"
            )
        }
}
