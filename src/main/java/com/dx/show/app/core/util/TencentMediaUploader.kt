/*
 * Uploads a local file to Tencent storage and returns the confirmed media, resuming from whatever
 * the task store recorded. The order is: request upload parameters, validate them, save the upload
 * id, transfer the file, confirm with the backend, then save the result. The session scope is
 * rechecked after each backend call.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.dx.show.app.core.upload.uploadToTencentCos
import com.dx.show.app.core.upload.UploadProgressListener
import com.dx.show.app.core.upload.notifyProgress
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.TencentUploadParameters
import com.dx.show.app.data.model.entities.TencentUploadRequest
import com.dx.show.app.data.model.entities.UploadProvider
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import com.dx.show.app.data.repository.MediaUploadRepositoryImpl
import com.dx.show.app.data.repository.TencentUploadRepository
import java.io.File

suspend fun uploadToTencent(
    context: Context, file: File, title: String, usage: UploadUsage, session: MediaUploadSession, progress: UploadProgressListener, backend: TencentUploadRepository = MediaUploadRepositoryImpl, checkScope: (MediaUploadSession) -> Unit = { MediaUploadManager.validateSession(it) }, taskKey: String = "", upload: suspend (TencentUploadParameters, () -> Unit) -> Unit = { params, onUploaded -> uploadToTencentCos(context, file.path, params, progress, onUploaded) }
): UploadedMedia {
    check(session.provider == UploadProvider.TENCENT) { "腾讯上传任务厂商不匹配" }
    require(file.name.length <= 255 && title.length <= 255) { "上传文件名或标题不能超过 255 个字符" }
    checkScope(session)
    // The store is keyed by path, session, usage and taskKey, so a repeat call with the same
    // values sees earlier progress.
    val store = TencentUploadTaskStore(context, file.path, session, usage, taskKey)
    // A saved result is returned at once; progress is reported as complete using the file length
    // for both values.
    store.getConfirmedMedia()?.let { media ->
        check(media.provider == UploadProvider.TENCENT && !media.tencentFileId.isNullOrBlank() && media.mediaUrl.isNotBlank()) { "腾讯上传记录不可用" }
        progress.notifyProgress(file.length(), file.length())
        return media
    }
    // When the store reports the transfer done, a rerun skips straight to confirming with the
    // saved upload id.
    if (!store.isUploaded()) {
        val parameters = backend.requestUpload(TencentUploadRequest(usage, file.name, title.takeIf { it.isNotBlank() }))
        checkScope(session)
        // The upload id must be exactly 32 lowercase hex characters, so uppercase ids are
        // rejected.
        require(parameters.provider == UploadProvider.TENCENT && parameters.uploadId.matches(Regex("[0-9a-f]{32}"))) { "腾讯上传会话无效" }
        require(parameters.storageBucket.isNotBlank() && parameters.storageRegion.isNotBlank() && parameters.mediaStoragePath.isNotBlank()) { "腾讯上传缺少桶或路径" }

        val certificate = parameters.tempCertificate ?: error("腾讯上传缺少临时凭证")
        // expiredTime is compared in seconds, hence the division of the millisecond clock by 1000.
        require(certificate.secretId.isNotBlank() && certificate.secretKey.isNotBlank() && certificate.token.isNotBlank() && certificate.expiredTime > System.currentTimeMillis() / 1000) { "腾讯上传临时凭证无效或已过期" }
        if (usage == UploadUsage.SHORT_VIDEO) require(!parameters.mediaId.isNullOrBlank()) { "腾讯短视频缺少内部媒资 ID" }
        // The id is saved before the transfer, because the confirm step always reads it from the
        // store.
        store.saveUploadId(parameters.uploadId)
        // markUploaded is the callback; the default upload hands it to uploadToTencentCos.
        upload(parameters, store::markUploaded)
    }
    checkScope(session)
    val confirmed = backend.confirmUpload(store.getUploadId())
    checkScope(session)
    require(confirmed.fileId.isNotBlank() && confirmed.fileUrl.isNotBlank()) { "腾讯确认结果缺少 FileId 或地址" }
    if (usage == UploadUsage.SHORT_VIDEO) require(!confirmed.mediaId.isNullOrBlank()) { "腾讯确认结果缺少内部媒资 ID" }

    // The cover reuses the file URL, and mediaId becomes empty when the backend sends none.
    val media = UploadedMedia(
        mediaUrl = confirmed.fileUrl,
        provider = UploadProvider.TENCENT,
        tencentFileId = confirmed.fileId, // 将传回的 fileId 载入
        mediaId = confirmed.mediaId.orEmpty(),
        coverUrl = confirmed.fileUrl
    )
    // Saving here lets the next call return at the resume check without confirming again.
    store.saveConfirmedMedia(media)
    progress.notifyProgress(file.length(), file.length())
    return media
}
