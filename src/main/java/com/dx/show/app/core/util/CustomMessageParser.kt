package com.dx.show.app.core.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.V2TIMMessage

object CustomMessageParser {
    val instance: CustomMessageParser
        get() = this


    data class ParsedCustomMessage(
        val type: String,
        val msgData: JsonElement
    ) {
        /** A local notice's text; "" for other payloads. */
        fun text(): String =
            msgData.takeIf { type == "local_notification" && it.isJsonObject }?.asJsonObject?.get("content")
                ?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

        /** A chat-restriction or teen-mode notice is only shown as a toast, not kept in the chat. */
        fun isToastOnly(): Boolean =
            LocalNotificationParser.isRestrictionText(text()) || LocalNotificationParser.isTeenModeText(text())
    }

    /** The payload of an IM custom message; null when it has none or it doesn't parse. */
    fun parse(message: V2TIMMessage): ParsedCustomMessage? =
        message.customElem?.data?.let { parseCustomMessage(it.decodeToString()) }

    fun buildMessageBytes(type: String, msgData: JsonElement): ByteArray {
        val root = JsonObject()
        root.addProperty("type", type)
        root.add("msgData", msgData)
        return root.toString().toByteArray(Charsets.UTF_8)
    }

    fun parseCustomMessage(payload: String): ParsedCustomMessage? {
        if (payload.isBlank()) {
            return null
        }
        // Malformed JSON, a non-object root, a non-string type or unparseable string msgData
        // yields null instead of throwing.
        return runCatching {
            val root = JsonParser.parseString(payload).asJsonObject
            val type = root.get("type")?.asString.orEmpty()
            // runCatching is inline, so this returns from parseCustomMessage itself.
            val msgDataElement = root.get("msgData") ?: return null
            // msgData may arrive as a JSON document encoded in a string
            val normalizedMsgData = if (
                msgDataElement.isJsonPrimitive &&
                msgDataElement.asJsonPrimitive.isString
            ) {
                JsonParser.parseString(msgDataElement.asString)
            } else {
                msgDataElement
            }
            // A missing or blank type rejects the message even when msgData is present.
            if (type.isBlank()) {
                null
            } else {
                ParsedCustomMessage(type = type, msgData = normalizedMsgData)
            }
        }.getOrNull()
    }
}
