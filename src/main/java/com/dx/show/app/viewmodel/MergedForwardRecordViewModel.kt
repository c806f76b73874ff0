/*
 * Loads the inner messages of one merged-forward chat message and exposes the outcome as a state
 * flow of loading, error or success. loadRecords looks the message up by id in MessageRepository,
 * downloads its inner messages and maps each one through buildRecordItem. buildRecordItem picks a
 * sender name and uses getMessageSummary for the one-line preview. currentMessageId blocks repeat
 * loads of the same id and is cleared when a load fails.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.init.ApplicationHolder
import app.logging.CrashLogger
import app.model.MergedForwardRecordItem
import app.resources.ResourceIds2
import com.dx.show.app.core.util.ChatbotMessageParser
import com.dx.show.app.core.util.LocalNotificationParser
import com.dx.show.app.core.util.MessageMarkdownReader
import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.core.util.messageSummary
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MergedForwardRecordViewModel : BaseViewModel() {

    sealed interface LoadState {
        data object Loading : LoadState
        data object Error : LoadState
        data class Success(
            val records: List<MergedForwardRecordItem>
        ) : LoadState
    }

    /**
     * Starts as Loading, so observers show a loading state before the first loadRecords call.
     */
    private val mutableState = MutableStateFlow<LoadState>(LoadState.Loading)
    val state: StateFlow<LoadState> = mutableState.asStateFlow()

    /**
     * Id of the most recent load started here; only loadRecords reads or writes it.
     */
    private var currentMessageId: String? = null

    fun loadRecords(messageId: String) {
        // A blank id sets Error without changing currentMessageId, so any earlier id stays stored.
        if (messageId.isBlank()) {
            mutableState.value = LoadState.Error
            return
        }
        // A repeat call for the id already loaded or loading is ignored. A failed load clears the
        // stored id, so the same id can be loaded again after Error.
        if (messageId == currentMessageId) {
            return
        }

        currentMessageId = messageId
        mutableState.value = LoadState.Loading

        viewModelScope.launch {
            runCatching {
                // A missing message throws through error(...), and runCatching turns that into the
                // Error state.
                val message = MessageRepository.findMessages(listOf(messageId)).firstOrNull()
                    ?: error("未找到合并转发消息")
                // The index goes to buildRecordItem so that items without a msgID still get
                // distinct ids.
                MessageRepository.downloadMergedMessages(message).mapIndexed { index, record -> buildRecordItem(record, index) }
            }.onSuccess { winRecords ->
                mutableState.value = LoadState.Success(winRecords)
            }.onFailure { throwable ->
                if (throwable is CancellationException) throw throwable
                CrashLogger.error("MergedForwardRecordVM", "Merged forward record loading failed", throwable)
                // The id is cleared only if no newer call has replaced it, so a later load keeps
                // its own repeat guard.
                if (currentMessageId == messageId) currentMessageId = null
                mutableState.value = LoadState.Error
            }
        }
    }

    /**
     * Returns plain preview text for each element type and falls back to string resources where
     * the message has no usable text.
     */
    fun getMessageSummary(msg: V2TIMMessage): String {
        return when (msg.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> msg.textElem?.text ?: ""
            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                val data = msg.customElem?.data?.decodeToString() ?: ""
                // A custom payload is tried first as a local notification, then as a chatbot
                // message, and finally through the messageSummary extension.
                LocalNotificationParser.parsePayload(data)?.content
                    ?: ChatbotMessageParser.parse(data)?.content
                    ?: msg.messageSummary
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerD2)
            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerF2)
            V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO -> ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerE2)
            // A null or blank file name falls back to a resource string; location and merger
            // messages follow the same pattern.
            V2TIMMessage.V2TIM_ELEM_TYPE_FILE -> msg.fileElem?.fileName.orEmpty().ifBlank {
                ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerC2)
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION -> msg.locationElem?.desc.orEmpty().ifBlank {
                ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerX1)
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_MERGER -> msg.mergerElem?.title.orEmpty().ifBlank {
                ApplicationHolder.getApplication().getString(ResourceIds2.resourceUpperV1)
            }
            // Markdown message
            11 -> MessageMarkdownReader.getMarkdownText(msg)
            else -> ApplicationHolder.getApplication().getString(ResourceIds2.resourceLowerO2)
        }
    }

    private fun buildRecordItem(message: V2TIMMessage, index: Int): MergedForwardRecordItem {
        val loginResult = AuthSessionManager.loginResult
        // The message counts as the user's own if isSelf is set or the sender matches the
        // logged-in userId; with no login result, the name is empty.
        val senderName = if (message.isSelf || message.sender == loginResult?.userId) {
            loginResult?.displayNickname().orEmpty()
        } else {
            // The fallback order is name card, friend remark, nickname, then the formatted sender
            // id.
            message.nameCard.orEmpty()
                .ifBlank { message.friendRemark.orEmpty() }
                .ifBlank { message.nickName.orEmpty() }
                .ifBlank { ShowNameFormatter.formatShowIdText(message.sender.orEmpty()) }
        }

        // A blank msgID becomes timestamp and index, e.g. timestamp 1000 at index 3 gives
        // "1000_3". The timestamp is converted from seconds to milliseconds (12 becomes 12000),
        // and a non-positive result becomes 0.
        return MergedForwardRecordItem(
            id = message.msgID.orEmpty().ifBlank { "${message.timestamp}_$index" },
            senderName = senderName,
            avatarUrl = message.faceUrl.orEmpty(),
            timestamp = (message.timestamp * 1000L).takeIf { it > 0L } ?: 0L,
            preview = getMessageSummary(message)
        )
    }

    companion object
}
