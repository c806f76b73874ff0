/*
 * Joins the string items of a JSON object's "chunks" array into one message, and returns null for
 * blank input, bad JSON, a missing array or blank text.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonParser

/** Parses chatbot JSON messages whose text is split into chunks. */
object ChatbotMessageParser {
    fun parse(payload: String): ParsedChatbotMessage? {
        if (payload.isBlank()) return null
        return runCatching {
            val root = JsonParser.parseString(payload).asJsonObject
            val chunks = root.getAsJsonArray("chunks") ?: return null
            val text = chunks
                .mapNotNull { element ->
                    if (element.isJsonPrimitive) element.asString else null
                }
                .joinToString(separator = "")
                .takeIf { it.isNotBlank() }
            text?.let { ParsedChatbotMessage(content = it) }
        }.getOrNull()
    }

    data class ParsedChatbotMessage(val content: String)
}
