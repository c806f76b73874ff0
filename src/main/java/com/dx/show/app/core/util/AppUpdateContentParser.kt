/*
 * Looks up update text for one channel and one version in JSON nested as channel value, then
 * version, then a content field. Blank input, a null channel or any missing level gives an empty
 * string rather than null, and a JsonParseException is logged and also gives an empty string.
 */
package com.dx.show.app.core.util

import com.dx.show.app.core.util.MessageChannel
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import app.logging.CrashLogger
import app.logging.GsonUtils

object AppUpdateContentParser {

    @Keep
    data class UpdatePayload(
        val content: String? = null
    )

    fun parseContent(
        rawValue: String?,
        version: String,
        channel: MessageChannel? = MessageChannel.defaultChannel()
    ): String {
        val trimmedValue = rawValue?.trim().orEmpty()
        if (trimmedValue.isEmpty() || channel == null) {
            return ""
        }

        return try {
            val rootElement = GsonUtils.sharedGson.fromJson(trimmedValue, JsonObject::class.java) ?: return ""
            // When the channel key is absent, get returns null, and Gson's fromJson on a null
            // element returns null, so the method returns an empty string.
            val channelRoot = GsonUtils.sharedGson
                .fromJson(rootElement.get(channel.value.toString()), JsonObject::class.java)
                ?: return ""
            // A missing version key follows the same null path, ending as an empty string after
            // orEmpty.
            GsonUtils.sharedGson.fromJson(channelRoot.get(version), UpdatePayload::class.java)
                ?.content
                .orEmpty()
                .trim()
        } catch (e: JsonParseException) {
            CrashLogger.warnException(
                "AppUpdateContent",
                "parse update content failed: channel=${channel.value}, version=$version",
                e
            )
            ""
        }
    }
}
