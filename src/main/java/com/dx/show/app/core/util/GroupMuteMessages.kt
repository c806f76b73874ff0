/*
 * Encodes and decodes the custom message of type group_mute_notification, whose data holds who
 * switched the group-wide mute and whether it is now on. Encoding passes a two-field JsonObject to
 * CustomMessageParser. Parsing goes back through CustomMessageParser and returns null, never
 * throwing, when the envelope, the type or either field is missing or has the wrong JSON kind.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonObject

/**
 * Builds and parses group mute custom notifications.
 */
object GroupMuteMessages {
    data class Notification(
        val operatorName: String,
        val muted: Boolean,
    ) {
        /**
         * The operator name is followed by one of two fixed phrases, chosen by muted.
         */
        val description: String
            get() = "$operatorName${if (muted) "开启" else "关闭"}了全体禁言"
    }

    fun encodeMuteNotification(
        operatorName: String,
        muted: Boolean,
    ): ByteArray =
        CustomMessageParser.buildMessageBytes(
            type = "group_mute_notification",
            msgData = JsonObject().apply {
                addProperty("operatorName", operatorName)
                addProperty("muted", muted)
            },
        )

    fun parseMuteNotification(payload: String): Notification? {
        val envelope = CustomMessageParser.parseCustomMessage(payload) ?: return null
        if (envelope.type != "group_mute_notification") return null
        val data = envelope.msgData
        if (!data.isJsonObject) return null

        // A missing, non-string or blank operatorName rejects the whole message, so a parsed
        // Notification never has an empty name.
        val operatorName =
            data.asJsonObject.get("operatorName")
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
                ?.takeIf { it.isNotBlank() }
                ?: return null
        // Only a JSON boolean is accepted; a string such as "true" makes the result null.
        val muted =
            data.asJsonObject.get("muted")
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
                ?.asBoolean
                ?: return null
        return Notification(operatorName = operatorName, muted = muted)
    }
}
