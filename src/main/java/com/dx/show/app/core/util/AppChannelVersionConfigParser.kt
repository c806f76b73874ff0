/*
 * Reads one channel's version settings out of a JSON object keyed by channel value and builds an
 * AppChannelVersionConfig from them. parseChannelConfig trims the input and parses the root object
 * with the shared Gson instance. It then takes the entry named by the channel's value, binds it to
 * ChannelPayload and runs each version through VersionComparer.normalizeVersion. Empty input, a
 * null channel or a missing entry returns null quietly, while a version that normalizes to null is
 * logged through logInvalidField before returning null.
 */
package com.dx.show.app.core.util

import com.dx.show.app.core.util.MessageChannel
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import app.logging.CrashLogger
import app.logging.GsonUtils
import com.dx.show.app.core.util.VersionComparer

object AppChannelVersionConfigParser {

    @Keep
    data class ChannelPayload(
        val latestVersion: String? = null,
        val reviewVersions: List<String>? = null
    )

    /**
     * Returns null typed as the config, so a caller can log and bail out in one expression such as
     * `?: return logInvalidField(channel, "latestVersion")`.
     */
    fun logInvalidField(channel: MessageChannel, field: String): AppChannelVersionConfig? {
        CrashLogger.warn(
            "AppChannelVersionConfig",
            "invalid channel version config: channel=${channel.value}, field=$field"
        )
        return null
    }

    fun parseChannelConfig(
        rawValue: String?,
        channel: MessageChannel? = MessageChannel.defaultChannel()
    ): AppChannelVersionConfig? {
        val trimmedValue = rawValue?.trim().orEmpty()
        if (trimmedValue.isEmpty() || channel == null) {
            return null
        }

        return try {
            val rootElement = GsonUtils.sharedGson.fromJson(trimmedValue, JsonObject::class.java) ?: return null
            val channelElement = rootElement.get(channel.value.toString()) ?: return null
            val payload = GsonUtils.sharedGson.fromJson(channelElement, ChannelPayload::class.java) ?: return null
            val latestVersion = VersionComparer.normalizeVersion(payload.latestVersion)
                ?: return logInvalidField(channel, "latestVersion")
            // Any missing or unparsable review version invalidates the whole config.
            val reviewVersions = payload.reviewVersions
                ?.map { reviewVersion ->
                    VersionComparer.normalizeVersion(reviewVersion)
                        ?: return logInvalidField(channel, "reviewVersions")
                }
                ?.distinct()
                ?: return logInvalidField(channel, "reviewVersions")
            // Review versions are deduplicated after normalizing, so two spellings that normalize
            // alike count once; an explicit empty list is accepted as empty, but an absent key is
            // logged and yields null.
            AppChannelVersionConfig(
                latestVersion = latestVersion,
                reviewVersions = reviewVersions
            )
        } catch (e: JsonParseException) {
            CrashLogger.warnException(
                "AppChannelVersionConfig",
                "parse channel version config failed: channel=${channel.value}",
                e
            )
            null
        }
    }
}
