/*
 * Logs the start of an upload and then uploads one publish image as a MOMENT image within a
 * session the caller supplies. The call has the same shape as the cover upload, but the uploaded
 * path is the item's own path rather than a separate cover path, and invoke returns the uploaded
 * media.
 */
package com.dx.show.ui.fragments

import app.model.PublishMediaItem
import com.dx.show.app.core.upload.UploadProgressTracker
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import java.io.File

class ImageUploadJob(
    private val fragment: SocialPostPublishFragment,
    private val index: Int,
    private val item: PublishMediaItem,
    private val file: File,
    private val state: SocialPostPublishUiState,
    private val tracker: UploadProgressTracker?,
    private val localPath: String,
    private val session: MediaUploadSession
) {
    suspend operator fun invoke(): UploadedMedia {
        // bytes is logged only when file is a regular file and is null otherwise, so a missing
        // file logs null rather than 0.
        fragment.publishFlow.logInfo(
            "upload_media_started",
            "index" to index,
            "mediaType" to item.mediaType,
            "bytes" to file.takeIf(File::isFile)?.length()
        )
        // The progress total is file.length(), and a null tracker falls back to the DEFAULT
        // listener.
        return MediaUploadManager.uploadImage(
            context = fragment.requireContext(),
            localPath = item.path,
            originalLocalPath = localPath,
            content = state.content,
            progressListener = tracker?.createStageListener(file.length())
                ?: UploadProgressListener.DEFAULT,
            logEmitter = fragment.publishFlow,
            bizType = ImageUploadBizType.MOMENT,
            session = session,
            precomputedUrlPath = item.uploadedCover
        )
    }
}
