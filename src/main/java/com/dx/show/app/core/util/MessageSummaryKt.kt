/*
 * Builds a one-line preview string for an IM message and tells whether the user's own message
 * failed or was flagged. Each element type maps to a fixed label or extracted text. Custom
 * payloads go through several parsers, and the first non-null result wins.
 */
package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMMessage
import com.dx.show.R
import app.init.ApplicationHolder

val V2TIMMessage.isSendFailedOrRisky: Boolean
    get() = isSelfFailedOrRisky(isSelf, status, hasRiskContent())

// Send status 3 marks a message whose sending failed.
internal fun isSelfFailedOrRisky(
    isSelfMessage: Boolean,
    sendStatus: Int,
    hasRiskContent: Boolean,
): Boolean =
    isSelfMessage &&
        (sendStatus == 3 || hasRiskContent)

// Summary text per element type; custom messages try each known payload format in turn.
val V2TIMMessage.messageSummary: String
    get() = when (elemType) {
        1 -> textElem?.text.orEmpty()
        3 -> "[图片]"
        4 -> "[语音]"
        5 -> "[视频]"
        6 -> "[文件] ${fileElem?.fileName.orEmpty()}"
        7 -> "[位置] ${locationElem?.desc.orEmpty()}"
        10 -> {
            val title = mergerElem?.title.orEmpty().ifBlank { "聊天记录" }
            // A blank title falls back to the default. "Notes" becomes "[Notes]", while a title
            // already wrapped in brackets is kept as it is.
            if (title.startsWith("[") && title.endsWith("]")) title else "[$title]"
        }
        2 -> {
            val customJson = customElem?.data?.decodeToString().orEmpty()
            // The burn card check reads the message itself, not the decoded JSON, and takes
            // priority over every JSON-based parser.
            if (BurnCardParser.parseBurnCardMessage(this) != null) {
                "[阅后即焚]"
            } else {
                // Blank parser contents are turned into null so the chain moves on. A retryable
                // error event yields an empty string, which is non-null, so it ends the chain with
                // an empty summary instead of the unknown label.
                GroupMuteMessages.parseMuteNotification(customJson)?.description
                    ?: LocalNotificationParser.parsePayload(customJson)?.content?.takeIf { it.isNotBlank() }
                    ?: ChatbotMessageParser.parse(customJson)?.content?.takeIf { it.isNotBlank() }
                    ?: InteractionEvent.getErrorEvent(this)?.let { if (!it.retryable) it.message else "" }
                    ?: ApplicationHolder.getApplication().getString(R.string.message_summary_unknown)
            }
        }
        9 -> messageText()
        11 -> {
            MessageMarkdownReader.getMarkdownText(this).ifBlank { "[流式消息]" }
        }
        else -> ApplicationHolder.getApplication().getString(R.string.message_summary_unknown)
    }
