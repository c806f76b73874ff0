package com.dx.show.app.core.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/** Copies an exported card image into the shared album, or into a document the user created. */
object MediaSaver {
    fun saveToAlbum(context: Context, request: CardExporter.Request): Boolean {
        val source = File(request.sourcePath)
        if (!source.isFile) return false
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, source.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return copy(context, source, uri)
    }

    fun saveToDocument(context: Context, request: CardExporter.Request, documentUri: Uri): Boolean {
        val source = File(request.sourcePath)
        return source.isFile && copy(context, source, documentUri)
    }

    private fun copy(context: Context, source: File, uri: Uri): Boolean =
        context.contentResolver.openOutputStream(uri)?.use { output ->
            source.inputStream().use { it.copyTo(output) }
            true
        } ?: false
}
