/*
 * Registers every media item of a publish state with an upload session, and does nothing when the
 * session is null. Videos are attached as MOMENT_VIDEO and all other items as IMAGE, each with its
 * uploaded cover as the original path.
 */
package com.dx.show.ui.fragments

import android.content.Context
import app.model.MediaType
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.viewmodel.SocialPostPublishUiState

class UploadSessionJob(
    private val state: SocialPostPublishUiState,
    private val session: MediaUploadSession?,
    private val context: Context?,
    private val urlMap: Map<String, String>
) {
    suspend operator fun invoke() {
        state.mediaItems.forEach { media ->
            session?.let {
                // A non-null context is required whenever a session is present.
                MediaUploadManager.attachToSession(
                    context = context!!,
                    localPath = media.path,
                    session = it,
                    uploadUsage = if (media.mediaType == MediaType.VIDEO) {
                        UploadUsage.MOMENT_VIDEO
                    } else {
                        UploadUsage.IMAGE
                    },
                    originalLocalPath = media.uploadedCover
                )
                // When urlMap has an entry for the item's path, that mapped path is attached as
                // well, always as IMAGE, so that item produces two attachments.
                urlMap[media.path]?.let { urlBackedPath ->
                    MediaUploadManager.attachToSession(
                        context = context,
                        localPath = urlBackedPath,
                        session = it,
                        uploadUsage = UploadUsage.IMAGE,
                        originalLocalPath = media.uploadedCover
                    )
                }
            }
        }
    }
}
