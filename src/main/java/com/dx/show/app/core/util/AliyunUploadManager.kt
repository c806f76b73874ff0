package com.dx.show.app.core.util

import android.content.Context
import com.aliyun.svideosdk.editor.impl.AliyunComposeFactory
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.util.SocialPublishLogger.PublishFlow
import com.dx.show.app.data.model.entities.AliyunUploadedMedia
import com.dx.show.app.data.model.entities.CreateUploadImageDTO
import com.dx.show.app.data.model.entities.CreateUploadVideoDTO
import com.dx.show.app.data.model.entities.ImageUploadBizType
import com.dx.show.app.data.repository.UploadRepository
import java.io.File
import kotlinx.coroutines.coroutineScope

/**
 * The Aliyun VOD provider of media uploads: the backend hands out an upload credential, then the
 * SDK's VOD compose sends the file (uploadWithVodFlow).
 */
object AliyunUploadManager {
    enum class UploadMediaType { VIDEO, IMAGE }

    fun requireValue(value: String?, message: String): String =
        value?.takeIf { it.isNotBlank() } ?: throw IllegalStateException(message)

    suspend fun uploadImage(
        context: Context,
        filePath: String,
        title: String,
        description: String = "",
        imageType: String = "default",
        onProgress: UploadProgressListener = UploadProgressListener.DEFAULT,
        diagnostics: PublishFlow? = null,
        bizType: ImageUploadBizType? = null,
    ): AliyunUploadedMedia {
        val file = File(filePath)
        val credential = UploadRepository.createImageUpload(
            CreateUploadImageDTO(imageType, title, file.extension, file.name, description, bizType = bizType)
        )
        upload(UploadMediaType.IMAGE, context, filePath, title, "", onProgress, diagnostics, null)
        val url = requireValue(credential.imageUrl.ifBlank { credential.mediaUrl }, "图片上传缺少地址")
        return AliyunUploadedMedia(credential.imageId, url, credential.fileUrl.ifBlank { url })
    }

    suspend fun uploadVideo(
        context: Context,
        filePath: String,
        title: String,
        description: String = "",
        coverUrl: String = "",
        onProgress: UploadProgressListener = UploadProgressListener.DEFAULT,
        diagnostics: PublishFlow? = null,
    ): AliyunUploadedMedia {
        val file = File(filePath)
        val created = UploadRepository.createVideoUpload(
            CreateUploadVideoDTO(title, file.name, coverUrl, description, fileSize = file.length())
        )
        val mediaId = requireValue(created.mediaId, "视频上传缺少媒资 ID")
        val videoId = requireValue(created.uploadCredentials?.videoId, "视频上传缺少视频 ID")
        upload(UploadMediaType.VIDEO, context, filePath, title, "", onProgress, diagnostics) {
            refreshUploadAuthLambda(mediaId, videoId)
        }
        val credential = created.uploadCredentials
        return AliyunUploadedMedia(mediaId, credential?.mediaUrl.orEmpty().ifBlank { videoId }, credential?.fileUrl.orEmpty(), coverUrl)
    }

    suspend fun uploadCover(context: Context, localPath: String, title: String, description: String = ""): AliyunUploadedMedia =
        uploadImage(context, localPath, title, description, imageType = "cover")

    private suspend fun upload(
        type: UploadMediaType,
        context: Context,
        path: String,
        title: String,
        coverPath: String,
        onProgress: UploadProgressListener,
        diagnostics: PublishFlow?,
        refreshUploadAuth: (suspend () -> String)?,
    ) = coroutineScope {
        uploadWithVodFlow(diagnostics, type, AliyunComposeFactory::createAliyunVodCompose, context, path, title, coverPath, null, onProgress, File(path).length(), refreshUploadAuth)
    }
}
