/*
 * Copies a local media file into shared storage. On Android 10 and newer it inserts a pending
 * MediaStore album entry and writes to it on the IO dispatcher. On older versions it lets the user
 * pick a document through MediaExportContract and writes there. export runs one job at a time and
 * keeps the request in pending for the picker callback, while finish clears that state and reports
 * the outcome. Writes go in chunks, check for coroutine cancellation and delete a half-written
 * destination on any failure.
 */
package com.dx.show.app.core.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.util.MediaExportContract.ExportRequest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import app.logging.CrashLogger as Logger
import com.dx.show.R

/**
 * Saves a media file for the user: to the album on Android 10+, else to a document the user
 * chooses. onResult gets the request and where it went. Create it as a field of the fragment.
 */
class MediaExporter(
    private val fragment: Fragment,
    private val onResult: (ExportRequest, ExportResult) -> Unit,
) {
    /**
     * FAILED replaces the destination kind whenever the write did not succeed.
     */
    enum class ExportResult { SAVED_TO_ALBUM, SAVED_TO_DOCUMENT, FAILED }

    /**
     * Stays true from export until finish, and any export call made meanwhile is dropped without a
     * result.
     */
    var isExporting = false
        private set
    /**
     * The picker's result carries only a Uri, so the request is kept here for the callback.
     */
    private var pending: ExportRequest? = null

    /**
     * Registered during construction, because activity result launchers must be registered before
     * the fragment starts. When pending is null the result is ignored.
     */
    private val documentLauncher = fragment.registerForActivityResult(MediaExportContract()) { uri ->
        val request = pending ?: return@registerForActivityResult
        // A null Uri means the picker returned no document, which is reported as FAILED.
        if (uri == null) finish(request, false, ExportResult.SAVED_TO_DOCUMENT)
        else fragment.lifecycleScope.launch {
            // The context is taken on the main thread before the copy moves to the IO dispatcher.
            val context = fragment.requireContext()
            finish(request, withContext(Dispatchers.IO) { exportToDocument(context, request, uri) }, ExportResult.SAVED_TO_DOCUMENT)
        }
    }

    fun export(request: ExportRequest) {
        if (isExporting) return
        isExporting = true
        pending = request
        // Below Android 10 the album path is unavailable, so finish runs later from the launcher
        // callback instead of here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            documentLauncher.launch(request)
            return
        }
        fragment.lifecycleScope.launch {
            val context = fragment.requireContext()
            finish(request, withContext(Dispatchers.IO) { createAlbumExport(context, request) }, ExportResult.SAVED_TO_ALBUM)
        }
    }

    /**
     * Busy state is cleared before onResult, so the callback may start another export.
     */
    private fun finish(request: ExportRequest, saved: Boolean, where: ExportResult) {
        isExporting = false
        pending = null
        onResult(request, if (saved) where else ExportResult.FAILED)
    }

    companion object {
    /**
     * Streams the source file into uri and deletes the destination in finally unless completed was
     * set.
     */
    private suspend fun exportToUri(
        context: Context,
        request: ExportRequest,
        uri: Uri,
        isDocument: Boolean,
    ): Boolean {
        val contentResolver = context.contentResolver
        var completed = false
        try {
            val source = File(request.filePath)
            // A missing or empty source fails at once, and the destination is still deleted.
            if (!source.isFile || source.length() <= 0L) return false
            // A null output stream from the resolver counts as a failure.
            contentResolver.openOutputStream(uri, "w")?.use { output ->
                source.inputStream().use { input ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        // Checked before each 8 KiB read, so a cancelled coroutine stops the copy
                        // between chunks.
                        currentCoroutineContext().ensureActive()
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                    }
                }
            } ?: return false
            currentCoroutineContext().ensureActive()
            // Album rows were inserted with IS_PENDING set to 1, and clearing it publishes the
            // file; if no row is updated, the export fails and the row is deleted.
            if (!isDocument && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (contentResolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null) <= 0) {
                    return false
                }
            }
            completed = true
            return true
        } catch (exception: CancellationException) {
            // Cancellation is rethrown, but the finally block still removes the partial file.
            throw exception
        } catch (exception: Exception) {
            Logger.error("MediaExport", "Write media export failed", exception)
            return false
        } finally {
            // Document targets are removed through DocumentsContract, and album rows through a
            // plain resolver delete.
            if (!completed) {
                try {
                    if (isDocument) {
                        DocumentsContract.deleteDocument(contentResolver, uri)
                    } else {
                        contentResolver.delete(uri, null, null)
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    Logger.error("MediaExport", "Remove incomplete export failed", exception)
                }
            }
        }
    }

    /**
     * Returns false below Android 10, because RELATIVE_PATH and IS_PENDING need that version.
     */
    suspend fun createAlbumExport(context: Context, request: ExportRequest): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false
        return try {
            // For example, video/mp4 goes to Movies under the album name, and any other type goes
            // to Images under Pictures.
            val isVideo = request.mimeType.startsWith("video/")
            val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val directory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, request.displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, request.mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, "$directory/${context.getString(R.string.export_album_name)}")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            // A null insert means no row exists, so there is nothing to clean up.
            val destination = context.contentResolver.insert(collection, values) ?: return false
            exportToUri(context, request, destination, isDocument = false)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Logger.error("MediaExport", "Create album export failed", exception)
            false
        }
    }

    suspend fun exportToDocument(context: Context, request: ExportRequest, uri: Uri): Boolean =
        exportToUri(context, request, uri, isDocument = true)
}
}
