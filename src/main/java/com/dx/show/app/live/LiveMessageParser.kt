/*
 * Turns recent live-room message records into LiveIncomingMessage values. Text and custom data
 * come from the record's own fields first, then from elements in its JSON message body. Text
 * becomes a comment; custom data goes through parseSystemPayload to become a LiveEvent. Payloads
 * may be plain or Base64-encoded JSON. Timestamps may be seconds, milliseconds or date strings,
 * and all become epoch seconds.
 */
package com.dx.show.app.live

import android.util.Base64
import app.logging.GsonUtils
import com.dx.show.app.data.model.entities.LiveRecentMessageVO
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Locale

object LiveMessageParser {
    /**
     * parseTimestamp tries these in order, and the first pattern that parses wins.
     */
    val dateFormats = listOf(
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ss"
    )

    /**
     * Returns null when the record has neither comment text nor a recognized system event. Comment
     * text wins when both are present, and the message body is read only for blank record fields.
     */
    fun buildMessage(groupId: String, source: LiveRecentMessageVO): LiveIncomingMessage? {
        val msgBody = parseJsonArray(source.msgBody)
        val timestamp = parseTimestamp(source.msgTime)
        val commentText = source.messageText.ifBlank {
            extractTextMessage(msgBody)
        }
        val customPayload = source.cloudCustomData.ifBlank {
            extractCustomPayload(msgBody)
        }

        val payload = when {
            commentText.isNotBlank() -> LiveMessagePayload.Comment(commentText)
            customPayload.isNotBlank() -> parseSystemPayload(customPayload)?.let { LiveMessagePayload.System(it) }
            else -> null
        } ?: return null

        // The id joins sender, sequence, random and the timestamp in seconds. The nickname falls
        // back to the sender account when blank.
        return LiveIncomingMessage(
            messageId = buildMessageKey(source.fromAccount, source.msgSeq, source.msgRandom, timestamp),
            groupId = groupId,
            sender = LiveMessageSender(
                userId = source.fromAccount,
                nickname = source.senderNickname.ifBlank { source.fromAccount },
                avatar = source.senderAvatar
            ),
            payload = payload,
            timestamp = timestamp,
            sequence = source.msgSeq,
            random = source.msgRandom
        )
    }

    /**
     * Accepts only version 1, type 5 payloads. A missing or non-numeric field reads as 0, so it
     * rejects the payload. Unknown sub types also give null.
     */
    fun parseSystemPayload(raw: String): LiveEvent? {
        val json = parseJsonObject(raw) ?: return null
        if (json.intOrZero("version") != 1 || json.intOrZero("type") != 5) {
            return null
        }

        // Only sub types 7 and 8 read this nested object. When it is absent or not an object, an
        // empty one is used, so those events get empty strings and zeros.
        val contentObject = json.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val subType = json.intOrZero("subType")
        val contentId = json.stringOrEmpty("contentId")
        val actorUserId = json.stringOrEmpty("actorUserId")
        val content = json.stringOrEmpty("content")
        // Sub types 4 to 6 need both the content id and the acting user
        if (subType in 4..6 && (contentId.isBlank() || actorUserId.isBlank())) {
            return null
        }
        return when (subType) {
            3 -> LiveEvent.Ended
            4 -> LiveEvent.UserMuted(contentId, actorUserId, content)
            5 -> LiveEvent.UserUnmuted(contentId, actorUserId, content)
            // For kicks, the top-level contentId becomes the room id and actorUserId becomes the
            // target user.
            6 -> LiveEvent.UserKicked(
                roomId = contentId,
                targetUserId = actorUserId,
                reason = content
            )

            // The notice text is the nested content field, or the message field when content is
            // blank.
            7 -> LiveEvent.Notice(
                contentObject.stringOrEmpty("content").ifBlank { contentObject.stringOrEmpty("message") }
            )
            // Every field comes from the nested object. A stats version of 0 falls back to
            // timestamp times 1000, e.g. timestamp 5 gives 5000.
            8 -> LiveEvent.UserEntered(
                userId = contentObject.stringOrEmpty("userId"),
                nickname = contentObject.stringOrEmpty("nickname"),
                avatar = contentObject.stringOrEmpty("avatar"),
                onlineCount = contentObject.longOrZero("onlineCount"),
                roomOnlineCount = contentObject.longOrZero("roomOnlineCount"),
                outsideOnlineCount = contentObject.longOrZero("outsideOnlineCount"),
                // Prefer the stats version; otherwise the event time in milliseconds
                statsVersion = contentObject.longOrZero("statsVersion").takeIf { it > 0L }
                    ?: (json.longOrZero("timestamp") * 1000L)
            )

            else -> null
        }
    }

    private fun extractTextMessage(msgBody: JsonArray?): String {
        return findObjectByType(msgBody, "TIMTextElem")
            ?.getAsJsonObject("MsgContent")
            ?.stringOrEmpty("Text")
            .orEmpty()
    }

    private fun extractCustomPayload(msgBody: JsonArray?): String {
        return findObjectByType(msgBody, "TIMCustomElem")
            ?.getAsJsonObject("MsgContent")
            ?.stringOrEmpty("Data")
            .orEmpty()
    }

    /**
     * Picks the first object element whose MsgType equals type and skips non-object elements.
     */
    private fun findObjectByType(msgBody: JsonArray?, type: String): JsonObject? {
        return msgBody?.firstOrNull { element ->
            element.isJsonObject && element.asJsonObject.stringOrEmpty("MsgType") == type
        }?.asJsonObject
    }

    private fun parseJsonArray(raw: String): JsonArray? {
        if (raw.isBlank()) {
            return null
        }
        val parsed = runCatching { JsonParser.parseString(raw) }.getOrNull() ?: return null
        return when {
            parsed.isJsonArray -> parsed.asJsonArray
            // A body sent as a JSON string is unwrapped and parsed again as an array. Any other
            // shape gives null.
            parsed.isJsonPrimitive && parsed.asJsonPrimitive.isString -> {
                runCatching { JsonParser.parseString(parsed.asString).asJsonArray }.getOrNull()
            }

            else -> null
        }
    }

    /**
     * Parses the raw text as JSON first. If that gives null or fails, it Base64-decodes the text
     * and parses the result.
     */
    private fun parseJsonObject(raw: String): JsonObject? {
        return runCatching {
            GsonUtils.getSharedGson().fromJson(raw, JsonObject::class.java)
        }.getOrNull() ?: runCatching {
            GsonUtils.getSharedGson().fromJson(String(Base64.decode(raw, Base64.DEFAULT)), JsonObject::class.java)
        }.getOrNull()
    }

    private fun parseTimestamp(raw: String): Long {
        val numeric = raw.toLongOrNull()
        // Values of 1_000_000_000_000 and up count as milliseconds: 1234567890123 becomes
        // 1234567890, while 1234567890 is kept.
        if (numeric != null) {
            // Millisecond values are converted to seconds
            return if (numeric >= 1_000_000_000_000L) numeric / 1000L else numeric
        }
        for (pattern in dateFormats) {
            // Each attempt uses a fresh non-lenient US-locale formatter. A failed parse throws, is
            // caught, and moves on to the next pattern.
            val parsed = runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                }.parse(raw)
            }.getOrNull()
            if (parsed != null) {
                return parsed.time / 1000L
            }
        }
        // 0 means the text matched no numeric or date form.
        return 0L
    }

    fun buildMessageKey(sender: String, sequence: Long, random: Long, timestamp: Long): String {
        return "$sender:$sequence:$random:$timestamp"
    }

    /**
     * Missing, JSON null and non-numeric members all read as 0.
     */
    private fun JsonObject.intOrZero(name: String): Int {
        return get(name)
            ?.takeUnless { it.isJsonNull }
            ?.let { element -> runCatching { element.asInt }.getOrNull() }
            ?: 0
    }

    private fun JsonObject.longOrZero(name: String): Long {
        return get(name)
            ?.takeUnless { it.isJsonNull }
            ?.let { element -> runCatching { element.asLong }.getOrNull() }
            ?: 0L
    }

    /**
     * A member that is an object or array cannot be read as a string, so it becomes empty.
     */
    private fun JsonObject.stringOrEmpty(name: String): String {
        return get(name)
            ?.takeUnless { it.isJsonNull }
            ?.let { element -> runCatching { element.asString }.getOrNull() }
            ?: ""
    }
}
