/*
 * Keeps a cumulative byte count under one lock, turns it into a percentage and calls onProgress
 * outside the lock. A stage listener reports its base plus scaled stage progress, and
 * addStageBytes advances the base when a stage ends. Its base is read at creation, so it must be
 * made after the previous stage's addStageBytes.
 */
package com.dx.show.app.core.upload

// Combines progress from several upload stages and reports only increasing percentages.
class UploadProgressTracker(
    totalBytes: Long,
    private val onProgress: (Int) -> Unit
) {
    private val lock = Any()
    /**
     * At least one byte, so percentOf never gets a zero total.
     */
    private val totalBytes = totalBytes.coerceAtLeast(1L)
    private var uploadedBytes = 0L
    private var lastPercent = -1

    fun addStageBytes(stageBytes: Long) {
        val newUploaded = synchronized(lock) {
            // Each stage counts at least one byte and the sum is capped, e.g. total 1000, uploaded
            // 900, stage 300 gives 1000.
            uploadedBytes = (uploadedBytes + stageBytes.coerceAtLeast(1L))
                .coerceAtMost(totalBytes)
            uploadedBytes
        }
        reportUploaded(newUploaded)
    }

    fun reportUploaded(uploadedBytes: Long) {
        val percent = percentOf(uploadedBytes, totalBytes)
        val shouldNotify = synchronized(lock) {
            // lastPercent starts at -1, so the first 0% is reported, while repeated or lower
            // percentages are dropped.
            if (percent <= lastPercent) {
                false
            } else {
                lastPercent = percent
                true
            }
        }
        if (shouldNotify) onProgress(percent)
    }

    fun createStageListener(stageBytes: Long): UploadProgressListener {
        val safeStageBytes = stageBytes.coerceAtLeast(1L)
        val baseBytes = synchronized(lock) { uploadedBytes }
        return StageProgressListener(
            stageBytes = safeStageBytes,
            tracker = this,
            baseBytes = baseBytes
        )
    }

    fun reset() {
        synchronized(lock) {
            uploadedBytes = 0L
            lastPercent = -1
        }
        // The reset clears lastPercent first, so this 0% is always reported.
        reportUploaded(0L)
    }

    // Scales a single stage's progress into its share of the overall byte count.
    private class StageProgressListener(
        private val stageBytes: Long,
        private val tracker: UploadProgressTracker,
        private val baseBytes: Long
    ) : UploadProgressListener {
        override fun onProgress(uploadedBytes: Long, totalBytes: Long) {
            val localUploaded = if (totalBytes > 0) {
                (uploadedBytes.coerceIn(0L, totalBytes).toDouble() * stageBytes / totalBytes)
                    .toLong()
            } else {
                0L
            }
            tracker.reportUploaded(baseBytes + localUploaded)
        }
    }
}
