package com.dx.show.app.viewmodel

import android.content.Context
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.data.repository.UpdateUserProfileRequest
import com.dx.show.app.data.repository.UserProfileRepository
import java.io.File
import java.util.concurrent.CancellationException

/**
 * The avatar upload of the profile screen: the picked image goes up in [MediaUploadManager]'s
 * session (a file already confirmed in that session is returned as stored), and with
 * requireCallback the profile then takes the uploaded image as its avatar. Any failure but
 * cancellation becomes an [UploadFailedException] that keeps the session for a retry.
 */
class UploadUseCase(private val context: Context) {

    suspend fun upload(
        filePath: String,
        session: MediaUploadSession,
        usage: UploadUsage,
        listener: UploadProgressListener,
        requireCallback: Boolean,
    ): UploadedMedia {
        try {
            val media = MediaUploadManager.uploadImage(
                context = context.applicationContext,
                filePath = filePath,
                title = File(filePath).name,
                onProgress = listener,
                bizType = ImageUploadBizType.AVATAR,
                uploadSession = session,
            )
            MediaUploadManager.validateUploadResult(media, session, usage)
            if (requireCallback) {
                UserProfileRepository.updateProfile(
                    UpdateUserProfileRequest(
                        avatar = media.mediaUrl,
                        avatarTencentFileId = media.tencentFileId,
                    )
                )
            }
            return media
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw UploadFailedException(session, error)
        }
    }
}
