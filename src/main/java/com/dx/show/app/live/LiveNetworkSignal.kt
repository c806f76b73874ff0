/*
 * Encodes and decodes the anchor's network-quality flag, carried as a small JSON payload in video
 * side data. toJson writes kind, version, poor and sentAtMs. parse accepts only type 5 payloads of
 * up to 4096 bytes that mention the kind. It then checks each field's value and JSON type,
 * returning null on any mismatch or parse error.
 */
package com.dx.show.app.live

import app.logging.CrashLogger
import com.google.gson.JsonObject
import com.google.gson.JsonParser

data class LiveNetworkSignal(
    val poor: Boolean,
    val sentAtMs: Long
) {
    fun toJson(): String = JsonObject().apply {
        addProperty("kind", KIND)
        addProperty("version", VERSION)
        addProperty("poor", poor)
        addProperty("sentAtMs", sentAtMs)
    }.toString()

    companion object {
        private const val KIND = "show.live.network"
        private const val VERSION = 1

        fun isLiveNetworkSignal(type: Int, bytes: ByteArray): Boolean {
            // A cheap prefilter before any JSON parsing: type 5, at most 4096 bytes, then a
            // substring search for the kind.
            if (type != 5 || bytes.size > 4096) return false
            return String(bytes, Charsets.UTF_8).contains(KIND)
        }

        fun parse(type: Int, bytes: ByteArray): LiveNetworkSignal? {
            if (!isLiveNetworkSignal(type, bytes)) return null
            val json = String(bytes, Charsets.UTF_8)
            if (!json.contains(KIND)) return null
            return try {
                val root = JsonParser.parseString(json)
                if (!root.isJsonObject) return null
                val objectValue = root.asJsonObject
                // A kind or version mismatch rejects the payload, so a signal with version 2
                // parses to null.
                if (objectValue.get("kind")?.asString != KIND) return null
                if (objectValue.get("version")?.asInt != VERSION) return null
                // The type checks bypass Gson's lenient conversion: for example, the string "true"
                // or a number for poor yields null.
                val poorValue = objectValue.get("poor")?.takeIf {
                    it.isJsonPrimitive && it.asJsonPrimitive.isBoolean
                } ?: return null
                val sentAtMsValue = objectValue.get("sentAtMs")?.takeIf {
                    it.isJsonPrimitive && it.asJsonPrimitive.isNumber
                } ?: return null
                LiveNetworkSignal(
                    poor = poorValue.asBoolean,
                    sentAtMs = sentAtMsValue.asLong
                )
            } catch (error: Exception) {
                // Malformed JSON or a non-numeric version ends up here; only the byte size is
                // logged.
                CrashLogger.warn(
                    "LiveNetworkSignal",
                    "Invalid live network SEI: size=${bytes.size}",
                    error
                )
                null
            }
        }
    }
}
