package com.dx.show.app.core.util

import com.tencent.imsdk.v2.V2TIMMessage

/**
 * The error an interaction message reports in its custom payload ("errorMessage", "retryable"):
 * a retryable one is shown as nothing, else its text is the message's summary.
 */
object InteractionEvent {
    data class ErrorEvent(val message: String, val retryable: Boolean)

    fun getErrorEvent(message: V2TIMMessage): ErrorEvent? {
        val json = CustomDataParser.parseJsonObject(message.customElem?.data?.decodeToString()) ?: return null
        val text = json.get("errorMessage")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        val retryable = json.get("retryable")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        return ErrorEvent(text, retryable)
    }
}
