package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import com.dx.show.app.core.util.MediaExportContract.ExportRequest

/** Saves an exported card image (a PNG) through MediaExporter: into the album, or into a document the user created. */
object MediaSaver {
    suspend fun saveToAlbum(context: Context, request: CardExporter.Request): Boolean =
        MediaExporter.createAlbumExport(context, ExportRequest(request.sourcePath, "image/png"))

    suspend fun saveToDocument(context: Context, request: CardExporter.Request, documentUri: Uri): Boolean =
        MediaExporter.exportToDocument(context, ExportRequest(request.sourcePath, "image/png"), documentUri)
}
