/*
 * Builds an AppFeatureSwitchConfig for one channel from a JSON string of per-channel feature
 * switches, using the current channel unless another is passed. The root must be a JSON object
 * keyed by channel id, and each channel's object holds one entry per feature, which
 * isFeatureEnabled reads. Missing or blank input, no channel, a wrongly shaped tree or a Gson
 * parse failure all give the default AppFeatureSwitchConfig(), and only the parse failure is
 * logged.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.dx.show.app.core.util.MessageChannel
import app.logging.CrashLogger as AppLog
import app.logging.GsonUtils as GsonProvider

object AppFeatureSwitchConfigParser {

    fun parseFeatureSwitches(
        rawValue: String?,
        channel: MessageChannel? = MessageChannel.current()
    ): AppFeatureSwitchConfig {
        // Both early exits happen before any parsing, so neither is logged.
        if (rawValue.isNullOrBlank() || channel == null) return AppFeatureSwitchConfig()
        return try {
            val root = GsonProvider.getSharedGson().fromJson(rawValue, JsonElement::class.java)
            if (root == null || !root.isJsonObject) return AppFeatureSwitchConfig()
            // The key is the channel id as text, so channel id 3 reads the member named "3".
            val features = root.asJsonObject.get(channel.id().toString())
            if (features == null || !features.isJsonObject) return AppFeatureSwitchConfig()
            val obj = features.asJsonObject
            AppFeatureSwitchConfig(
                ai = isFeatureEnabled(obj, "ai"),
                life = isFeatureEnabled(obj, "life"),
                shortDrama = isFeatureEnabled(obj, "shortDrama"),
                map = isFeatureEnabled(obj, "map"),
                group = isFeatureEnabled(obj, "group"),
                calling = isFeatureEnabled(obj, "calling"),
                videoCalling = isFeatureEnabled(obj, "videoCalling")
            )
        } catch (e: JsonParseException) {
            AppLog.warn("AppFeatureSwitchConfig", "parse channel feature switches failed: channel=${channel.id()}", e)
            AppFeatureSwitchConfig()
        }
    }

    /**
     * Only a JSON number whose text is exactly "1" counts as on: 1 gives true, while the string
     * "1", 1.0 (text "1.0"), true or a missing key give false.
     */
    private fun isFeatureEnabled(obj: JsonObject, key: String): Boolean {
        val value = obj.get(key) ?: return false
        return value.isJsonPrimitive &&
            value.asJsonPrimitive.isNumber &&
            value.asString == "1"
    }
}
