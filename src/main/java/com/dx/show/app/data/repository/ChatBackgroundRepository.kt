/*
 * Stores one background image per account and group in app-private storage, under paths built from
 * hashed ids. getBackground reports whether a stored file exists and gives it a signature from its
 * modification time and size. updateBackground either deletes the stored file or copies a content
 * URI into a temporary file in the same folder. It checks that copy decodes as an image, then
 * renames it into place. Both calls run their file work on the injected dispatcher.
 */
package com.dx.show.app.data.repository

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import app.logging.CrashLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class ChatBackgroundRepository(
    context: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private val resolver = context.applicationContext.contentResolver
    /**
     * Each account gets its own subfolder here, named by its hashed key.
     */
    private val directory = File(context.applicationContext.filesDir, "group_chat_backgrounds")

    /**
     * The signature changes whenever a replaced file differs in modification time or length.
     */
    data class Background(
        val file: File,
        val signature: String,
    )

    // Account and group ids are hashed so they are safe to use as path segments.
    fun imageFile(
        accountKey: String,
        groupId: String,
    ): File = File(
        File(directory, accountKey.sha256Hex()),
        "${groupId.sha256Hex()}.image",
    )

    suspend fun getBackground(
        accountKey: String,
        groupId: String?,
    ): Background? = withContext(ioDispatcher) {
        // Blank ids give null here, while updateBackground throws for them.
        if (accountKey.isBlank() || groupId.isNullOrBlank()) {
            return@withContext null
        }
        // takeIf returns null when nothing is stored or the path is a directory.
        imageFile(accountKey, groupId)
            .takeIf(File::isFile)
            ?.let { file ->
                Background(
                    file = file,
                    signature = "${file.lastModified()}:${file.length()}",
                )
            }
    }

    suspend fun updateBackground(
        accountKey: String,
        groupId: String,
        sourceUri: Uri?,
    ): Unit = withContext(ioDispatcher) {
        if (accountKey.isBlank() || groupId.isBlank()) {
            throw IllegalArgumentException("Missing chat background target")
        }
        val target = imageFile(accountKey, groupId)
        // A null URI means remove the background; a missing file counts as already removed.
        if (sourceUri == null) {
            if (target.exists() && !target.delete()) {
                throw IOException("Could not remove chat background")
            }
            return@withContext
        }

        // Never null, because imageFile always nests the file inside the account folder.
        val parent = target.parentFile!!
        if (!parent.isDirectory && !parent.mkdirs()) {
            throw IOException("Could not create background directory")
        }
        // The temporary file sits beside the target so renameTo works within one folder.
        val pending = File.createTempFile("background_", ".pending", parent)
        try {
            resolver.openInputStream(sourceUri)
                ?.use { input ->
                    FileOutputStream(pending).use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            // Checking per 8192-byte chunk lets cancellation stop a long copy; the
                            // finally block then deletes the partial file.
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) {
                                break
                            }
                            output.write(buffer, 0, read)
                        }
                    }
                }
                ?: throw IOException("Could not open background image")
            // Only the header is decoded, so non-positive dimensions reject non-images cheaply.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(pending.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw IOException("Invalid background image")
            }
            currentCoroutineContext().ensureActive()
            if (!pending.renameTo(target)) {
                throw IOException("Could not save chat background")
            }
        } finally {
            // A cleanup failure is only logged, so it never hides the original exception.
            if (pending.exists() && !pending.delete()) {
                CrashLogger.warn("Could not remove pending chat background")
            }
        }
    }

    /**
     * Gives 64 lowercase hex digits, with each byte as two digits, so byte -1 becomes "ff".
     */
    private fun String.sha256Hex(): String =
        MessageDigest
            .getInstance("SHA-256")
            .digest(toByteArray(Charsets.UTF_8))
            .joinToString("") { byte -> "%02x".format(byte) }
}
