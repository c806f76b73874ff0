/*
 * Records chat voice clips from the microphone into AAC m4a files in the app cache, one at a time,
 * through a single recorder held in shared object state. start stores the recorder, file, start
 * time and callback only once recording runs, and then posts level readings on the main-thread
 * handler. stop, cancel, or the 59-second limit through the info listener clears that state, tears
 * the recorder down and reports one outcome before dropping the callback. A non-null recorder is
 * what marks a recording as active.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.logging.CrashLogger
import java.io.File
import kotlin.math.log10

object ChatAudioRecorder {

    /**
     * onAmplitude has an empty default, so listeners without a level meter need not override it.
     */
    interface RecordCallback {
        fun onStarted()
        fun onAmplitude(db: Double) {}
        fun onFinished(outputPath: String, durationMs: Long)
        fun onCanceled()
        fun onTooShort()
        fun onError(message: String)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startTimeMillis = 0L
    private var callback: RecordCallback? = null

    val isRecording: Boolean
        get() = recorder != null

    /**
     * Returns null when the chat_audio folder is missing and cannot be made; the file itself is
     * only named here, after the current time in milliseconds.
     */
    fun createCacheFile(context: Context): File? {
        val directory = File(context.cacheDir, "chat_audio")
        if (!directory.exists() && !directory.mkdirs()) return null
        return File(directory, "voice_${System.currentTimeMillis()}.m4a")
    }

    fun start(context: Context, callback: RecordCallback) {
        if (recorder != null) {
            CrashLogger.warn("ChatAudioRecorder", "Chat audio recording start ignored because a recorder is active")
            callback.onError("当前录音未结束")
            return
        }
        val file = createCacheFile(context) ?: run {
            CrashLogger.warn("ChatAudioRecorder", "Chat audio cache file creation failed")
            callback.onError("录音文件创建失败")
            return
        }
        val mediaRecorder = try {
            MediaRecorder()
        } catch (error: Throwable) {
            CrashLogger.error("ChatAudioRecorder", "Chat audio recorder initialization failed", error)
            file.delete()
            callback.onError("录音失败")
            return
        }
        // Calls follow MediaRecorder's required order: source, format, encoder settings, output
        // file, prepare, start. State is stored only after start succeeds, so a failed setup
        // leaves isRecording false.
        runCatching {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioSamplingRate(16_000)
            mediaRecorder.setAudioChannels(1)
            mediaRecorder.setAudioEncodingBitRate(96_000)
            mediaRecorder.setMaxDuration(59_000)
            mediaRecorder.setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) stop()
            }
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        }.onSuccess {
            recorder = mediaRecorder
            outputFile = file
            startTimeMillis = SystemClock.elapsedRealtime()
            this.callback = callback
            callback.onStarted()
            handler.post(AmplitudePoller)
        }.onFailure { error ->
            CrashLogger.error("ChatAudioRecorder", "Chat audio recording start failed", error)
            // reset and release are guarded separately so a throw from one still lets the other
            // run.
            runCatching { mediaRecorder.reset() }
            runCatching { mediaRecorder.release() }
            file.delete()
            callback.onError(error.message ?: "录音失败")
        }
    }

    fun stop() {
        val activeRecorder = recorder ?: return
        val file = outputFile
        // Measured before clearState, which zeroes startTimeMillis.
        val durationMillis = (SystemClock.elapsedRealtime() - startTimeMillis).coerceAtLeast(0L)
        // The callback is kept so the outcome below can still be reported; it is dropped at the
        // end.
        clearState(updateCallback = false)
        runCatching {
            activeRecorder.stop()
            activeRecorder.reset()
            activeRecorder.release()
        }.onSuccess {
            if (file == null || !file.exists()) {
                CrashLogger.warn("ChatAudioRecorder", "Chat audio recording result is unavailable")
                callback?.onError("录音结果为空")
            } else if (durationMillis < 1_000L) {
                file.delete()
                callback?.onTooShort()
            } else callback?.onFinished(file.absolutePath, durationMillis)
        }.onFailure { error ->
            CrashLogger.error("ChatAudioRecorder", "Chat audio recording stop failed", error)
            file?.delete()
            runCatching { activeRecorder.reset() }
            runCatching { activeRecorder.release() }
            // MediaRecorder.stop throws when no data was captured, so a failed stop on a very
            // short clip still counts as too short rather than an error.
            if (durationMillis < 1_000L) callback?.onTooShort() else callback?.onError("录音失败")
        }
        callback = null
    }

    fun cancel() {
        val activeRecorder = recorder ?: return
        val file = outputFile
        clearState(updateCallback = false)
        // Each teardown step is guarded on its own, and the file is deleted whatever happens.
        runCatching { activeRecorder.stop() }
        runCatching { activeRecorder.reset() }
        runCatching { activeRecorder.release() }
        file?.delete()
        callback?.onCanceled()
        callback = null
    }

    fun clearState(updateCallback: Boolean) {
        // Pass true to also drop the listener without any outcome callback.
        handler.removeCallbacks(AmplitudePoller)
        recorder = null
        outputFile = null
        startTimeMillis = 0L
        if (updateCallback) callback = null
    }

    // Reports the input level in dBFS (floored at -60) every 120 ms while recording.
    private object AmplitudePoller : Runnable {
        override fun run() {
            // Once recording ends the poller returns here and stops rescheduling itself.
            val current = recorder ?: return
            // The level is relative to the 16-bit peak 32767: 3277 gives about -20 dB, and 0 is
            // raised to 1 so the log stays finite. Any error yields -60.
            val db = runCatching {
                (20.0 * log10(current.maxAmplitude.toDouble().coerceAtLeast(1.0) / 32_767.0)).coerceAtLeast(-60.0)
            }.getOrDefault(-60.0)
            callback?.onAmplitude(db)
            handler.postDelayed(this, 120L)
        }
    }
}
