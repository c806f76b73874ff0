/*
 * Builds and reads the custom-message payload for locally shown tips, and classifies tip texts by
 * exact match against fixed text sets. buildPayload puts businessID, type, content and the
 * optional source id and timestamp into a JSON object, then hands it to CustomMessageParser under
 * type local_notification. parsePayload reverses this. It accepts that wrapped form, or, when
 * CustomMessageParser recognises nothing, it reads the whole string as a bare JSON object. Both
 * forms must carry the dx_local_notification businessID and non-blank content to be accepted.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 本地友好提示的构建与解析。
 *
 * 新版负载以 extension=local_notification 封装；同时兼容未封装的旧版
 * businessID=dx_local_notification 负载。
 */
object LocalNotificationParser {
    /**
     * Returns the object itself, so calls through instance and direct calls reach the same sets
     * and methods.
     */
    val instance: LocalNotificationParser
        get() = this


    /** 私信限制提示文案。 */
    private val chatRestrictionMessages = setOf(
        "双方互相关注后才能继续聊天，你已发送过一条消息。",
        "消息已发出，但被对方拒收。请先添加对方为好友后再继续聊天。",
        "You can continue chatting after you follow each other. You have already sent one message.",
        "يمكنكما متابعة الدردشة بعد متابعة كل منكما للآخر. لقد أرسلت رسالة واحدة بالفعل.",
        "お互いにフォローするとチャットを続けられます。すでに1件のメッセージを送信しています。",
        "雙方互相關注後才能繼續聊天，你已發送過一條訊息。",
        "雙方互相關注後才能繼續聊天，你已傳送過一則訊息。",
    )

    /**
     * Refers to the same set as chatRestrictionMessages, so isRestrictionText and
     * isChatRestrictionText always give the same answer.
     */
    val restrictionMessages = chatRestrictionMessages

    /** 本地友好提示内容是否属于私信限制提示。 */
    fun isChatRestrictionText(content: String): Boolean {
        // Matching is exact and case-sensitive; extra surrounding whitespace or different
        // punctuation makes it false.
        return chatRestrictionMessages.contains(content)
    }

    /** 本地友好提示内容是否属于私信限制提示。 */
    fun isRestrictionText(content: String): Boolean {
        return restrictionMessages.contains(content)
    }

    val teenModeMessages = setOf(
        "青少年模式下暂不支持该功能",
        "青少年模式下暫不支持該功能",
        "This feature is not supported in Teen Mode",
        "هذه الميزة غير مدعومة في وضع المراهقين",
        "青少年モードではこの機能は利用できません",
    )

    /** 本地友好提示内容是否属于青少年模式限制提示。 */
    fun isTeenModeText(content: String): Boolean {
        return teenModeMessages.contains(content)
    }

    fun buildPayload(
        content: String,
        type: String,
        sourceMessageId: String?,
        displayTimestamp: Long?,
    ): ByteArray {
        val normalizedContent = content
        val data = JsonObject().apply {
            addProperty("businessID", "dx_local_notification")
            addProperty("type", type)
            addProperty("content", normalizedContent)
            // Blank ids and timestamps of 0 or below are left out, so parsePayload later reads
            // them back as an empty string and null.
            sourceMessageId?.takeIf { it.isNotBlank() }?.let {
                addProperty("sourceMessageId", it)
            }
            displayTimestamp?.takeIf { it > 0L }?.let {
                addProperty("displayTimestamp", it)
            }
        }
        return CustomMessageParser.buildMessageBytes(
            type = "local_notification",
            msgData = data,
        )
    }

    /**
     * 从自定义消息中解析本地提示内容。
     *
     * @param payload 自定义消息负载字符串。
     */
    fun parsePayload(payload: String): ParsedNotificationMessage? {
        if (payload.isBlank()) return null
        // Any exception while reading is caught and becomes null, for example a JSON root that is
        // not an object or a field that is not a primitive.
        return runCatching {
            val kotlinxElement = CustomMessageParser.parseCustomMessage(payload)
            // A null result from CustomMessageParser marks a legacy payload; a recognised message
            // of any other type falls to the else branch and yields null.
            val isLegacyPayload = kotlinxElement == null
            val root = when {
                kotlinxElement?.type == "local_notification" ->
                    kotlinxElement.msgData.asJsonObject
                isLegacyPayload ->
                    JsonParser.parseString(payload).asJsonObject
                else -> return null
            }
            if (root.get("businessID")?.asString != "dx_local_notification") return null
            val content = root.get("content")?.asString?.takeIf { it.isNotBlank() } ?: return null
            // Missing or blank type becomes system_tip and a missing sourceMessageId becomes
            // empty. displayTimestamp is kept only when it is a JSON number, so a string "123"
            // gives null.
            ParsedNotificationMessage(
                content = content,
                type = root.get("type")?.asString.orEmpty().ifBlank { "system_tip" },
                sourceMessageId = root.get("sourceMessageId")?.asString.orEmpty(),
                displayTimestamp = root.get("displayTimestamp")
                    ?.let { element -> element.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong },
                isLegacyPayload = isLegacyPayload,
            )
        }.getOrNull()
    }

    data class ParsedNotificationMessage(
        val content: String,
        val type: String,
        val sourceMessageId: String,
        val displayTimestamp: Long?,
        val isLegacyPayload: Boolean,
    ) {
        val isStrangerChat: Boolean
            get() = type == "stranger_chat" || type == "stranger_chat_reset"

        /**
         * A cloud risk tip also needs a non-blank sourceMessageId; with an empty one this is false
         * even when type matches.
         */
        val isCloudRiskTip: Boolean
            get() = type == "cloud_risk_tip" && sourceMessageId.isNotBlank()
    }
}
