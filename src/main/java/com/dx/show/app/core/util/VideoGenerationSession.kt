/*
 * Turns one callback-driven TXVideoEditer generation into a suspending call. generate installs a
 * listener through start, suspends until the completion callback fills a deferred, then detaches
 * the listener. cancel ends the session for good, fails any pending await and runs the same
 * cleanup with generation cancelled. Cleanup errors are reported, then attached to the primary
 * failure or thrown.
 */
package com.dx.show.app.core.util

import androidx.annotation.MainThread
import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.yield

@MainThread
internal class VideoGenerationSession(
    private val start: (TXVideoEditer.TXVideoGenerateListener) -> Unit,
    private val detachListener: () -> Unit,
    private val cancelGeneration: () -> Unit,
    private val reportCleanupFailure: (Exception) -> Unit
) {
    /**
     * This is non-null only while generate runs. Listener callbacks compare against it by
     * identity, so late calls from a finished run are ignored.
     */
    private var generation: CompletableDeferred<TXVideoEditConstants.TXGenerateResult>? = null

    private var released = false

    suspend fun generate(
        onProgress: (Float) -> Unit
    ): TXVideoEditConstants.TXGenerateResult {
        // Only one run is allowed at a time, and none after cancel; otherwise this throws
        // IllegalStateException.
        check(!released && generation == null) { "Video generation session unavailable" }
        val deferred = CompletableDeferred<TXVideoEditConstants.TXGenerateResult>()
        generation = deferred
        var awaitCompleted = false
        var failure: Throwable? = null
        try {
            start(
                object : TXVideoEditer.TXVideoGenerateListener {
                    override fun onGenerateProgress(progress: Float) {
                        if (generation === deferred && deferred.isActive) {
                            onProgress(progress)
                        }
                    }

                    override fun onGenerateComplete(value: TXVideoEditConstants.TXGenerateResult) {
                        if (generation === deferred) {
                            deferred.complete(value)
                        }
                    }
                }
            )
            return deferred.await().also {
                awaitCompleted = true
                // yield can throw if the coroutine was cancelled meanwhile. awaitCompleted is
                // already true then, so cleanup detaches the listener without cancelling the
                // finished generation.
                yield()
            }
        }
        catch (t: Throwable) {
            failure = t
            throw t
        }
        finally {
            if (generation === deferred) {
                generation = null
            }
            if (!released) {
                // After cancel, cleanup has already run there, so it is skipped here.
                cleanup(cancelGeneration = !awaitCompleted, primaryFailure = failure)
            }
        }
    }

    fun cancel() {
        if (released) return
        released = true
        generation?.cancel()
        generation = null
        cleanup(cancelGeneration = true)
    }

    private fun cleanup(
        cancelGeneration: Boolean,
        primaryFailure: Throwable? = null
    ) {
        var cleanupFailure: Exception? = null
        try {
            detachListener()
        } catch (t: Exception) {
            cleanupFailure = t
            reportCleanupFailure(t)
        } finally {
            // Cancellation is requested even when detaching the listener failed
            if (cancelGeneration) {
                try {
                    this.cancelGeneration()
                } catch (t: Exception) {
                    reportCleanupFailure(t)
                    cleanupFailure?.addSuppressed(t) ?: run { cleanupFailure = t }
                }
            }
        }
        // A cleanup error is suppressed onto the original failure, so that failure still
        // propagates. With no original failure, the cleanup error is thrown, even in place of a
        // successful result.
        cleanupFailure?.let { exception ->
            primaryFailure?.addSuppressed(exception) ?: throw exception
        }
    }
}
