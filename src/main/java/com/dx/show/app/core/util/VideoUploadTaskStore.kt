/*
 * Persists the resumable state of one video upload in private SharedPreferences: a mediaId and
 * videoId pair plus an uploaded flag. Entries are namespaced by a SHA-256 hex of a key built at
 * construction from the account, a fixed server address, and the file's absolute path, length and
 * modification time. A changed file or a different account therefore finds no saved state. The
 * getters read the preferences on each access, and every write commits synchronously and throws if
 * persistence fails.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.content.SharedPreferences
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import java.io.File
import java.security.MessageDigest
import app.logging.CrashLogger as AppLog

class VideoUploadTaskStore(
    context: Context,
    videoPath: String,
    accountKey: String? = AuthSessionManager.loginResult?.sessionAccountKey()
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("short_video_upload_tasks", Context.MODE_PRIVATE)
    private val videoFile = File(videoPath)
    // Identifies the upload by account, server, file path, size and modification time
    private val taskKey = "$accountKey:https://app.uploadhub.example:${videoFile.absolutePath}:${videoFile.length()}:${videoFile.lastModified()}"
    /**
     * Each digest byte is formatted as two lowercase hex digits, giving a 64-character prefix
     * shared by all of this task's preference names.
     */
    private val taskKeyHash: String = MessageDigest.getInstance("SHA-256")
        .digest(taskKey.toByteArray(Charsets.UTF_8))
        .joinToString("") { byte -> "%02x".format(byte) }

    /**
     * Empty string when no ids have been saved for this task.
     */
    val mediaId: String
        get() = prefs.getString("$taskKeyHash.mediaId", "").orEmpty()

    val videoId: String
        get() = prefs.getString("$taskKeyHash.videoId", "").orEmpty()

    val isUploaded: Boolean
        get() = prefs.getBoolean("$taskKeyHash.uploaded", false)

    /**
     * Both ids go through one editor, so they are committed together.
     */
    fun saveIds(mediaId: String, videoId: String) {
        commit(
            prefs
                .edit()
                .putString("$taskKeyHash.mediaId", mediaId)
                .putString("$taskKeyHash.videoId", videoId)
        )
    }

    fun markUploaded() {
        commit(prefs.edit().putBoolean("$taskKeyHash.uploaded", true))
    }

    /**
     * Removes every key under this task's prefix, including the cover keys, in a single commit.
     */
    fun clearTask() {
        commit(
            prefs
                .edit()
                .remove("$taskKeyHash.mediaId")
                .remove("$taskKeyHash.videoId")
                .remove("$taskKeyHash.uploaded")
                .remove("$taskKeyHash.coverIdentity")
                .remove("$taskKeyHash.coverUrl")
        )
    }

    private fun commit(editor: SharedPreferences.Editor) {
        // commit blocks until the write finishes and returns false on failure; the exception is
        // logged and then thrown to the caller with a user-facing message.
        if (!editor.commit()) {
            val error = IllegalStateException("保存视频上传任务失败，请重试")
            AppLog.error("AliyunVideoUploadTaskStore", "persist failed", error)
            throw error
        }
    }
}
