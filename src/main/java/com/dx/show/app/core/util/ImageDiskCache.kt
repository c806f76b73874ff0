/*
 * Backs Glide's DiskCache with a DiskLruCache in the directory that MediaCache.imageDirectory
 * returns, storing one file per entry under keys from SafeKeyGenerator. The DiskLruCache handle is
 * opened lazily on first use and dropped by clear, so the next call reopens it. Every access to
 * the handle takes the instance monitor. A stored capacity acts as a switch: resizing to zero or
 * less clears the cache, and get and put then skip disk work until a positive capacity is set. get
 * and put call MediaCache.requestBudgetRefresh before taking the monitor.
 */
package com.dx.show.app.core.util

import android.content.Context
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator
import java.io.File
import java.util.concurrent.CancellationException
import app.logging.CrashLogger as AppLog

internal class ImageDiskCache(
    private val context: Context,
    initialCapacity: Long
) : DiskCache {
    private val directory = MediaCache.imageDirectory(context)
    private val keyGenerator = SafeKeyGenerator()
    /**
     * Null until openCache runs, and null again after clear; it is only read or written while
     * holding the monitor.
     */
    private var diskLruCache: DiskLruCache? = null
    /**
     * Latest requested size limit; zero or less disables reads and writes until resize sets a
     * positive value.
     */
    private var capacity = initialCapacity

    @Synchronized
    fun resize(newCapacity: Long) {
        // Stored first so that, if the cache is not open yet, the next openCache uses the new
        // size; e.g. resize(0) stores 0, clear deletes the directory, and a later get returns null
        // without reopening.
        capacity = newCapacity
        try {
            if (newCapacity > 0L) {
                diskLruCache?.setMaxSize(newCapacity)
            } else {
                clear()
            }
        } catch (error: Exception) {
            AppLog.error("MediaCache", "Resize image cache failed", error)
        }
    }

    @Synchronized
    override fun clear() {
        try {
            if (directory.exists()) {
                // DiskLruCache.delete closes the cache and removes its directory; a failure
                // propagates from a direct call but is caught and logged when clear runs from
                // resize.
                openCache().delete()
            }
        } finally {
            // Runs even if delete throws, so the closed handle is never reused and the next access
            // opens a fresh cache.
            diskLruCache = null
        }
    }

    override fun delete(key: Key) {
        synchronized(this) {
            try {
                openCache().remove(keyGenerator.getSafeKey(key))
            } catch (error: Exception) {
                AppLog.error("MediaCache", "Delete image disk cache entry failed", error)
            }
        }
    }

    override fun get(key: Key): File? {
        MediaCache.requestBudgetRefresh(context)
        synchronized(this) {
            // A disabled cache reports a miss without opening or creating the directory.
            if (capacity <= 0L) return null
            return try {
                // Each entry has one value, so index 0 is its only file; a missing entry gives
                // null.
                openCache().get(keyGenerator.getSafeKey(key))?.getFile(0)
            } catch (error: Exception) {
                AppLog.error("MediaCache", "Read image disk cache failed", error)
                null
            }
        }
    }

    override fun put(key: Key, writer: DiskCache.Writer) {
        MediaCache.requestBudgetRefresh(context)
        synchronized(this) {
            if (capacity <= 0L) return
            var editor: DiskLruCache.Editor? = null
            var completedWrite = false
            try {
                val cache = openCache()
                val cacheKey = keyGenerator.getSafeKey(key)
                // An existing entry is kept as is and the writer is never invoked.
                if (cache.get(cacheKey) != null) return
                // edit returns null while another edit of the same key is open, in which case the
                // write is skipped.
                editor = cache.edit(cacheKey) ?: return
                // Commits only when the writer reports success; a false result leaves
                // completedWrite false, and the finally block aborts the edit.
                if (writer.write(editor.getFile(0))) {
                    editor.commit()
                    completedWrite = true
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so that cancellation is not logged as a write failure.
                throw cancelled
            } catch (error: Exception) {
                AppLog.error("MediaCache", "Write image disk cache failed", error)
            } finally {
                // Discard any edit that was not committed
                if (!completedWrite) {
                    editor?.let { writeEditor ->
                        try {
                            writeEditor.abort()
                        } catch (error: Exception) {
                            AppLog.error("MediaCache", "Abort image disk cache write failed", error)
                        }
                    }
                }
            }
        }
    }

    /**
     * DiskLruCache.open rejects a non-positive max size, hence the floor of 1; the single value
     * per entry matches getFile(0) in get and put.
     */
    private fun openCache(): DiskLruCache = diskLruCache ?: DiskLruCache.open(
        directory,
        1,
        1,
        capacity.coerceAtLeast(1L)
    ).also { diskLruCache = it }
}
