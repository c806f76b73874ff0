package app.model

import com.tencent.imsdk.v2.V2TIMMessage

/**
 * One chat message as the conversation screen shows it, made from an IM message. `id`, `timestamp`
 * (milliseconds) and the voice check are also read in function form; `isRisk` is also read as `hasRiskContent`.
 */
data class ChatMessage(
    val id: String,
    val sender: ChatSender,
    val content: MessageContent,
    val timestamp: Long,
    val senderName: String = "",
    val avatarUrl: String = "",
    val avatarRes: Int? = null,
    val sendState: SendState = SendState.SUCCESS,
    val sendProgress: Int? = null,
    val readReceiptState: ReadReceiptState? = null,
    val isRisk: Boolean = false,
    val voiceToTextState: LoadState? = null,
    val burnViewed: Boolean = false,
    val reference: ConversationMessageReference? = null,
    val sdkMessage: V2TIMMessage? = null,
) {
    val hasRiskContent: Boolean get() = isRisk

    fun id(): String = id

    fun timestamp(): Long = timestamp

    fun hasVoice(): Boolean = content is MessageContent.Voice
}
