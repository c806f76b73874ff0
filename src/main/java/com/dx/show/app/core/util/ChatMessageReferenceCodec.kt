/*
 * Reads and writes quote and reply metadata kept in a message's cloudCustomData under a
 * "show_message_reference" object. buildMessageReferenceJson writes version 1 with shortened name
 * and preview text, and parseMessageReference accepts only version 1, a known type and non-blank
 * id and preview, returning null for anything else.
 */
package com.dx.show.app.core.util

import app.model.ConversationMessageReference as MessageReference
import app.model.FeedUiState as ReferenceType
import app.logging.CrashLogger as AppLog
import org.json.JSONObject

object ChatMessageReferenceCodec {

    fun parseMessageReference(cloudCustomData: String?): MessageReference? {
        val raw = cloudCustomData?.takeIf { it.isNotBlank() } ?: return null
        // A plain substring check skips JSON parsing for custom data that cannot hold a reference.
        if ("show_message_reference" !in raw) return null
        return try {
            val referenceJson = JSONObject(raw).optJSONObject("show_message_reference")
            // optInt gives 0 for a missing or non-numeric version, so such entries are rejected.
            if (referenceJson == null || referenceJson.optInt("version") != 1) return null
            // The type must be the lowercase enum name, so "reply" maps to REPLY while "REPLY"
            // returns null.
            val type = when (referenceJson.optString("type")) {
                ReferenceType.QUOTE.name.lowercase() -> ReferenceType.QUOTE
                ReferenceType.REPLY.name.lowercase() -> ReferenceType.REPLY
                else -> return null
            }
            val messageId = referenceJson.optString("message_id")
            val senderName = referenceJson.optString("sender_name")
            val preview = referenceJson.optString("preview")
            // The sender name may be empty, since optString gives "" when it is absent.
            if (messageId.isBlank() || preview.isBlank()) return null
            MessageReference(
                messageId = messageId,
                senderName = senderName,
                preview = preview,
                type = type
            )
        } catch (throwable: Throwable) {
            AppLog.warn("ChatMessageReference", "Chat message reference metadata could not be parsed", throwable)
            null
        }
    }

    fun buildMessageReferenceJson(reference: MessageReference): String {
        val referenceJson = JSONObject()
            .put("version", 1)
            .put("message_id", reference.messageId)
            .put("sender_name", reference.senderName.take(80))
            .put("preview", reference.preview.take(200))
            .put("type", reference.type.name.lowercase())
        return JSONObject()
            .put("show_message_reference", referenceJson)
            .toString()
    }
}
