/*
 * Immutable form state for publishing a short video: local paths, text, visibility, optional
 * location and promotion, and upload session and results.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import app.model.PostVisibility
import app.model.PublishLocation

/**
 * Empty strings stand for unset text fields, and null for absent promotion, location, session or
 * uploaded media.
 */
data class ShortVideoPublishUiState(
    val videoPath: String = "",
    val coverPath: String = "",
    val content: String = "",
    val uploadedMediaId: String = "",
    val promotionOrderId: Long? = null,
    val promotionProductName: String = "",
    val visibility: PostVisibility = PostVisibility.PUBLIC,
    val location: PublishLocation? = null,
    val uploadSession: MediaUploadSession? = null,
    val uploadedVideo: UploadedMedia? = null,
    val uploadedCover: UploadedMedia? = null,
    val draftId: String = ""
)
