/*
 * Stores one asset's encoded splash bytes in a file named by asset and key, written through
 * AtomicFile so an interrupted write leaves the earlier file in place. createKey builds the key
 * from a format version, the SDK level, the scale's raw bits and a SHA-256 of the source, so a
 * change in any of these names a new file. All methods serialize on one lock shared by every
 * instance. Writing under a new key deletes the asset's files under other keys, and read or decode
 * failures delete the entry.
 */
package com.dx.show.ui.widgets

import android.os.Build
import android.util.AtomicFile
import app.logging.CrashLogger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest

internal class SplashArtworkDiskCache(
  private val directory: File,
  private val assetName: String,
  private val key: String,
  private val maxBytes: Long,
) {
  private val file = File(directory, "$assetName-$key.bin")
  private val atomicFile = AtomicFile(file)

  fun handleDecodeFailure(error: Exception) = synchronized(lock) {
    CrashLogger.warn("SplashArtworkDiskCache", "decode failed: $assetName", error)
    atomicFile.delete()
  }

  fun readCache(): ByteArray? = synchronized(lock) {
    // AtomicFile can still read from its ".bak" backup when the base file is missing
    if (!file.exists() && !File("${file.path}.bak").exists()) return@synchronized null
    try {
      atomicFile.openRead().use { input ->
        val size = input.channel.size()
        // Rejects files shorter than 8 bytes or larger than maxBytes before loading them into
        // memory; the catch below then deletes the file.
        if (size !in 8L..maxBytes) throw IOException("Invalid splash cache file size")
        input.readBytes()
      }
    } catch (e: IOException) {
      CrashLogger.warn("SplashArtworkDiskCache", "read failed: $assetName", e)
      atomicFile.delete()
      null
    }
  }

  fun writeCache(
    data: ByteArray,
    checkActive: () -> Unit,
  ) = synchronized(lock) {
    var output: FileOutputStream? = null
    var completed = false
    try {
      checkActive()
      if (!directory.isDirectory && !directory.mkdirs()) throw IOException("Cannot create splash cache directory")
      output = atomicFile.startWrite()
      output.write(data)
      // A second check just before commit: if it throws, finishWrite is skipped and the finally
      // block calls failWrite, so the old file stays.
      checkActive()
      atomicFile.finishWrite(output)
      completed = true
      // Drop entries of the same asset that were stored under other keys
      directory.listFiles()
        ?.filter {
          // The prefix alone would also match another asset such as "logo-dark" for "logo"; what
          // remains there, "dark-...", fails the key pattern, so only this asset's entries are
          // removed.
          it.name.startsWith("$assetName-") && !it.name.startsWith(file.name) &&
            it.name.removePrefix("$assetName-").matches(KEY_FILE_PATTERN)
        }
        ?.forEach { it.delete() }
    } catch (e: IOException) {
      CrashLogger.warn("SplashArtworkDiskCache", "write failed: $assetName", e)
    } finally {
      if (!completed) output?.let { atomicFile.failWrite(it) }
    }
  }

  companion object {
    private const val CACHE_FORMAT_VERSION = 2
    // A key produced by createKey followed by ".bin" and any AtomicFile suffix
    private val KEY_FILE_PATTERN = Regex("""\d+-\d+--?\d+-[0-9a-f]{64}\.bin.*""")
    /**
     * Lives in the companion, so instances for every asset and directory serialize their file work
     * on this one lock.
     */
    private val lock = Any()

    fun createKey(source: ByteArray, scale: Float): String {
      val digest = MessageDigest.getInstance("SHA-256")
        .digest(source)
        .joinToString(separator = "") { byte -> (byte.toInt() and 0xFF).toString(16).padStart(2, '0') }
      return "$CACHE_FORMAT_VERSION-${Build.VERSION.SDK_INT}-${scale.toRawBits()}-$digest"
    }
  }
}
