package com.dx.show.app.core.util

import app.logging.CrashLogger
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Returns whether [sourcePath] must be exported through the SDK.
 *
 * Edited media always requires export, media with a result target destination never does.
 * Otherwise export is required for files without an `mp4` extension, for MP4 files whose
 * `ftyp` box carries the QuickTime (`qt  `) brand, and for files that cannot be read.
 */
fun requiresSdkExport(
    sourcePath: String,
    hasEdits: Boolean,
    resultTargetDestinationId: Int?
): Boolean {
    if (hasEdits) return true
    if (resultTargetDestinationId != null) return false

    val file = File(sourcePath)
    // The match ignores case, so ".MP4" files are inspected too.
    if (!file.extension.equals("mp4", true)) return true

    return try {
        // Only the first 12 bytes are read, and a shorter file throws EOFException, handled below
        // as requiring export.
        DataInputStream(FileInputStream(file)).use { input ->
            input.readInt() // box size
            // "ftyp" box followed by the "qt  " major brand
            input.readInt() == 0x66747970 && input.readInt() == 0x71742020
        }
    } catch (e: IOException) {
        CrashLogger.warn(
            "ShortVideoEdit",
            "Cannot inspect video container; requiring SDK export",
            e
        )
        true
    } catch (e: SecurityException) {
        CrashLogger.warn(
            "ShortVideoEdit",
            "Cannot access video container; requiring SDK export",
            e
        )
        true
    }
}
