/*
 * Opens Server-Sent Events streams over OkHttp and exposes them as cold Flows of parsed events.
 * Callers build a POST request through streamRoute or streamPost, which add query parameters, JSON
 * body and SSE headers before handing off to streamRequest. That method runs the blocking call on
 * the IO dispatcher, rejects non-2xx or non-event-stream responses through checkResponse and
 * buildError, and feeds body lines through an EventParser. Cancelling the collector cancels both
 * the HTTP call and the reading job, and non-cancellation failures are logged and rethrown into
 * the flow.
 */
package app.net

import app.logging.CrashLogger
import app.network.HttpMethod
import app.network.Route
import com.google.gson.JsonParser
import http.logging.HttpLogging
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSource

object SseClient {
    /**
     * The client is created once, on first use, and shared by every stream.
     */
    private val clientLazy = kotlin.lazy {
        HttpClientFactory.buildClient()
    }

    private val client: OkHttpClient
        get() = clientLazy.value

    private val parserFactoryLazy = kotlin.lazy { HttpLogging() }

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    private fun appendQuery(url: String, parameters: Map<String, Any?>): String {

        // With no parameters the url is returned untouched, even if it would not parse; otherwise
        // an unparseable url throws before any request is built.
        if (parameters.isEmpty()) return url
        val builder: HttpUrl.Builder = url.toHttpUrlOrNull()?.newBuilder()
            ?: throw IllegalArgumentException("Invalid url: $url")

        parameters.forEachParam { key, value ->
            builder.addQueryParameter(key, value)
        }
        return builder.build().toString()
    }

    private fun applyHeaders(
        builder: Request.Builder,
        headers: Map<String, String> = emptyMap(),
        lastEventId: String? = null,
    ): Request.Builder {

        // Caller headers with a blank name or value are dropped; header() replaces any earlier
        // value with the same name.
        headers.forEach { (key, value) ->
            if (key.isNotBlank() && value.isNotBlank()) {
                builder.header(key, value)
            }
        }
        // Set after the caller headers, so these two always override caller-supplied Accept or
        // Cache-Control values.
        builder.header("Accept", "text/event-stream")
        builder.header("Cache-Control", "no-cache")
        lastEventId?.takeIf { it.isNotBlank() }?.let {
            builder.header("Last-Event-ID", it)
        }
        return builder
    }

    fun streamRoute(
        route: Route,
        bodyJson: String = "{}",
        queryParameters: Map<String, Any?> = emptyMap(),
        headers: Map<String, String> = emptyMap(),
        lastEventId: String? = null,
    ): Flow<SseEvent>  {

        // Throws IllegalArgumentException at call time, before any Flow exists, for routes of any
        // other method.
        require(route.method == HttpMethod.POST_JSON) {
            "Route ${route.path} is not a POST_JSON route"
        }
        return streamPost(
            url = route.fullUrl,
            bodyJson = bodyJson,
            queryParameters = queryParameters,
            headers = headers,
            lastEventId = lastEventId,
        )
    }

    fun streamPost(
        url: String,
        bodyJson: String,
        queryParameters: Map<String, Any?>,
        headers: Map<String, String>,
        lastEventId: String?,
    ): Flow<SseEvent> {

        // Query and header errors surface here, synchronously, rather than when the returned flow
        // is collected.
        val requestUrl = appendQuery(url, queryParameters)
        val request = applyHeaders(
            builder = Request.Builder().url(requestUrl),
            headers = headers,
            lastEventId = lastEventId,
        )
            .post(bodyJson.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return streamRequest(request)
    }

    private fun onRequestPrepared(request: Request) {}

    private fun onRequestStart(request: Request, eventCount: Int, startNanos: Long) {}

    private fun onResponseHeaders(
        request: Request,
        response: Response,
        startNanos: Long
    ) {}

    private fun onEvent(
        request: Request,
        response: Response,
        eventIndex: Int,
        event: SseEvent,
    ) {}

    private fun onRequestEnd(
        request: Request,
        eventCount: Int,
        startNanos: Long
    ) {}

    private fun onRequestError(
        request: Request,
        error: Throwable,
        eventCount: Int,
        startNanos: Long,
        ) {
        val sseError = error as? SseRequestException
        // Errors that are not SseRequestException, such as socket failures, are logged as
        // NETWORK_ERROR and counted as server errors.
        val apiCode = sseError?.requestCode ?: "NETWORK_ERROR"
        val apiMessage = sseError?.requestMessage ?: (error.message ?: error::class.java.simpleName)
        CrashLogger.logApi(
            request.url.encodedPath,
            apiCode,
            apiMessage,
            isServerError = sseError?.isServerError ?: true,
        )
    }

    fun streamRequest(request: Request): Flow<SseEvent> = callbackFlow {
        // Re-applies the SSE headers with no extra ones, so requests passed in directly also get
        // Accept and Cache-Control; any existing Last-Event-ID is kept.
        val preparedRequest = applyHeaders(request.newBuilder()).build()
        onRequestPrepared(preparedRequest)
        val call = client.newCall(preparedRequest)
        val job = launch(Dispatchers.IO) {
            val startNanos = System.nanoTime()
            var eventCount = 0
            try {
                // execute() blocks, which is why this runs inside the IO-dispatcher job.
                val response = call.execute()
                response.use { resp ->
                    onResponseHeaders(preparedRequest, resp, startNanos)
                    checkResponse(resp)
                    val body =
                        resp.body ?: throw IOException("SSE response body is empty")
                    // eventCount is incremented before onEvent, so event indices start at 1; send
                    // suspends while the flow buffer is full, pausing reads until the collector
                    // catches up.
                    parseEventStream(body.source()) { event ->
                        eventCount++
                        onEvent(preparedRequest, resp, eventCount, event)
                        send(event)
                    }
                }
                onRequestEnd(preparedRequest, eventCount, startNanos)
                // Normal end of body completes the flow without error.
                close()
            } catch (e: CancellationException) {
                onRequestStart(preparedRequest, eventCount, startNanos)
                throw e
            } catch (e: Throwable) {
                // A cancelled call usually shows up as an IOException from the socket; it is
                // treated as a quiet close rather than an error.
                if (call.isCanceled()) {
                    onRequestStart(preparedRequest, eventCount, startNanos)
                    close()
                } else {
                    onRequestError(preparedRequest, e, eventCount, startNanos)
                    close(e)
                }
            }
        }
        // Runs when the collector stops or the channel closes; cancelling the call unblocks the
        // reader stuck in execute() or readUtf8Line().
        awaitClose {
            call.cancel()
            job.cancel()
        }
    }

    private suspend fun parseEventStream(
        source: BufferedSource,
        onEvent: suspend (SseEvent) -> Unit,
    ) {
        val parser = EventParser()
        while (true) {
            // Checked once per line so a cancelled coroutine stops even while the server keeps
            // sending.
            currentCoroutineContext().ensureActive()
            // readUtf8Line returns null only at end of stream; trimming a trailing carriage return
            // accepts CRLF line endings.
            val line = source.readUtf8Line() ?: break
            val event = parser.parseLine(line.trimEnd('\r')) ?: continue
            onEvent(event)
        }
        // Emits a final event whose data lines were not followed by a blank line before the stream
        // ended.
        parser.flush()?.let { onEvent(it) }
    }

    private fun checkResponse(response: Response) {
        if (!response.isSuccessful) {
            throw buildError(response)
        }
        val contentType = response.body?.contentType()
        // A missing content type counts as not event-stream, and comparison ignores case, so
        // TEXT/Event-Stream passes.
        val isEventStream = contentType?.let {
            it.type.equals("text", ignoreCase = true) &&
                    it.subtype.equals("event-stream", ignoreCase = true)
        } ?: false
        if (!isEventStream) {
            // Uses the HTTP status as code and isServerError false, even on a 2xx response.
            throw SseRequestException(response.code.toString(), "Unexpected SSE content type", false)
        }
    }

    /**
     * Blank keys and null values are skipped; Iterables and Arrays become repeated parameters.
     * Example: "tag" to listOf("a", null, "b") adds tag=a and tag=b.
     */
    private fun Map<String, Any?>.forEachParam(block: (key: String, value: String) -> Unit) {
        forEach { (key, value) ->
            if (key.isBlank() || value == null) return@forEach
            when (value) {
                is Iterable<*> -> value.forEach { item ->
                    if (item != null) block(key, item.toString())
                }

                is Array<*> -> value.forEach { item ->
                    if (item != null) block(key, item.toString())
                }

                else -> block(key, value.toString())
            }
        }
    }

    private fun buildError(response: Response): IOException {

        // peekBody reads at most 16 KiB without consuming the body; any read failure yields an
        // empty string.
        val rawBody = kotlin.runCatching { response.peekBody(16 * 1024).string() }.getOrNull().orEmpty()
        val parsed = kotlin.runCatching { JsonParser.parseString(rawBody) }.getOrNull()
        val obj = parsed?.takeIf { it.isJsonObject }?.asJsonObject

        // Uses the JSON "code" only if it is a non-blank primitive, else the HTTP status, e.g.
        // "503".
        val requestCode = obj?.get("code")
            ?.takeIf { it.isJsonPrimitive }
            ?.let { kotlin.runCatching { it.asString }.getOrNull() }
            ?.takeIf { it.isNotBlank() }
            ?: response.code.toString()
        // Takes the first of "msg" or "message" that is a primitive, then falls back to the HTTP
        // reason phrase and finally a fixed text. Example: 503 with body {"message":"busy"} gives
        // code "503", message "busy", isServerError true.
        val requestMessage = sequenceOf("msg", "message")
            .mapNotNull { key -> obj?.get(key) }
            .firstOrNull { it.isJsonPrimitive }
            ?.let { kotlin.runCatching { it.asString }.getOrNull() }
            .orEmpty()
            .ifBlank { response.message }
            .ifBlank { "SSE request failed" }

        return SseRequestException(requestCode, requestMessage, isServerError = response.code >= 500)
    }

    /**
     * Subclasses IOException so it travels through the same catch path as transport failures.
     */
    class SseRequestException(
        val requestCode: String,
        val requestMessage: String,
        val isServerError: Boolean,
    ) : IOException("SSE request failed: code=$requestCode, msg=$requestMessage")

    class EventParser {
        private val dataBuffer = StringBuilder()
        /**
         * Tracked apart from the buffer so a "data:" line with an empty value still produces an
         * event with empty data.
         */
        private var hasData = false
        /**
         * Not cleared by reset, so an id carries over to later events until another id line
         * replaces it.
         */
        var lastEventId: String? = null
        var eventType: String? = null
        var retryMillis: Long? = null

        fun parseLine(line: String): SseEvent? {
            // A blank line ends the current event.
            if (line.isEmpty()) return dispatchEvent()
            if (line.startsWith(":")) return null

            val separator = line.indexOf(':')
            val field = if (separator == -1) line else line.substring(0, separator)
            // A line without a colon is a field with an empty value; only one leading space is
            // removed, so "data:  x" yields " x".
            val value = if (separator == -1) "" else line.substring(separator + 1).removePrefix(" ")

            when (field) {
                "event" -> eventType = value
                "data" -> appendData(value)
                "id" -> if (!value.contains('\u0000')) lastEventId = value
                "retry" -> retryMillis = value.toLongOrNull()
            }
            return null
        }

        fun flush(): SseEvent? = dispatchEvent()

        private fun appendData(value: String) {
            // Multiple data lines are joined with newlines: "data: a", "data: b", then a blank
            // line gives data "a\nb".
            if (hasData) dataBuffer.append('\n')
            dataBuffer.append(value)
            hasData = true
        }

        private fun dispatchEvent(): SseEvent? {
            // An event with only event, id or retry lines and no data is dropped, and its event
            // type and retry are cleared.
            if (!hasData) {
                reset()
                return null
            }
            val event = SseEvent(
                id = lastEventId,
                event = eventType,
                data = dataBuffer.toString(),
                retryMillis = retryMillis,
            )
            reset()
            return event
        }

        private fun reset() {

            eventType = null
            retryMillis = null
            dataBuffer.setLength(0)
            hasData = false
        }
    }
}
