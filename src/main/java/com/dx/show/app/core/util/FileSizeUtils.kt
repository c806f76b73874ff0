/*
 * Sums the bytes of all files under a directory tree and turns a byte count into a two-decimal
 * string with a unit.
 */
package com.dx.show.app.core.util

import app.logging.CrashLogger
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

fun calculateDirectorySize(directory: File?): Long {
    if (directory == null) {
        return 0
    }

    var size: Long = 0
    try {
        // File.listFiles gives null for a path that is not a readable directory, so that path adds
        // nothing.
        val files = directory.listFiles() ?: emptyArray()
        for (file in files) {
            size += if (file.isDirectory) {
                calculateDirectorySize(file)
            } else {
                file.length()
            }
        }
    } catch (e: Exception) {
        // A failure at this level is logged, and the size summed before it is still returned.
        CrashLogger.error("CacheDataManager", e)
    }

    return size
}

/**
 * Each step divides by 1024 and stops at the first value under 1, labelled with the unit below it;
 * 1536.0 gives 1.5, then 0.0015, so the result is "1.50KB", while 500.0 gives "500.0Byte".
 */
fun formatByteSize(sizeBytes: Double): String {
    val size = sizeBytes / 1024
    if (size < 1) {
        return sizeBytes.toString() + "Byte"
    }

    val sizeKb = size / 1024
    if (sizeKb < 1) {
        return BigDecimal(size.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
    }

    val sizeMb = sizeKb / 1024
    if (sizeMb < 1) {
        return BigDecimal(sizeKb.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
    }

    val sizeGb = sizeMb / 1024
    return if (sizeGb < 1) {
        BigDecimal(sizeMb.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
    } else {
        BigDecimal(sizeGb).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }
}
