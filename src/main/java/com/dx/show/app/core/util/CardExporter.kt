package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

class CardExporter(
    private val onResult: (Request, ExportResult) -> Unit,
) {
    class Request(val sourcePath: String)

    enum class ExportResult {
        SAVED_TO_ALBUM,
        SAVED_TO_DOCUMENT,
        FAILED,
    }

    /**
     * The source file is deleted in every case: success, failure, exception or cancellation.
     * onResult is skipped when saving throws.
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
            } finally {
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
