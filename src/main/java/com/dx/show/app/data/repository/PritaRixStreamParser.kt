/*
 * Sends a chat request as JSON to a server-sent-events route and turns each event's data line into
 * a StreamEvent. ChunkFlow wraps the upstream SSE flow, and its collector parses every event,
 * dropping blank, malformed or empty chunks, so subscribers see only deltas and the done marker.
 * Parsing runs on the default dispatcher. isContextLimitError lets callers tell a
 * context-too-large failure apart from other stream errors.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.PritaRixChatRequest
import com.dx.show.app.data.model.entities.PritaRixChatStreamChunk
import app.logging.GsonUtils
import app.net.SseClient
import app.net.SseEvent
import app.network.PritaRixRoutes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOn

object PritaRixStreamParser {

    private const val DONE_MARKER = "[DONE]"
    private const val HTTP_PAYLOAD_TOO_LARGE = "413"
    private val CONTEXT_LIMIT_ERROR_CODES = setOf(
        "CONTEXT_TOKEN_LIMIT_EXCEEDED",
        "SMART_ANSWER_CONTEXT_TOO_LARGE",
    )

    fun streamChat(request: PritaRixChatRequest): Flow<StreamEvent> {
        val events = SseClient.streamRoute(
            route = PritaRixRoutes.pritaRixChatStream,
            bodyJson = GsonUtils.sharedGson.toJson(request),
        )
        // flowOn moves upstream collection and parsing to Dispatchers.Default, while the
        // downstream collector keeps its own context.
        return ChunkFlow(events).flowOn(Dispatchers.Default)
    }

    fun isContextLimitError(error: Throwable): Boolean {
        // Walks the cause chain, so a request error wrapped inside other exceptions is still
        // found.
        val requestError = generateSequence(error) { it.cause }
            .filterIsInstance<SseClient.SseRequestException>()
            .firstOrNull()
        // A missing error or code becomes an empty string, which matches neither check.
        val requestCode = requestError?.requestCode?.trim().orEmpty()
        if (requestCode == HTTP_PAYLOAD_TOO_LARGE) return true
        return CONTEXT_LIMIT_ERROR_CODES.any { requestCode.equals(it, ignoreCase = true) }
    }

    private fun parseChunkLine(line: String): StreamEvent? {
        val trimmed = line.trim()
        if (trimmed.isBlank()) return null
        if (trimmed == DONE_MARKER) return StreamEvent.Done

        // Malformed JSON becomes null instead of failing the whole stream.
        val chunk = runCatching {
            GsonUtils.sharedGson.fromJson(trimmed, PritaRixChatStreamChunk::class.java)
        }.getOrNull() ?: return null

        val choice = chunk.choices.firstOrNull() ?: return null
        val delta = choice.delta
        val content = delta?.content.orEmpty()
        val reasoning = delta?.reasoningContent.orEmpty()
        val finishReason = choice.finishReason.orEmpty()
        // Only the first choice is read, and a chunk with no text and a blank finish reason yields
        // no event.
        if (content.isEmpty() && reasoning.isEmpty() && finishReason.isBlank()) return null

        return StreamEvent.Delta(
            content = content,
            reasoningContent = reasoning,
            finishReason = finishReason,
        )
    }

    private class ChunkFlow(
        private val upstream: Flow<SseEvent>,
    ) : Flow<StreamEvent> {
        override suspend fun collect(collector: FlowCollector<StreamEvent>) {
            upstream.collect(ChunkFlowCollector(collector))
        }
    }

    private class ChunkFlowCollector(
        private val downstream: FlowCollector<StreamEvent>,
    ) : FlowCollector<SseEvent> {
        override suspend fun emit(value: SseEvent) {
            val translated = parseChunkLine(value.data) ?: return
            downstream.emit(translated)
        }
    }
}
