/*
 * Persists resumable Tencent upload progress in a private SharedPreferences file. Entries are
 * keyed by a hash of the session, the usage, the task key and the file's SHA-256 content digest.
 * Callers save an uploadId, mark the upload done, then save the confirmed UploadedMedia.
 * getConfirmedMedia validates that cached result and resets part or all of the state when it is
 * unusable. Every write is committed synchronously and throws on failure.
 */
package com.dx.show.app.core.util

import app.logging.GsonUtils as GsonProvider
import app.logging.CrashLogger as AppLog
import android.content.Context
import android.content.SharedPreferences
import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadProvider
import com.dx.show.app.data.model.entities.UploadUsage
import com.dx.show.app.data.model.entities.UploadedMedia
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException

/**
 * 腾讯云上传任务持久化存储——管理上传进度与结果的本地缓存
 * 通过 SHA-256 摘要标识同一文件，记录已申请的 uploadId、
 * 已完成的上传状态和确认结果（UploadedMedia），
 * 支持恢复上传流程而非从头上传。
 */
internal class TencentUploadTaskStore(
    context: Context,
    path: String,
    session: MediaUploadSession,
    private val usage: UploadUsage,
    taskKey: String
) {
    private val prefs = context.applicationContext.getSharedPreferences(
        "tencent_cos_upload_tasks",
        Context.MODE_PRIVATE
    )
    private val cacheFile = File(path)
    /**
     * The whole file is hashed in 64 KiB chunks at construction, so an unreadable path makes the
     * constructor throw.
     */
    private val fileDigest = MessageDigest.getInstance("SHA-256")
        .also { digest ->
            cacheFile.inputStream().buffered().use { input ->
                val buffer = ByteArray(64 * 1024)
                var read = input.read(buffer)
                while (read >= 0) {
                    digest.update(buffer, 0, read)
                    read = input.read(buffer)
                }
            }
        }
        .digest()
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
    /**
     * If any of these parts changes, such as a new session or edited file content, the key is
     * different and earlier progress is not reused.
     */
    private val taskIdentity = listOf(
        session.id,
        session.accountKey,
        session.apiBaseUrl,
        session.provider,
        usage,
        taskKey,
        fileDigest
    ).joinToString(separator = ":")
    /**
     * Hashing the identity gives a fixed 64-character hex prefix, however long the session fields
     * are.
     */
    private val storeKey = MessageDigest.getInstance("SHA-256")
        .digest(taskIdentity.toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { byte -> "%02x".format(byte) }

    /**
     * A result is returned only if it is a Tencent upload with a URL and file id, plus a mediaId
     * for short videos.
     */
    fun getConfirmedMedia(): UploadedMedia? = try {
        prefs.getString(confirmedKey, null)
            ?.let { json ->
                val media = GsonProvider.sharedGson.fromJson(json, UploadedMedia::class.java)
                check(
                    media != null &&
                        media.provider == UploadProvider.TENCENT &&
                        !media.mediaUrl.isNullOrBlank() &&
                        !media.tencentFileId.isNullOrBlank() &&
                        (usage != UploadUsage.SHORT_VIDEO || !media.mediaId.isNullOrBlank())
                ) { "腾讯上传缓存结果无效" }
                media
            }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLog.error("TencentUploadTaskStore", "Invalid cached confirmation; recovering upload task", e)
        val all = prefs.all
        val uploadId = all[uploadIdKey] as? String
        // If the upload was marked done and the uploadId is 32 lowercase hex characters, only the
        // bad confirmation is dropped. Otherwise all state is cleared and the upload starts again.
        if (
            all[uploadedKey] == true &&
            uploadId != null &&
            uploadId.matches(Regex("[0-9a-f]{32}"))
        ) {
            commitPreference(prefs.edit().remove(confirmedKey))
        } else {
            clearState()
        }
        null
    }

    /**
     * Returns an empty string when no uploadId has been saved.
     */
    fun getUploadId(): String = prefs.getString(uploadIdKey, "").orEmpty()

    fun isUploaded(): Boolean = prefs.getBoolean(uploadedKey, false)

    fun markUploaded() {
        commitPreference(prefs.edit().putBoolean(uploadedKey, true))
    }

    /**
     * A new uploadId resets the uploaded flag and the confirmation, since both belonged to the
     * previous id.
     */
    fun saveUploadId(uploadId: String) {
        commitPreference(
            prefs.edit()
                .putString(uploadIdKey, uploadId)
                .putBoolean(uploadedKey, false)
                .remove(confirmedKey)
        )
    }

    fun saveConfirmedMedia(result: UploadedMedia) {
        commitPreference(prefs.edit().putString(confirmedKey, GsonProvider.sharedGson.toJson(result)))
    }

    fun clearState() {
        commitPreference(
            prefs.edit()
                .remove(uploadIdKey)
                .remove(uploadedKey)
                .remove(confirmedKey)
        )
    }

    /**
     * commit() writes synchronously. A failure throws so callers do not go on as if progress had
     * been saved.
     */
    private fun commitPreference(editor: SharedPreferences.Editor) {
        if (!editor.commit()) {
            val error = IllegalStateException("保存腾讯上传任务失败，请重试")
            AppLog.error("TencentUploadTaskStore", "Persist upload state failed", error)
            throw error
        }
    }

    /**
     * The three entries share the storeKey prefix, so stores for different files or sessions don't
     * collide.
     */
    private val uploadIdKey = storeKey + ".uploadId"
    private val uploadedKey = storeKey + ".uploaded"
    private val confirmedKey = storeKey + ".confirmed"
}
