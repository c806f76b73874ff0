/*
 * Tags publish-flow log lines with a short flow id, the publish type and the elapsed time, and
 * writes them through CrashLogger. It also enqueues a delayed per-flow SocialPublishLogFlushWorker
 * job. A flow comes from createFlow with a fresh random id, or from resolveFlow to rebuild one
 * from stored values. The warning and track calls route to logInfo at warn level, and the error
 * calls route to logEvent at error level. Every field goes through sanitizeValue, and paths or
 * URIs can be logged as hashes instead of raw values.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.logging.CrashLogger
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 发布链路日志工具。
 * - 提供 flow 维度聚合上下文。
 * - 支持异常记录与日志落盘任务调度（后台 Worker）。
 */
object SocialPublishLogger {
    /**
     * Used as the length of the short id from createFlow and as the padded width of hashValue
     * output.
     */
    private const val HASH_LENGTH = 8

    private val sanitizeRegex = Regex("")

    /** 发布链路上下文，统一串联日志与异常。 */
    class PublishFlow(val flowId: String, private val publishType: String) {
        // Read from the monotonic clock at construction. elapsedMs therefore counts from when this
        // object was created, so a flow rebuilt by resolveFlow starts again at zero.
        private val startTimeMs = SystemClock.elapsedRealtime()

        fun logInfo(name: String, vararg details: Pair<String, Any?>) {
            // runCatching keeps a logging failure from propagating into the publish path.
            runCatching { CrashLogger.warn("SocialPublishFlow", buildMessage(name, details)) }
        }

        fun logEvent(name: String, error: Throwable? = null, vararg details: Pair<String, Any?>) {
            val message = buildMessage(name, details)
            runCatching {
                if (error == null) {
                    CrashLogger.error("SocialPublishFlow", message)
                } else {
                    CrashLogger.error("SocialPublishFlow", message, error)
                }
            }
        }

        fun logWarning(name: String, vararg fields: Pair<String, Any?>) = logInfo(name, *fields)

        fun logError(name: String, cause: Throwable, vararg fields: Pair<String, Any?>) = logEvent(name, cause, *fields)

        fun track(name: String, vararg fields: Pair<String, Any?>) = logInfo(name, *fields)

        fun trackError(name: String, error: Throwable, vararg fields: Pair<String, Any?>) = logEvent(name, error, *fields)

        fun logStage(context: Context, reason: String) = scheduleLogFlush(context, reason)

        fun flush(context: Context, reason: String, delaySeconds: Long) = scheduleLogFlush(context, reason, delaySeconds)

        private fun buildMessage(name: String, fields: Array<out Pair<String, Any?>>): String {
            val elapsedMs = (SystemClock.elapsedRealtime() - startTimeMs).coerceAtLeast(0L)
            return buildString {
                append("flow=")
                append(flowId)
                append(" publishType=")
                append(publishType)
                append(" event=")
                append(sanitizeValue(name))
                append(" elapsedMs=")
                append(elapsedMs)
                fields.forEach { (key, value) ->
                    append(' ')
                    append(sanitizeValue(key))
                    append('=')
                    append(sanitizeValue(value))
                }
            }
        }

        fun scheduleLogFlush(
            context: Context,
            reason: String,
            delaySeconds: Long = 3,
        ) {
            // A negative delay is clamped to zero. The reason is sanitized, but the flow id and
            // type are passed as already stored.
            val request = OneTimeWorkRequestBuilder<SocialPublishLogFlushWorker>()
                .setInitialDelay(delaySeconds.coerceAtLeast(0L), TimeUnit.SECONDS)
                .setInputData(
                    workDataOf(
                        "flow_id" to flowId,
                        "publish_type" to publishType,
                        "reason" to sanitizeValue(reason),
                    )
                )
                .build()
            runCatching {
                // The unique name per flow together with REPLACE means a newer request cancels a
                // pending one for the same flow, so repeated stage calls leave only one delayed
                // job.
                WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                    "social-publish-log-flush-$flowId",
                    ExistingWorkPolicy.REPLACE,
                    request,
                )
            }.onFailure { error ->
                logEvent("log_flush_schedule_failed", error, "reason" to reason)
            }
        }
    }

    fun createFlow(publishType: String = "social_post"): PublishFlow {
        // The first 8 characters of a UUID string are its first hex group. Only 32 random bits, so
        // ids are not guaranteed unique across flows.
        val shortId = UUID.randomUUID().toString().take(HASH_LENGTH)
        return PublishFlow(shortId, sanitizeValue(publishType))
    }

    /**
     * 按 flowId + publishType 重建链路上下文。
     * elapsedMs 从 0 开始重新计时。
     */
    fun resolveFlow(flowId: String?, publishType: String?): PublishFlow {
        // A null or blank id becomes unknown. Other ids are sanitized and cut to 16 characters, so
        // a longer id no longer matches its own unique work name.
        val safeFlowId = flowId?.takeIf { it.isNotBlank() }?.let { sanitizeValue(it).take(16) } ?: "unknown"
        val safePublishType = publishType?.takeIf { it.isNotBlank() }?.let { sanitizeValue(it) } ?: "social_post"
        return PublishFlow(safeFlowId, safePublishType)
    }

    private fun sanitizeValue(value: Any?): String {
        if (value == null) return "null"
        // Booleans, numbers and enums skip sanitizing and truncation. Everything else is cut to 96
        // characters.
        if (value is Boolean || value is Number || value is Enum<*>) {
            return value.toString()
        }
        val raw = value.toString()
        return sanitizeRegex.replace(raw, "_").take(96)
    }

    private fun hashValue(value: String?): String = value?.takeIf { it.isNotBlank() }?.let {
        // Renders the 32-bit String hashCode as unsigned hex, padded to 8 digits. For example, a
        // hashCode of 255 gives 000000ff, and a null or blank value gives none.
        it.hashCode().toUInt().toString(16).padStart(HASH_LENGTH, '0')
    } ?: "none"

    fun hashPath(path: String?): String = hashValue(path)

    fun hashUri(uri: Uri?): String = hashValue(uri?.toString())

    fun buildFileInfo(path: String?): Array<Pair<String, Any?>> {
        // A null or blank path makes every probe false or null, so the array always carries the
        // same five keys.
        val file = path?.takeIf { it.isNotBlank() }?.let { File(it) }
        return arrayOf(
            "fileId" to hashPath(path),
            "exists" to (file?.exists() == true),
            "isFile" to (file?.isFile == true),
            "canRead" to (file?.canRead() == true),
            "bytes" to file?.takeIf { it.exists() }?.length(),
        )
    }
}
