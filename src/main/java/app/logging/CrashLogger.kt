package app.logging

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's one logger. Records go to the console (while enabled), to a daily log file under
 * files/xlog, and through [SafeLogDispatcher] to the registered [LogSink]s (levels 4 and 5).
 * Crash stacks are kept under files/crashlog/pending until CrashLogUploader archives them.
 *
 * Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
 */
object CrashLogger {
    const val VERBOSE = 1
    const val DEBUG = 2
    const val INFO = 3
    const val WARN = 4
    const val ERROR = 5

    private const val DEFAULT_TAG = "App"

    @Volatile
    private var consoleEnabled = true

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var metadata: XLogMetadata? = null

    @Volatile
    private var lastActivity: String? = null

    private val sinks = CopyOnWriteArrayList<LogSink>()
    private val pendingLines = StringBuilder()

    private val dispatcher = SafeLogDispatcher { failure ->
        Log.w(DEFAULT_TAG, "log sink failed: ${failure.javaClass.simpleName}")
    }

    /** Names this logger's files after the app and device; called once at startup. */
    internal fun init(context: Context, metadata: XLogMetadata? = null) {
        appContext = context.applicationContext ?: context
        this.metadata = metadata
    }

    /** The same logger, for callers that reach it as `AppLog.logger`. */
    val logger: CrashLogger get() = this

    fun setConsoleLogEnabled(enabled: Boolean) {
        consoleEnabled = enabled
    }

    fun addSink(sink: LogSink) {
        sinks.addIfAbsent(sink)
        dispatcher.delegate = FanOutSink
    }

    private object FanOutSink : LogSink {
        override fun write(level: Int, tag: String, record: String, exception: Throwable?) {
            sinks.forEach { it.write(level, tag, record, exception) }
        }
    }

    /** [stackDepth] is the number of stack frames logged when [message] is a Throwable. */
    fun log(level: Int, tag: String?, stackDepth: Int, message: Any?) {
        val throwable = message as? Throwable
        val text = if (throwable != null) describe(throwable, stackDepth) else message.toString()
        write(level, tag ?: DEFAULT_TAG, text, throwable)
    }

    fun log(message: Any?) = log(DEBUG, null, 7, message)
    fun log(tag: String, message: Any?) = log(DEBUG, tag, 7, message)

    fun debug(message: Any?) = log(DEBUG, null, 7, message)
    fun debug(tag: String, message: Any?, throwable: Throwable? = null) = emit(DEBUG, tag, message, throwable)

    fun info(message: Any?) = log(INFO, null, 7, message)
    fun info(tag: String, message: Any?, throwable: Throwable? = null) = emit(INFO, tag, message, throwable)
    fun t(tag: String, message: Any?) = emit(INFO, tag, message, null)

    fun warn(message: Any?) = emit(WARN, DEFAULT_TAG, message, null)
    fun warn(tag: String, message: Any?, throwable: Throwable? = null) = emit(WARN, tag, message, throwable)
    fun w(message: Any?) = emit(WARN, DEFAULT_TAG, message, null)
    fun w(tag: String, message: Any?, throwable: Throwable? = null) = emit(WARN, tag, message, throwable)
    fun warnException(tag: String, message: Any?, throwable: Throwable?) = emit(WARN, tag, message, throwable)

    fun error(message: Any?) = emit(ERROR, DEFAULT_TAG, message, null)
    fun error(tag: String, message: Any?, throwable: Throwable? = null) = emit(ERROR, tag, message, throwable)
    fun e(message: Any?) = emit(ERROR, DEFAULT_TAG, message, null)
    fun e(tag: String, message: Any?, throwable: Throwable? = null) = emit(ERROR, tag, message, throwable)
    fun record(tag: String, message: Any?, throwable: Throwable? = null) = emit(ERROR, tag, message, throwable)
    fun recordError(throwable: Throwable?) = emit(ERROR, DEFAULT_TAG, throwable, null)
    fun report(message: Any?) = emit(ERROR, DEFAULT_TAG, message, null)
    fun exception(throwable: Throwable?) = emit(ERROR, DEFAULT_TAG, throwable, null)
    fun write(throwable: Throwable?) = emit(ERROR, DEFAULT_TAG, throwable, null)
    fun logToFile(throwable: Throwable?) = emit(ERROR, DEFAULT_TAG, throwable, null)

    /** Logs [throwable] with the frame of the code that caused it. */
    fun reportException(tag: String, throwable: Throwable, frame: StackTraceElement?) =
        emit(ERROR, tag, "at ${frame ?: "unknown"}", throwable)

    /** One API call: its path (ids masked), result code and message. Errors log at level 5. */
    fun logApi(endpoint: String, resultCode: String?, resultMsg: String?, isError: Boolean = false) {
        val path = Redactor.normalizePath(endpoint)
        emit(if (isError) ERROR else INFO, "Api", "path=$path code=$resultCode msg=$resultMsg", null)
    }

    // The same record under the parameter names other callers use.
    fun logApi(path: String, apiCode: Any, apiMessage: Any, isServerError: Boolean) =
        logApi(endpoint = path, resultCode = apiCode.toString(), resultMsg = apiMessage.toString(), isError = isServerError)

    fun logApi(path: String, errCode: CharSequence?, message: CharSequence?, shouldUpload: Boolean) =
        logApi(endpoint = path, resultCode = errCode?.toString(), resultMsg = message?.toString(), isError = shouldUpload)

    /** Keeps the name of the activity last seen, written into crash records. */
    fun recordActivity(name: String) {
        lastActivity = name
    }

    /** Masks tokens, phone numbers, paths and the like in [text], on one line. */
    fun sanitizeText(text: String): String = Redactor.redactSingleLine(text)

    private fun emit(level: Int, tag: String, message: Any?, throwable: Throwable?) {
        val cause = throwable ?: message as? Throwable
        val text = when {
            message is Throwable && throwable == null -> describe(message, 8)
            cause != null -> "$message\n${describe(cause, 8)}"
            else -> message.toString()
        }
        write(level, tag, text, cause)
    }

    private fun describe(throwable: Throwable, frames: Int): String {
        val head = "${throwable.javaClass.name}: ${Redactor.redactSingleLine(throwable.message.orEmpty())}"
        val stack = StackTraceFormatter.formatStackTrace(throwable).text.lineSequence().take(frames)
        return (sequenceOf(head) + stack).joinToString("\n")
    }

    private fun write(level: Int, tag: String, text: String, throwable: Throwable?) {
        val record = if (level >= WARN) Redactor.redactMultiLine(text) else text
        val fullTag = metadata?.formatTag(tag) ?: tag
        if (consoleEnabled) {
            Log.println(priorityOf(level), fullTag, record)
        }
        synchronized(pendingLines) {
            pendingLines.append(timestamp()).append(' ').append("VDIWE"[level.coerceIn(1, 5) - 1])
                .append('/').append(fullTag).append(": ").append(record).append('\n')
        }
        dispatcher.dispatch(level, tag, record, throwable)
    }

    private fun priorityOf(level: Int): Int = when (level) {
        VERBOSE -> Log.VERBOSE
        DEBUG -> Log.DEBUG
        INFO -> Log.INFO
        WARN -> Log.WARN
        else -> Log.ERROR
    }

    private fun timestamp(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())

    /** Appends the buffered records to today's log file; false when no file can be written. */
    fun flushXlog(): Boolean {
        val context = appContext ?: return false
        val text = synchronized(pendingLines) {
            pendingLines.toString().also { pendingLines.setLength(0) }
        }
        return try {
            val dir = File(context.filesDir, "xlog/" + processDir(context)).apply { mkdirs() }
            val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            File(dir, "app_$day.log").appendText(text)
            true
        } catch (e: Exception) {
            Log.w(DEFAULT_TAG, "flush failed: ${e.javaClass.simpleName}")
            false
        }
    }

    /** Where crash records wait for upload. */
    fun getPendingDirectory(context: Context): File =
        File(context.filesDir, "crashlog/pending/" + processDir(context))

    /** The crash records waiting for upload, oldest first, each archived under its file name. */
    internal fun listPendingCrashes(context: Context): List<ArchiveSource> =
        (getPendingDirectory(context).listFiles() ?: emptyArray())
            .filter { it.isFile && it.extension == "log" }
            .sortedBy { it.lastModified() }
            .map { ArchiveSource(it, it.name, it.length()) }

    /** Saves the stack of the crash that opened the error page, so it is uploaded later. */
    fun recoverFromStack(stackTrace: String?) {
        if (stackTrace.isNullOrBlank()) return
        val body = buildString {
            metadata?.let { append(it.summary).append('\n') }
            lastActivity?.let { append("activity=").append(it).append('\n') }
            append(Redactor.redactMultiLine(stackTrace))
        }
        error("CrashRecovery", "recovered crash stack, ${stackTrace.length} chars")
        val context = appContext ?: return
        try {
            val dir = getPendingDirectory(context).apply { mkdirs() }
            File(dir, "crash_${System.currentTimeMillis()}.log").writeText(body)
        } catch (e: Exception) {
            Log.w(DEFAULT_TAG, "crash record not saved: ${e.javaClass.simpleName}")
        }
    }

    /** Logs the restart from the error page and writes out what is buffered. */
    fun restartAfterCrash() {
        info("CrashRecovery", "restart after crash, last activity=$lastActivity")
        flushXlog()
    }

    private fun processDir(context: Context): String =
        ProcessDirNamer.toDirectoryName(
            if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else null,
            context.packageName,
            android.os.Process.myPid(),
        )
}
