/*
 * Recognises burn-after-reading cards in one-to-one custom IM messages by parsing JSON from the
 * message's cloud custom data into a BurnAfterReading model. isBurnCardMessage is just a non-null
 * check on that parse. The object also holds the local-data markers for burn reads and the rule
 * for whether a read is shown.
 */
package com.dx.show.app.core.util

import app.logging.CrashLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.imsdk.v2.V2TIMMessage
import app.model.MessageContent.BurnAfterReading

object BurnCardParser {
    const val BURN_CARD_TYPE = 6
    const val LOCAL_TYPE_BURN_READ = "show_burn_read"
    const val LOCAL_TYPE_BURN_READ_PENDING = "show_burn_read_pending"

    fun isBurnCardMessage(message: V2TIMMessage): Boolean =
        parseBurnCardMessage(message) != null

    fun parseBurnCardMessage(message: V2TIMMessage): BurnAfterReading? {
        // Group messages never count as burn cards, so only messages with a null or blank group ID
        // go on.
        if (!message.groupID.isNullOrBlank()) return null
        if (message.elemType != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) return null
        val cloudData = message.cloudCustomData ?: ""
        return parseBurnCardMetadata(cloudData)
    }

    fun parseBurnCardMetadata(metadata: String): BurnAfterReading? {
        if (metadata.isBlank()) return null
        return try {
            val root = JsonParser.parseString(metadata)
            if (!root.isJsonObject) return null
            val json = root.asJsonObject
            // getStringField returns a JSON string or a JSON number as text, so both "6" and 6
            // match, while 6.0 does not.
            if (getStringField(json, "type")?.toIntOrNull() != BURN_CARD_TYPE) return null

            // 1 means text and 2 means image; any other value, or a missing field, rejects the
            // whole card.
            val isImage = when (getStringField(json, "burnContentType")?.toIntOrNull()) {
                1 -> false
                2 -> true
                else -> return null
            }
            val messageId = getStringField(json, "messageId")
                ?.takeIf { it.isNotBlank() }
                ?: return null

            // viewed is true only when burnViewed reads as 1, so a missing or different value
            // means not viewed.
            BurnAfterReading(
                isImage = isImage,
                messageId = messageId,
                viewed = getStringField(json, "burnViewed")?.toIntOrNull() == 1,
            )
        } catch (e: Exception) {
            // Logs only the exception class and not the metadata, then treats the message as not a
            // burn card.
            CrashLogger.warn("BurnAfterReading", "Invalid card metadata: ${e.javaClass.simpleName}")
            null
        }
    }

    fun isBurnReadType(localData: String?): Boolean =
        localData == LOCAL_TYPE_BURN_READ || localData == LOCAL_TYPE_BURN_READ_PENDING

    /**
     * A read is shown only when it succeeded and has no risk content; the sender always sees it,
     * and others see it only until it is viewed.
     */
    fun isVisibleBurnRead(
        isSelf: Boolean,
        viewed: Boolean,
        successful: Boolean,
        hasRiskContent: Boolean,
    ): Boolean = successful && !hasRiskContent && (isSelf || !viewed)

    /**
     * Returns null for missing keys and for objects, arrays or JSON null.
     */
    private fun getStringField(json: JsonObject, name: String): String? {
        val element = json.get(name) ?: return null
        return if (element.isJsonPrimitive) element.asString else null
    }
}
