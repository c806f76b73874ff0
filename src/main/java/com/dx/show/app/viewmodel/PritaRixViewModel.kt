/*
 * Runs one streamed chat answer at a time. sendQuestion records the user turn, adds a user bubble
 * and an empty streaming assistant bubble to the UI state, and launches a coroutine that streams
 * the reply. Streamed text collects in per-message StringBuilders and goes out as ChatStreamEvent
 * effects, while the state gets the final text and flags only when the answer finishes or fails. A
 * context-limit error that arrives before any output causes one retry with an emergency-rebuilt
 * request. The view ends its output through cancelMessage or finishMessage, and streamingMessageId
 * is cleared only once both network receiving and UI output have stopped.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.entities.PritaRixChatRequest
import com.dx.show.app.data.model.entities.PritaRixChatRole
import com.dx.show.app.data.model.entities.PritaRixMessageRequest
import com.dx.show.app.data.repository.PritaRixStreamParser
import com.dx.show.app.data.repository.StreamEvent
import com.dx.show.core.base.vm.BaseViewModel
import app.pritarix.context.ContextBudgetException
import app.pritarix.context.ConversationContextBuilder
import app.pritarix.context.PritaRixContextState
import app.pritarix.context.PritaRixConversationMessage
import app.logging.CrashLogger
import app.model.MessageRole
import app.model.PritaRixMessageItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PritaRixViewModel @JvmOverloads constructor(
    private val contextManager: ConversationContextBuilder = ConversationContextBuilder(),
    private val contextDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(PritaRixUiState())
    val state: StateFlow<PritaRixUiState> = _uiState.asStateFlow()

    /**
     * The buffered channel holds up to 256 events. If the collector falls behind, send suspends
     * the streaming coroutine. receiveAsFlow hands each event to a single collector.
     */
    private val effectChannel = Channel<ChatStreamEvent>(256)
    val streamEvents: Flow<ChatStreamEvent> = effectChannel.receiveAsFlow()

    /**
     * Holds the context state returned by the last build. It is passed back on the next build, so
     * it carries over across questions.
     */
    private val _contextStateFlow = MutableStateFlow(PritaRixContextState.EMPTY)
    private val contextStateFlow: StateFlow<PritaRixContextState> = _contextStateFlow.asStateFlow()

    /**
     * Blocks a second sendQuestion while a stream is active. It is reset in the finally block of
     * streamAnswer.
     */
    private var requestJob: Job? = null
    private var messageCounter = 0
    private var sequenceNumber = 0L
    /**
     * Grows by user turns and by assistant replies with non-blank content. Failed or empty answers
     * add no assistant turn.
     */
    private val conversation = mutableListOf<PritaRixConversationMessage>()
    /**
     * Keyed by assistant message id. An entry lives from sendQuestion until the answer finishes or
     * fails.
     */
    private val contentBuffers = mutableMapOf<String, StringBuilder>()
    private val thinkingBuffers = mutableMapOf<String, StringBuilder>()

    fun sendQuestion(rawQuestion: String): Boolean {
        val question = rawQuestion.trim()
        // Rejects a question that is blank after trimming, or any request made while busy or while
        // a stream is running. The caller sees false.
        if (question.isEmpty() || _uiState.value.isBusy || requestJob?.isActive == true) return false

        // The user turn is appended before the snapshot is taken, so the request always ends with
        // this question.
        conversation += PritaRixConversationMessage(
            sequence = nextSequence(),
            message = PritaRixMessageRequest(PritaRixChatRole.USER, question)
        )

        val userMessage = PritaRixMessageItem(
            messageId = nextMessageId(),
            role = MessageRole.USER,
            content = question,
        )
        val assistantMessage = PritaRixMessageItem(
            messageId = nextMessageId(),
            role = MessageRole.ASSISTANT,
            content = "",
            thinkingText = "思考中...",
            isStreaming = true,
        )
        // The buffers are created up front, so getMessageContent and getThinking return an empty
        // string rather than nothing while the first chunk is pending.
        contentBuffers[assistantMessage.messageId] = StringBuilder()
        thinkingBuffers[assistantMessage.messageId] = StringBuilder()
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + assistantMessage,
                isReceiving = true,
                isUiOutputActive = true,
                hasResponseStarted = false,
                streamingMessageId = assistantMessage.messageId,
            )
        }

        // A copy, so an emergency retry rebuilds from the same turns even after the shared list
        // has changed.
        val conversationSnapshot = conversation.toList()
        requestJob = viewModelScope.launch {
            streamAnswer(conversationSnapshot, assistantMessage.messageId)
        }
        return true
    }

    private suspend fun streamAnswer(
        conversationSnapshot: List<PritaRixConversationMessage>,
        assistantMessageId: String,
    ) {
        val contentBuffer = contentBuffers.getOrPut(assistantMessageId) { StringBuilder() }
        val thinkingBuffer = thinkingBuffers.getOrPut(assistantMessageId) { StringBuilder() }
        // Shared by the finishReason path, the Done event and the end of collection. Whichever
        // comes first completes the answer.
        var finished = false

        // Completes the answer once; later calls are ignored.
        suspend fun finishAnswer() {
            if (finished) return
            finished = true
            val contentText = contentBuffer.toString()
            val reasoning = thinkingBuffer.toString()
            // With blank content, the fallback text is shown and isError is set. That lets
            // onMessageAction resend the question.
            val finalContent = contentText.ifBlank { "我暂时没有收到有效回复，请再试一次。" }
            if (contentText.isNotBlank()) {
                conversation += PritaRixConversationMessage(
                    nextSequence(), PritaRixMessageRequest(
                        PritaRixChatRole.ASSISTANT,
                        contentText, reasoningContent = reasoning
                    )
                )
            }
            updateAssistantMessage(
                assistantMessageId,
                finalContent,
                reasoning,
                "",
                false,
                contentText.isBlank(),
                false
            )
            effectChannel.send(
                ChatStreamEvent.Finished(
                    assistantMessageId,
                    finalContent
                )
            )
            // The buffers are removed only after Finished is sent, so the getters return an empty
            // string afterwards.
            contentBuffers.remove(assistantMessageId)
            thinkingBuffers.remove(assistantMessageId)
        }

        try {
            var emergency = false
            var request = buildChatRequest(conversationSnapshot, emergency = false)
            var receivedAny = false

            // The loop repeats only when the inner catch swaps in the emergency request. Every
            // other path either finishes or throws.
            while (!finished) {
                try {
                    PritaRixStreamParser.streamChat(request).collect { chunk ->
                        if (finished) return@collect
                        when (chunk) {
                            is StreamEvent.Delta -> {
                                // receivedAny is still false only on the first non-empty delta, so
                                // hasResponseStarted is set once per attempt.
                                if (!receivedAny && (chunk.reasoningContent.isNotEmpty() || chunk.content.isNotEmpty())) {
                                    _uiState.update { it.copy(hasResponseStarted = true) }
                                }
                                if (chunk.reasoningContent.isNotEmpty()) {
                                    receivedAny = true
                                    // The offset before appending tells the collector where the
                                    // text goes. For example, a 12-character buffer plus a chunk
                                    // "abc" sends start 12 and leaves a length of 15.
                                    val start = thinkingBuffer.length
                                    thinkingBuffer.append(chunk.reasoningContent)
                                    effectChannel.send(
                                        ChatStreamEvent.ReasoningUpdated(
                                            assistantMessageId,
                                            start,
                                            chunk.reasoningContent
                                        )
                                    )
                                }
                                if (chunk.content.isNotEmpty()) {
                                    receivedAny = true
                                    contentBuffer.append(chunk.content)
                                    effectChannel.send(
                                        ChatStreamEvent.Delta(
                                            assistantMessageId,
                                            chunk.content
                                        )
                                    )
                                }
                                // A non-blank finishReason ends the answer, and any later chunks
                                // are skipped by the finished check.
                                if (chunk.finishReason.isNotBlank()) {
                                    finishAnswer()
                                }
                            }

                            StreamEvent.Done -> finishAnswer()
                        }
                    }
                    // Covers a stream that ends with neither Done nor finishReason. This call does
                    // nothing if the answer has already finished.
                    finishAnswer()
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    // A retry happens only if no output arrived, no emergency attempt was made
                    // yet, and the parser reports a context limit. That allows at most one retry.
                    // Everything else goes to the outer handler.
                    if (receivedAny || emergency || !PritaRixStreamParser.isContextLimitError(error)) throw error
                    emergency = true
                    // If this rebuild throws, for example ContextBudgetException, the outer catch
                    // turns it into the error text.
                    request = buildChatRequest(conversationSnapshot, emergency = true)
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            CrashLogger.error("PritaRix", "Smart answer stream failed", error)
            val message = describeError(error)
            // Shows the error text along with whatever reasoning has arrived, stops streaming, and
            // marks the message as an error.
            updateAssistantMessage(
                assistantMessageId, message, thinkingBuffer.toString(), "", false, true, false
            )
            effectChannel.send(ChatStreamEvent.Failed(assistantMessageId, message))
            contentBuffers.remove(assistantMessageId)
            thinkingBuffers.remove(assistantMessageId)
        } finally {
            // Runs on success, failure and cancellation, so a new question can always be sent
            // afterwards.
            requestJob = null
        }
    }

    /**
     * Changes only the message with the matching id. While isStreaming is true, displayedContent
     * keeps the view's progress. Otherwise it jumps to the full content.
     */
    private fun updateAssistantMessage(
        assistantMessageId: String,
        content: String,
        reasoningContent: String,
        thinkingText: String,
        isStreaming: Boolean,
        isError: Boolean,
        isReceiving: Boolean,
    ) {
        _uiState.update { state ->
            state.copy(
                messages = state.messages.map { message ->
                    if (message.messageId != assistantMessageId) message else message.copy(
                        content = content,
                        displayedContent = if (isStreaming) message.displayedContent else content,
                        thinkingText = thinkingText,
                        reasoningContent = reasoningContent,
                        isStreaming = isStreaming,
                        isError = isError,
                    )
                },
                isReceiving = isReceiving,
                streamingMessageId = if (!isReceiving && !state.isUiOutputActive) {
                    null
                } else {
                    state.streamingMessageId
                },
            )
        }
    }

    private suspend fun buildChatRequest(
        conversationSnapshot: List<PritaRixConversationMessage>,
        emergency: Boolean,
    ): PritaRixChatRequest {
        // The builder runs on contextDispatcher, and the state is written back on the caller's
        // context.
        val result = withContext(contextDispatcher) {
            if (emergency) {
                contextManager.rebuildEmergency(conversationSnapshot, _contextStateFlow.value)
            } else {
                contextManager.buildRegular(conversationSnapshot, _contextStateFlow.value)
            }
        }
        // The state is stored for regular and emergency builds alike, so the next question starts
        // from it.
        _contextStateFlow.value = result.state
        return PritaRixChatRequest(
            messages = result.messages,
            maxTokens = contextManager.config.maxOutputTokens,
        )
    }

    private fun describeError(error: Throwable): String {
        // Budget failures map to fixed texts by reason. Other errors show their message with a
        // prefix, or a generic text if the message is blank.
        if (error is ContextBudgetException) {
            return when (error.reason) {
                ContextBudgetException.ErrorReason.CURRENT_MESSAGE_TOO_LARGE -> "问题内容过长，请缩短后重试。"
                ContextBudgetException.ErrorReason.CURRENT_MESSAGE_MISSING,
                ContextBudgetException.ErrorReason.FIXED_CONTEXT_TOO_LARGE -> "当前上下文超出限制，请稍后重试。"
            }
        }
        return error.message.orEmpty().takeIf { it.isNotBlank() }
            ?.let { "请求失败：$it" }
            ?: "请求失败，请稍后重试。"
    }

    /** A tap on a failed answer asks the question before it again. */
    fun onMessageAction(item: PritaRixMessageItem) {
        if (!item.isError) return
        val messages = _uiState.value.messages
        // An unknown id gives index -1, and the first message gives 0. Both make getOrNull return
        // null, so nothing is sent. A retry adds a new pair of bubbles, and the failed one stays.
        val index = messages.indexOfFirst { it.messageId == item.messageId }
        messages.getOrNull(index - 1)?.takeIf { it.role == MessageRole.USER }?.let { sendQuestion(it.content) }
    }

    fun cancelMessage(messageId: String) {
        clearReceivingState(messageId)
    }

    fun finishMessage(messageId: String) {
        clearReceivingState(messageId)
    }

    /**
     * Does nothing unless this id is the current stream and UI output is still active. While the
     * network is still receiving, the id is kept so that updateAssistantMessage can clear it
     * later.
     */
    private fun clearReceivingState(messageId: String) {
        _uiState.update { state ->
            if (state.streamingMessageId != messageId || !state.isUiOutputActive) return@update state
            state.copy(
                isUiOutputActive = false,
                streamingMessageId = if (state.isReceiving) {
                    messageId
                } else {
                    null
                },
            )
        }
    }

    /**
     * Returns the live buffer while streaming, or an empty string once the answer has completed or
     * for an unknown id.
     */
    fun getMessageContent(messageId: String): String = contentBuffers[messageId]?.toString().orEmpty()

    fun getThinking(messageId: String): String = thinkingBuffers[messageId]?.toString().orEmpty()

    /**
     * Each question uses two consecutive numbers. For example, the first question yields message 1
     * for the user and message 2 for the assistant.
     */
    private fun nextMessageId(): String = "smart_answer_message_${++messageCounter}"

    /**
     * Called once for each conversation entry, so sequences rise in the order entries are
     * appended.
     */
    private fun nextSequence(): Long = ++sequenceNumber

    override fun onCleared() {
        // Closing the channel ends the streamEvents flow for its collector.
        effectChannel.close()
        super.onCleared()
    }

    companion object
}
