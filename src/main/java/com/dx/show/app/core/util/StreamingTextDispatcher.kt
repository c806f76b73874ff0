/*
 * Buffers streamed text tokens arriving from any thread and replays them to mainDispatcher in
 * small chunks from a worker coroutine. appendToken and finishWith feed two builders under one
 * lock: fullText keeps everything received, while buffer and readOffset track what is still
 * undelivered. start launches drainLoop, which sizes a chunk, takes it and passes it to onDelta.
 * Once the source is finished and nothing is pending, drainLoop calls onFinish once with the full
 * text. shutdown and release clear this state, cancel the loop and block further input.
 */
package com.dx.show.app.core.util

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

class StreamingTextDispatcher(
    private val scope: CoroutineScope,
    private val idlePollIntervalMs: Long = 16L,
    private val minCharsPerBatch: Int = 1,
    private val maxCharsPerBatch: Int = 4,
    private val onDelta: suspend (String) -> Unit,
    private val onFinish: (String) -> Unit,
    private val onCancel: (() -> Unit)? = null,
    private val onError: ((Throwable) -> Unit)? = null,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val workerDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    /**
     * Guards every mutable field below; callbacks are invoked outside it.
     */
    private val lock = Any()
    private val fullText = StringBuilder()
    private val buffer = StringBuilder()
    /**
     * Index of the first undelivered char in buffer; chars before it were already handed to
     * onDelta.
     */
    private var readOffset = 0
    private var sourceFinished = false
    /**
     * Once true, appendToken, finishWith and start all return without effect, so the dispatcher
     * cannot be restarted.
     */
    private var finalSent = false
    private var released = false
    private var drainJob: Job? = null

    fun appendToken(token: String) {
        if (token.isEmpty()) return
        synchronized(lock) {
            // Tokens arriving after finish, final delivery or shutdown are dropped silently.
            if (released || sourceFinished || finalSent) return
            buffer.append(token)
            fullText.append(token)
        }
    }

    fun finishWith(finalText: String?) {
        synchronized(lock) {
            if (released || sourceFinished || finalSent) return
            val target = finalText ?: ""
            // Only a final text that extends what was streamed adds a tail: streamed "Hel" with
            // final "Hello" appends "lo". If the final text diverges, or is null after any tokens,
            // nothing is appended and onFinish later reports the streamed fullText.
            if (target.startsWith(fullText)) {
                val missing = target.substring(fullText.length)
                buffer.append(missing)
                fullText.append(missing)
            }
            sourceFinished = true
        }
    }

    fun release() {
        shutdown(invokeCancel = false, markReleased = true)
    }

    fun shutdown(invokeCancel: Boolean, markReleased: Boolean) {
        val jobToCancel =
            synchronized(lock) {
                // Only a second release returns early; shutdown without markReleased may run
                // repeatedly and re-posts onCancel each time.
                if (released && markReleased) return
                if (markReleased) {
                    released = true
                }
                sourceFinished = true
                finalSent = true
                clearBuffers()
                drainJob.also { drainJob = null }
            }
        // The job is cancelled after the lock is released, so a drain step waiting on the lock can
        // finish first.
        jobToCancel?.cancel()
        if (invokeCancel) {
            // onCancel is posted through scope, so it runs after shutdown returns and only while
            // scope is active.
            scope.launch {
                withContext(mainDispatcher) {
                    onCancel?.invoke()
                }
            }
        }
    }

    fun start() {
        synchronized(lock) {
            if (released || finalSent) return
            // A new loop is launched only when none is alive, so repeated start calls never run
            // two drains at once.
            if (drainJob == null || drainJob?.isActive != true) {
                drainJob =
                    scope.launch(workerDispatcher) {
                        drainLoop()
                    }
            }
        }
    }

    private suspend fun drainLoop() {
        try {
            while (coroutineContext.isActive) {
                coroutineContext.ensureActive()
                val pending = snapshotState()
                val chunkSize =
                    computeChunkSize(
                        pendingLength = pending.pendingLength,
                        isFinishing = pending.isFinishing,
                    )
                val chunk = takeChunk(chunkSize)
                if (chunk.isNotEmpty()) {
                    withContext(mainDispatcher) {
                        onDelta(chunk)
                    }
                    // Skips the idle delay so pending text drains back to back.
                    continue
                }

                // Returns non-null at most once, and only after the source finished and every char
                // was delivered.
                val finalText = takeFinalText()
                if (finalText != null) {
                    withContext(mainDispatcher) {
                        onFinish(finalText)
                    }
                    break
                }

                delay(idlePollIntervalMs)
            }
        } catch (error: CancellationException) {
            // Cancellation from shutdown is rethrown so it is neither logged nor reported through
            // onError.
            throw error
        } catch (error: Throwable) {
            val shouldReport =
                synchronized(lock) {
                    // Failures after release are swallowed.
                    !released
                }
            if (shouldReport) {
                CrashLogger.error(
                    "StreamingTextDispatcher",
                    "Streaming text dispatch failed",
                    error,
                )
                withContext(mainDispatcher) {
                    onError?.invoke(error)
                }
            }
        }
    }

    private fun snapshotState(): DrainState {
        return synchronized(lock) {
            DrainState(
                pendingLength = buffer.length - readOffset,
                isFinishing = sourceFinished,
            )
        }
    }

    private fun takeChunk(maxChars: Int): String {
        return synchronized(lock) {
            val pendingLength = buffer.length - readOffset
            if (pendingLength <= 0) {
                return@synchronized ""
            }

            val allowedChars = maxChars.coerceAtLeast(1)
            val end = readOffset + minOf(allowedChars, pendingLength)
            // Keep surrogate pairs together; hold back a trailing high surrogate until its pair arrives.
            val safeEnd =
                if (
                    end < buffer.length &&
                    buffer[end - 1].isHighSurrogate() &&
                    buffer[end].isLowSurrogate()
                ) {
                    // The cut would split a pair whose two halves are both present, so the low
                    // surrogate is included, making the chunk one char over maxChars.
                    end + 1
                } else if (
                    end == buffer.length &&
                    !sourceFinished &&
                    buffer[end - 1].isHighSurrogate()
                ) {
                    // A lone high surrogate at the end of a still-open stream is held back. If it
                    // is the only pending char, safeEnd equals readOffset and an empty chunk is
                    // returned.
                    end - 1
                } else {
                    end
                }
            if (safeEnd <= readOffset) {
                return@synchronized ""
            }

            val chunk = buffer.substring(readOffset, safeEnd)
            readOffset = safeEnd
            compactBuffer()
            chunk
        }
    }

    private fun takeFinalText(): String? {
        return synchronized(lock) {
            // Because compactBuffer empties buffer when fully read, both values are 0 here once
            // everything is delivered.
            if (released || !sourceFinished || buffer.length != readOffset || finalSent) {
                return@synchronized null
            }
            finalSent = true
            fullText.toString()
        }
    }

    private fun clearBuffers() {
        buffer.clear()
        fullText.clear()
        readOffset = 0
    }

    private fun compactBuffer() {
        if (readOffset == buffer.length) {
            buffer.clear()
            readOffset = 0
            return
        }
        // Deletes the consumed prefix only when it is large: readOffset 300 with length 500
        // removes 300 chars, so the buffer is not shifted after every chunk.
        if (readOffset >= 256 && readOffset >= buffer.length / 2) {
            buffer.delete(0, readOffset)
            readOffset = 0
        }
    }

    private fun computeChunkSize(
        pendingLength: Int,
        isFinishing: Boolean,
    ): Int {
        // Drain faster once the source has finished; clamp the chunk into a fixed range.
        val drainDivisor = if (isFinishing) 4 else 8
        // While finishing, the floor rises to MIN_BATCH_CHARS but never above maxCharsPerBatch.
        // With defaults 1 and 4, the floor becomes 4.
        val minimumChunk =
            if (isFinishing) {
                minCharsPerBatch.coerceAtLeast(MIN_BATCH_CHARS)
            } else {
                minCharsPerBatch
            }.coerceAtMost(maxCharsPerBatch)

        // Ceiling of pending divided by the divisor, then clamped. With defaults, 20 pending while
        // streaming gives ceil(20/8) = 3; once finishing it gives ceil(20/4) = 5, clamped to 4.
        return ((pendingLength + drainDivisor - 1) / drainDivisor).coerceIn(
            minimumValue = minimumChunk,
            maximumValue = maxCharsPerBatch,
        )
    }

    /**
     * Snapshot used only to size the chunk; takeChunk re-reads the buffer under the lock, so a
     * stale length only changes the size.
     */
    private data class DrainState(
        val pendingLength: Int,
        val isFinishing: Boolean,
    )

    private companion object {
        private const val MIN_BATCH_CHARS = 8
    }
}
