/*
 * Watches the external images collection in MediaStore and calls onCapture once for each new image
 * that looks like a screenshot dated after start. A content observer on the main looper feeds
 * handleChange. handleChange folds bursts of change notifications into a single scan coroutine in
 * scope. That coroutine calls queryNewImageIds on ioDispatcher, which filters rows through
 * matchesScreenshot. The observer field acts as the session token: stop clears it, and a running
 * scan checks it again before each step, so results from an ended session are dropped.
 */
package com.dx.show.app.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import app.logging.CrashLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ScreenshotObserver(
    private val context: Context,
    private val scope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val onCapture: () -> Unit
) {

    private var observer: ContentObserver? = null
    private var scanJob: Job? = null
    /**
     * Set by each change notification and cleared by the scan loop; if it is true after a query,
     * another scan is owed.
     */
    private var changePending = false
    /**
     * Session start in epoch milliseconds; images dated earlier are ignored.
     */
    private var startMillis: Long = 0L
    /**
     * MediaStore IDs already reported in this session.
     */
    private val seenIds = mutableSetOf<Long>()

    fun start() {
        // Calling start again while registered keeps the first registration.
        if (observer != null) return
        // From API 34 on, nothing is registered, so onCapture never fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        if (!hasReadPermission()) return
        startMillis = nowMillis()
        val handler = Handler(Looper.getMainLooper())
        val newObserver = object : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                handleChange(this)
            }
        }
        try {
            context.contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                newObserver
            )
            // Stored only after registration succeeds, so after a SecurityException the observer
            // stays unset and stop does nothing.
            observer = newObserver
        } catch (error: SecurityException) {
            logFailure("Register", error)
        }
    }

    fun stop() {
        val current = observer ?: return
        // Clearing observer first makes any running scan fail its identity checks and stop
        // reporting.
        observer = null
        scanJob?.cancel()
        scanJob = null
        changePending = false
        seenIds.clear()
        context.contentResolver.unregisterContentObserver(current)
    }

    private fun handleChange(changed: ContentObserver) {
        // Ignores notifications from an observer that has since been replaced by stop or by a
        // later start.
        if (observer !== changed) return
        if (!hasReadPermission()) {
            stop()
            return
        }
        changePending = true
        // A running scan will see changePending and query again, so no second job is launched.
        if (scanJob?.isActive == true) return
        val sinceMillis = startMillis
        scanJob = scope.launch {
            try {
                // stop may have run between launch and the start of this body.
                if (observer !== changed || !changePending) return@launch
                changePending = false
                var ids = queryNewImageIds(sinceMillis)
                // Scan again while further changes arrived during the previous query.
                while (true) {
                    if (observer !== changed) return@launch
                    ids.forEach { id ->
                        if (observer === changed && seenIds.add(id)) {
                            onCapture()
                        }
                    }
                    if (observer !== changed || !changePending) break
                    changePending = false
                    ids = queryNewImageIds(sinceMillis)
                }
            } catch (error: CancellationException) {
                // Cancellation from stop is rethrown so that it ends the coroutine instead of
                // being logged as a query failure.
                throw error
            } catch (error: Exception) {
                logFailure("Query", error)
                // Stops only if this scan's session is still current, so a newer session keeps
                // running.
                if (observer === changed) {
                    stop()
                }
            }
        }
    }

    private suspend fun queryNewImageIds(sinceMillis: Long): List<Long> =
        withContext(ioDispatcher) {
            // Uses RELATIVE_PATH from Q onward and the full file path in DATA before Q; either one
            // is searched for keywords.
            val relativePathColumn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.RELATIVE_PATH
            } else {
                MediaStore.Images.Media.DATA
            }
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                relativePathColumn,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_ADDED
            )
            val selection = buildString {
                append(MediaStore.Images.Media.DATE_ADDED)
                append(" >= ?")
                // From Q on, rows that are still being written are skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    append(" AND ")
                    append(MediaStore.Images.Media.IS_PENDING)
                    append(" = 0")
                }
            }
            val ids = mutableListOf<Long>()
            // Upper bound passed to matchesScreenshot, fixed once for each query.
            val now = nowMillis()
            // DATE_ADDED is stored in seconds, so the bound is sinceMillis / 1000, truncated. For
            // example, 12_345 ms gives 12, which can let in rows up to 999 ms early;
            // matchesScreenshot then checks them again in milliseconds.
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                arrayOf((sinceMillis / 1000).toString()),
                null
            )?.use { cursor ->
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val pathIndex = cursor.getColumnIndexOrThrow(relativePathColumn)
                val takenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
                val addedIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
                while (cursor.moveToNext()) {
                    // Lets cancellation end a long cursor walk between rows.
                    coroutineContext.ensureActive()
                    val name = cursor.getString(nameIndex).orEmpty()
                    val path = cursor.getString(pathIndex).orEmpty()
                    val takenMillis = cursor.getLong(takenIndex)
                    val addedSeconds = cursor.getLong(addedIndex)
                    if (!matchesScreenshot(name, path, takenMillis, addedSeconds, sinceMillis, now)) {
                        continue
                    }
                    ids.add(cursor.getLong(idIndex))
                }
            }
            ids
        }

    private fun hasReadPermission(): Boolean {
        // Checked again on every change, so revoking the permission makes handleChange call stop.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun logFailure(stage: String, error: Exception) {
        // Logs only the exception class name, not its message.
        CrashLogger.warn("BurnScreenshot", "$stage legacy screenshot listener failed: ${error.javaClass.simpleName}")
    }

    companion object {
        private val SCREENSHOT_KEYWORDS = listOf(
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screencap",
            "截图",
            "截屏"
        )

        fun matchesScreenshot(
            name: String,
            path: String,
            takenMillis: Long,
            addedSeconds: Long,
            startedAtMillis: Long,
            nowMillis: Long
        ): Boolean {
            // Prefers DATE_TAKEN in milliseconds when it is positive and falls back to DATE_ADDED
            // seconds. For example, taken 0 and added 20 give 20_000, which passes for start
            // 12_345 and now 30_000.
            val timestampMillis = takenMillis.takeIf { it > 0 } ?: addedSeconds * 1000L
            // Both bounds are inclusive, and images dated after now are rejected.
            if (timestampMillis < startedAtMillis || timestampMillis > nowMillis) return false
            // A keyword may match in either the name or the path; lowercasing only affects letters
            // that have case.
            val candidate = "$name/$path".lowercase()
            return SCREENSHOT_KEYWORDS.any { keyword -> keyword in candidate }
        }
    }
}
