/*
 * Decides whether a crash should be reported. It skips cancellations, and skips any error whose
 * first 16 cause-chain links include a BusinessException. It allows at most 10 reports per
 * 60-second window and suppresses a repeat of the same type plus top-8-frame fingerprint seen
 * within 300 seconds. All of this state changes under the @Synchronized lock of shouldReport.
 */
package app.crashlog

import android.os.SystemClock
import app.error.BusinessException
import java.util.concurrent.CancellationException

/**
 * 按时间窗口与异常指纹限制崩溃上报频率。
 */
class CrashReportLimiter(private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime) {
    private data class Fingerprint(val type: String, val frames: List<StackTraceElement>)
    private val lastSeen = LinkedHashMap<Fingerprint, Long>()
    private var windowStartMillis = elapsedRealtime()
    private var reportsInWindow = 0

    @Synchronized
    fun shouldReport(error: Throwable): Boolean {
        if (error is CancellationException) return false
        if (generateSequence(error) { it.cause }.take(16).any { it is BusinessException }) {
            return false
        }
        val now = elapsedRealtime()
        if (now - windowStartMillis >= 60_000L) {
            windowStartMillis = now
            reportsInWindow = 0
        }
        // The cap is checked before the fingerprint is recorded, so an error rejected here can
        // still report once a new window opens.
        if (reportsInWindow >= 10) return false
        val fingerprint = Fingerprint(error.javaClass.name, error.stackTrace.take(8))
        lastSeen.entries.removeAll { now - it.value >= 300_000L }
        if (fingerprint in lastSeen) return false
        // LinkedHashMap keeps insertion order, so the first key is the oldest entry; evicting it
        // holds the map at 64 fingerprints.
        if (lastSeen.size >= 64) lastSeen.remove(lastSeen.keys.first())
        lastSeen[fingerprint] = now
        reportsInWindow++
        return true
    }

    private companion object
}
