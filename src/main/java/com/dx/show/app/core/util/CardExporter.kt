package com.dx.show.app.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

class CardExporter(
    private val onResult: (Request, ExportResult) -> Unit,
) {
    private var host: Fragment? = null
    private var documentLauncher: ActivityResultLauncher<String>? = null
    private var pending: Request? = null
    private var pendingMimeType: String = "*/*"
    private var busy = false

    /**
     * Bound to [fragment]: exports run in its view's scope, and a request the album may not take
     * is saved to a document the user creates (no document chosen reports CANCELLED).
     */
    constructor(fragment: Fragment, onResult: (Request, ExportResult) -> Unit) : this(onResult) {
        host = fragment
        val contract = object : ActivityResultContracts.CreateDocument("*/*") {
            override fun createIntent(context: Context, input: String): Intent =
                super.createIntent(context, input).setType(pendingMimeType)
        }
        documentLauncher = fragment.registerForActivityResult(contract) { uri ->
            val request = pending ?: return@registerForActivityResult
            pending = null
            if (uri == null) {
                busy = false
                File(request.sourcePath).delete()
                onResult(request, ExportResult.CANCELLED)
            } else {
                export(fragment.viewLifecycleOwner.lifecycleScope, fragment.requireContext().applicationContext, request, uri)
            }
        }
    }

    class Request(val sourcePath: String)

    /** A file to export, its MIME type, and whether the album may take it. */
    class ExportRequest(val filePath: String, val mimeType: String, val allowsAlbum: Boolean = true)

    fun isBusy(): Boolean = busy

    /** Exports through the bound fragment; the exporter owns the file from here and deletes it when done. */
    fun export(request: ExportRequest) {
        val fragment = checkNotNull(host) { "CardExporter is not bound to a fragment" }
        val source = Request(request.filePath)
        busy = true
        if (request.allowsAlbum) {
            export(fragment.viewLifecycleOwner.lifecycleScope, fragment.requireContext().applicationContext, source, null)
        } else {
            pending = source
            pendingMimeType = request.mimeType
            documentLauncher?.launch(File(request.filePath).name)
        }
    }

    enum class ExportResult {
        SAVED_TO_ALBUM,
        SAVED_TO_DOCUMENT,
        FAILED,
        CANCELLED,
    }

    /**
     * The source file is deleted in every case: success, failure, exception or cancellation.
     * When saving throws, the error is logged and onResult reports FAILED.
     */
    fun export(scope: CoroutineScope, context: Context, request: Request, documentUri: Uri?) {
        scope.launch {
            try {
                val saved = withContext(Dispatchers.IO) {
                    if (documentUri != null) {
                        MediaSaver.saveToDocument(context, request, documentUri)
                    } else {
                        MediaSaver.saveToAlbum(context, request)
                    }
                }
                val result = when {
                    // A false save result is reported as FAILED even when a document URI was
                    // given.
                    !saved -> ExportResult.FAILED
                    documentUri != null -> ExportResult.SAVED_TO_DOCUMENT
                    else -> ExportResult.SAVED_TO_ALBUM
                }
                onResult(request, result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.warn("MediaExport", "Export failed: ${e.javaClass.simpleName}")
                onResult(request, ExportResult.FAILED)
            } finally {
                busy = false
                deleteTemporarySource(request)
            }
        }
    }

    private suspend fun deleteTemporarySource(request: Request) {
        withContext(Dispatchers.IO) {
            // A failed delete is only logged, so it never replaces an exception from the save.
            if (!File(request.sourcePath).delete()) {
                CrashLogger.warn("MediaExport", "Temporary export source was not removed")
            }
        }
    }
}
