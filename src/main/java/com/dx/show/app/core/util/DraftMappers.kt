/*
 * Converts the short-video and social-post publish screen states into one PendingPublicationDraft
 * and back, so a single draft type can hold either kind of post. Each forward mapper stamps its
 * DraftKind, and each reverse mapper carries the draft id into draftId so a restored screen keeps
 * its draft.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import app.model.DraftKind
import app.model.PendingPublicationDraft

/**
 * Fields not passed here, such as mediaItems, take the draft's defaults; uploadedMediaId is not
 * stored because toShortVideoModel rebuilds it from uploadedVideo.
 */
fun ShortVideoPublishUiState.toShortVideoDraft(): PendingPublicationDraft = PendingPublicationDraft(
    id = draftId,
    kind = DraftKind.SHORT_VIDEO,
    content = content,
    videoPath = videoPath,
    coverPath = coverPath,
    visibility = visibility,
    location = location,
    promotionOrderId = promotionOrderId,
    promotionProductName = promotionProductName,
    uploadSession = uploadSession,
    uploadedVideo = uploadedVideo,
    uploadedCover = uploadedCover
)

/**
 * Video, cover and promotion fields are not passed, so a social draft keeps only text, media
 * items, visibility, location and the session.
 */
fun SocialPostPublishUiState.toSocialDraft(): PendingPublicationDraft = PendingPublicationDraft(
    id = draftId,
    kind = DraftKind.SOCIAL,
    content = content,
    mediaItems = mediaItems,
    visibility = visibility,
    location = location,
    uploadSession = uploadSession
)

fun PendingPublicationDraft.toShortVideoModel(): ShortVideoPublishUiState {
    val session: MediaUploadSession? = uploadSession
    val video: UploadedMedia? = uploadedVideo
    val cover: UploadedMedia? = uploadedCover
    // uploadedMediaId comes from the stored video's mediaId, or an empty string when no video was
    // uploaded.
    return ShortVideoPublishUiState(
        videoPath = videoPath,
        coverPath = coverPath,
        content = content,
        uploadedMediaId = uploadedVideo?.mediaId ?: "",
        promotionOrderId = promotionOrderId,
        promotionProductName = promotionProductName,
        visibility = visibility,
        location = location,
        uploadSession = session,
        uploadedVideo = video,
        uploadedCover = cover,
        draftId = id
    )
}

fun PendingPublicationDraft.toSocialModel(): SocialPostPublishUiState = SocialPostPublishUiState(
    content = content,
    mediaItems = mediaItems,
    visibility = visibility,
    location = location,
    uploadSession = uploadSession,
    draftId = id
)
