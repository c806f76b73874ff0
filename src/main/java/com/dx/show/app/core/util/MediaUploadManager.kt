/*
 * Routes image and video uploads to an Aliyun or Tencent backend, chosen by the provider of a
 * MediaUploadSession. Each upload first checks the local file, then gets or checks a session tied
 * to the logged-in account and a fixed API base URL. It runs the provider upload and checks the
 * session again before returning. The moment-publish overloads reuse results that were already
 * uploaded, and the video overload uploads its cover first so the cover URL can go with the video.
 * clearUploadTask and attachToSession drop stored task state afterwards, and validateUploadResult
 * checks a finished result against its session.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.dx.show.R
import com.dx.show.app.core.upload.UploadProgressListener
import app.logging.CrashLogger as Logger
import com.dx.show.app.data.model.entities.AliyunUploadedMedia
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadProvider
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.MediaUploadRepositoryImpl
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaUploadManager {

    /**
     * Aliyun keeps task state only for videos, keyed by path, so clearing for IMAGE does nothing
     * there. Tencent state is keyed by path, session, usage and taskKey, so the taskKey must match
     * the one the upload used.
     */
    fun clearUploadTask(
        context: Context,
        path: String,
        session: MediaUploadSession,
        usage: UploadUsage,
        taskKey: String = ""
    ) {
        when (session.provider) {
            UploadProvider.ALIYUN -> {
                if (usage != UploadUsage.IMAGE) {
                    VideoUploadTaskStore(context, path).clearTask()
                }
            }
            UploadProvider.TENCENT -> {
                TencentUploadTaskStore(context, path, session, usage, taskKey).clearState()
            }
        }
    }

    /**
     * UploadSessionJob's form of [clearUploadTask], run once a moment is published: the upload task of
     * [localPath] in [session] goes. The moment's uploads take no task key, so [originalLocalPath] (the
     * item's uploaded cover) changes nothing.
     */
    fun attachToSession(context: Context, localPath: String, session: MediaUploadSession, uploadUsage: UploadUsage, originalLocalPath: UploadedMedia?) =
        clearUploadTask(context, localPath, session, uploadUsage)

    /**
     * A missing file fails isFile, and a zero-length file fails the length check, so both are
     * rejected before any network call.
     */
    private fun isUsableFile(file: File): Boolean = file.isFile && file.canRead() && file.length() > 0L
    /**
     * CancellationException is rethrown without logging so that coroutine cancellation is not
     * recorded as an upload failure. Any other Exception is logged and rethrown, and Errors pass
     * through unlogged.
     */
    private suspend fun <T> runUploadBlock(block: suspend () -> T): T {
        return try { block() } catch (error: CancellationException) { throw error } catch (error: Exception) { Logger.e("MediaUploadManager", "Media upload failed", error); throw error }
    }

    /**
     * An existing session is reused but still validated. A session from an earlier account or
     * environment therefore throws instead of being replaced. Only a new session asks the
     * repository for the provider.
     */
    suspend fun ensureSession(existing: MediaUploadSession?): MediaUploadSession = runUploadBlock {
        val accountKey = AuthSessionManager.loginResult?.sessionAccountKey().orEmpty()
        if (accountKey.isBlank()) throw IllegalStateException("登录状态已失效，请重新登录")
        val session = existing ?: MediaUploadSession(MediaUploadRepositoryImpl.fetchUploadProvider(), accountKey, "https://api.media-upload.example")
        validateSession(session)
        session
    }

    /**
     * If nobody is logged in, the current key is null and never equals session.accountKey, so this
     * throws.
     */
    fun validateSession(session: MediaUploadSession) {
        if (session.accountKey != AuthSessionManager.loginResult?.sessionAccountKey() || session.apiBaseUrl != "https://api.media-upload.example") throw IllegalStateException("上传账号或环境已变化，请重新开始上传")
    }

    /**
     * The file check runs before ensureSession, so an unusable file fails without fetching a
     * provider. Only Tencent checks the format here, case-insensitively: "a.JPG" gives "jpg" and
     * passes, while "a.heic" throws.
     */
    suspend fun uploadImage(
        context: Context,
        filePath: String,
        title: String,
        description: String = "",
        imageType: String = "default",
        onProgress: UploadProgressListener = UploadProgressListener.DEFAULT,
        diagnostics: SocialPublishLogger.PublishFlow? = null,
        bizType: com.dx.show.app.data.model.entities.ImageUploadBizType? = null,
        uploadSession: MediaUploadSession? = null,
        taskKey: String = ""
    ): UploadedMedia = withContext(Dispatchers.IO) {
        runUploadBlock {
            val file = File(filePath)
            if (!isUsableFile(file)) throw IllegalArgumentException("待上传图片不可用")
            val session = ensureSession(uploadSession)
            val result = when (session.provider) {
                UploadProvider.ALIYUN -> AliyunUploadManager.uploadImage(context, filePath, title, description, imageType, onProgress, diagnostics, bizType).toUploadedMedia()
                UploadProvider.TENCENT -> {
                    if (file.extension.lowercase(Locale.ROOT) !in setOf("jpg", "jpeg", "png", "gif", "webp")) throw IllegalArgumentException("腾讯上传不支持此图片格式")
                    uploadToTencent(context, file, title, UploadUsage.IMAGE, session, onProgress, taskKey = taskKey)
                }
            }
            // The session is checked again after the upload. If the account changed while the
            // upload ran, the result is dropped by throwing.
            validateSession(session)
            result
        }
    }

    /**
     * The checks run in this order: usage must not be IMAGE, the file must be usable, the duration
     * must not be long, and coverUrl must be non-blank. Only then is a session obtained. For
     * Tencent, only an extension equal to "mp4" ignoring case is accepted, and the result's
     * coverUrl is set to the given coverUrl.
     */
    suspend fun uploadVideo(
        context: Context,
        filePath: String,
        title: String,
        description: String = "",
        coverUrl: String = "",
        onProgress: UploadProgressListener = UploadProgressListener.DEFAULT,
        diagnostics: SocialPublishLogger.PublishFlow? = null,
        uploadSession: MediaUploadSession? = null,
        usage: UploadUsage = UploadUsage.SHORT_VIDEO,
        taskKey: String = ""
    ): UploadedMedia = withContext(Dispatchers.IO) {
        runUploadBlock {
            if (usage == UploadUsage.IMAGE) throw IllegalArgumentException("视频上传用途不正确")
            val file = File(filePath)
            if (!isUsableFile(file)) throw IllegalArgumentException("待上传视频不可用")
            val metadata = VideoMetadataReader.readVideoMetadata(filePath)
            // durationMs may be null, and it is passed on as null. Whether that counts as long is
            // up to LongDurationChecker.
            if (LongDurationChecker.isLongDuration(metadata.durationMs?.toLong())) throw IllegalArgumentException(context.getString(R.string.resource_upper_si))
            if (coverUrl.isBlank()) throw IllegalArgumentException("视频上传缺少封面地址")
            val session = ensureSession(uploadSession)
            val result = when (session.provider) {
                UploadProvider.ALIYUN -> AliyunUploadManager.uploadVideo(context, filePath, title, description, coverUrl, onProgress, diagnostics).toUploadedMedia()
                UploadProvider.TENCENT -> {
                    if (!file.extension.equals("mp4", true)) throw IllegalArgumentException("腾讯上传仅支持 MP4 视频")
                    uploadToTencent(context, file, title, usage, session, onProgress, taskKey = taskKey).copy(coverUrl = coverUrl)
                }
            }
            validateSession(session)
            result
        }
    }

    /** The moment publish's form: a media already uploaded ([precomputedUrlPath]) is reused. */
    suspend fun uploadImage(
        context: Context,
        localPath: String,
        originalLocalPath: String,
        content: String,
        progressListener: UploadProgressListener,
        logEmitter: SocialPublishLogger.PublishFlow?,
        bizType: com.dx.show.app.data.model.entities.ImageUploadBizType?,
        session: MediaUploadSession,
        precomputedUrlPath: UploadedMedia?
    ): UploadedMedia = precomputedUrlPath ?: uploadImage(
        context, localPath, content, onProgress = progressListener, diagnostics = logEmitter, bizType = bizType,
        uploadSession = session
    )

    /** The moment publish's form: the video goes with its uploaded cover ([precomputedUrlPath]), else with [coverLocalPath] uploaded first. */
    suspend fun uploadVideo(
        context: Context,
        localPath: String,
        originalLocalPath: String,
        content: String,
        coverLocalPath: String,
        progressListener: UploadProgressListener,
        logEmitter: SocialPublishLogger.PublishFlow?,
        session: MediaUploadSession,
        uploadUsage: UploadUsage,
        precomputedUrlPath: UploadedMedia?
    ): UploadedMedia {
        // The cover is uploaded as VIDEO_COVER with no precomputed result, so a fresh upload
        // happens unless precomputedUrlPath is given. The cover's mediaUrl becomes the video's
        // coverUrl, and a blank one makes uploadVideo throw.
        val cover = precomputedUrlPath ?: uploadImage(
            context, coverLocalPath, originalLocalPath, content, progressListener, logEmitter,
            com.dx.show.app.data.model.entities.ImageUploadBizType.VIDEO_COVER, session, null
        )
        // No taskKey is passed, so the empty default is used. This matches attachToSession, which
        // also clears with the default key.
        return uploadVideo(
            context, localPath, content, coverUrl = cover.mediaUrl, onProgress = progressListener, diagnostics = logEmitter,
            uploadSession = session, usage = uploadUsage
        )
    }

    /**
     * The provider is always ALIYUN, and the other fields are copied by name.
     */
    private fun AliyunUploadedMedia.toUploadedMedia(): UploadedMedia = UploadedMedia(mediaUrl, UploadProvider.ALIYUN, mediaId = mediaId, fileUrl = fileUrl, coverUrl = coverUrl)

    /**
     * The session check runs first. Then the provider must match and mediaUrl must be non-blank. A
     * Tencent result needs a non-blank tencentFileId, while an Aliyun result fails if
     * tencentFileId is anything but null, even an empty string. SHORT_VIDEO needs a non-blank
     * mediaId whatever the provider.
     */
    fun validateUploadResult(result: UploadedMedia, session: MediaUploadSession, usage: UploadUsage) {
        validateSession(session)
        if (result.provider != session.provider || result.mediaUrl.isBlank()) throw IllegalStateException("上传结果与任务厂商不匹配")
        if (session.provider == UploadProvider.TENCENT && result.tencentFileId.isNullOrBlank()) throw IllegalStateException("腾讯上传结果缺少 FileId")
        if (session.provider == UploadProvider.ALIYUN && result.tencentFileId != null) throw IllegalStateException("阿里上传结果不能包含腾讯 FileId")
        if (usage == UploadUsage.SHORT_VIDEO && result.mediaId.isBlank()) throw IllegalStateException("短视频上传结果缺少内部媒资 ID")
    }
}
