/*
 * Turns a JSON string into ParsedInteractionNotification and returns null rather than throwing for
 * any rejected input. Cheap checks for blankness and braces run before Gson parses the text. The
 * private JsonObject extensions then read each field and map missing, JSON null, blank or
 * non-numeric values to null. type and subType are required and version defaults to 1. An
 * out-of-range value rejects the whole payload.
 */
package com.dx.show.app.core.util

import app.logging.CrashLogger
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object InteractionNotificationParser {
    private val typeRange = 1..4
    private val versionRange = 1..2

    fun parse(payload: String): ParsedInteractionNotification? {
        if (payload.isBlank()) return null
        val normalized = payload.trim()
        // The brace check rejects arrays and bare scalars before Gson is invoked.
        if (!normalized.startsWith("{") || !normalized.endsWith("}")) return null

        return try {
            val element: JsonElement = JsonParser.parseString(normalized)
            if (!element.isJsonObject) return null
            val json = element.asJsonObject
            val type = json.getInt("type") ?: return null
            val subType = json.getInt("subType") ?: return null
            val version = json.getInt("version") ?: 1
            // For example, type 5, version 3 or subType -1 each yields null.
            if (version !in versionRange || type !in typeRange || subType < 0) return null

            ParsedInteractionNotification(
                version = version,
                aggregateId = json.getString("aggregateId"),
                messageId = json.getString("messageId"),
                type = type,
                subType = subType,
                actorUserId = json.getString("actorUserId"),
                contentId = json.getString("contentId"),
                title = json.getString("title"),
                content = json.getString("content"),
                auditReason = json.getString("auditReason"),
                workName = json.getString("workName"),
                coverUrl = json.getString("coverUrl"),
                timestamp = json.getLong("timestamp") ?: 0L,
            )
        } catch (e: Exception) {
            // Gson syntax errors land here, and so does asString on an array or object field; both
            // are logged as warnings and yield null.
            CrashLogger.warn("InteractionNotification", "Invalid interaction notification payload", e)
            null
        }
    }

    private fun JsonObject.getString(key: String): String? = get(key)
        ?.takeUnless { it.isJsonNull }
        ?.asString
        ?.trim()
        ?.takeIf { it.isNotBlank() }

    /**
     * Reading through asString means a quoted "3" is accepted, while 3.5 fails toIntOrNull and is
     * treated as absent.
     */
    private fun JsonObject.getInt(key: String): Int? = get(key)
        ?.takeUnless { it.isJsonNull }
        ?.takeIf { it.isJsonPrimitive }
        ?.asString
        ?.toIntOrNull()

    private fun JsonObject.getLong(key: String): Long? = get(key)
        ?.takeUnless { it.isJsonNull }
        ?.takeIf { it.isJsonPrimitive }
        ?.asString
        ?.toLongOrNull()
}
