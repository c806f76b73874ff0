/*
 * Validates and normalizes the URLs and messages the playable bridge depends on. parseTrustedUrl
 * reduces an https URL to an origin string and a list of decoded path segments. isOriginTrusted,
 * isUrlWithinBase, getOrigin and injectConfig all compare or expose that result, so that single
 * parse decides what counts as the same site. parseRequest turns a call message into a
 * PlayableRequest with a fixed argument count per method. encodeMessage and injectConfig produce
 * JSON text for the page side.
 */
package app.playable

import android.net.Uri
import java.net.URI
import java.net.URISyntaxException
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

internal object PlayableUrls {
    /**
     * The third element is data serialized as a JSON string, not a nested object, e.g.
     * ["m","ok","{\"a\":1}"].
     */
    fun encodeMessage(method: String, status: String, data: JSONObject): String =
        JSONArray()
            .put(method)
            .put(status)
            .put(data.toString())
            .toString()

    /**
     * Throws IllegalArgumentException when baseUrl fails parseTrustedUrl. Every occurrence of the
     * placeholder is replaced.
     */
    fun injectConfig(template: String, baseUrl: String): String {
        val config = JSONObject()
            .put("bridgeName", "PlayableBridge")
            .put("transportName", "ShowPlayableMessages")
            .put("basePathSegments", JSONArray(requireTrustedUrl(baseUrl).pathSegments))
            .toString()
        return template.replace("__PLAYABLE_CONFIG__", config)
    }

    // Decodes runs of %XX escapes as UTF-8; null for a malformed escape or byte sequence.
    private fun percentDecode(value: String): String? {
        val output = StringBuilder()
        var index = 0
        while (index < value.length) {
            if (value[index] != '%') {
                output.append(value[index++])
                continue
            }
            // Each escape takes three characters, so this bounds the bytes the run can yield;
            // "%C3%A9" (length 6) gives room for 2.
            val bytes = ByteArray((value.length - index) / 3)
            var count = 0
            while (index < value.length && value[index] == '%') {
                // A truncated escape at the end, such as "%4", fails here.
                if (index + 2 >= value.length) return null
                val high = value[index + 1].digitToIntOrNull(16) ?: return null
                val low = value[index + 2].digitToIntOrNull(16) ?: return null
                bytes[count++] = ((high shl 4) or low).toByte()
                index += 3
            }
            // A run of consecutive escapes is decoded as one buffer, so "%C3%A9" becomes a single
            // é. A fresh decoder reports malformed input by throwing rather than substituting
            // characters.
            val decoder = Charsets.UTF_8.newDecoder()
            try {
                output.append(decoder.decode(ByteBuffer.wrap(bytes, 0, count)))
            } catch (error: CharacterCodingException) {
                return null
            }
        }
        return output.toString()
    }

    /**
     * Unlike parseTrustedUrl, this also accepts http and ignores the path. It rejects URLs that
     * lack a host or carry user info.
     */
    fun isHttpUrl(value: String): Boolean {
        val uri = Uri.parse(value)
        return (uri.scheme == "https" || uri.scheme == "http") &&
            !uri.host.isNullOrBlank() &&
            uri.userInfo == null
    }

    /**
     * Needs at least two dot-separated parts, each starting with a letter: "a.b1" matches, while
     * "a" and "a..b" don't.
     */
    fun isQualifiedName(value: String): Boolean =
        Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+").matches(value)

    fun isOriginTrusted(origin: Uri, baseUrl: String): Boolean {
        val base = parseTrustedUrl(baseUrl) ?: return false
        val candidate = parseTrustedUrl(origin.toString()) ?: return false
        return candidate.origin == base.origin
    }

    fun isUrlWithinBase(url: String?, baseUrl: String): Boolean {
        url ?: return false
        val trusted = parseTrustedUrl(url) ?: return false
        val base = parseTrustedUrl(baseUrl) ?: return false
        // The base segments must prefix the URL's decoded segments whole, so base /games matches
        // /games/x but not /games2.
        return trusted.origin == base.origin &&
            trusted.pathSegments.take(base.pathSegments.size) == base.pathSegments
    }

    fun parseRequest(message: JSONObject): PlayableRequest? {
        val method = message.opt("method") as? String ?: return null
        // Any unlisted method yields null. downloadApp takes two arguments and the others take
        // one.
        val arity = when (method) {
            "checkAppInstalled",
            "getDeviceInfo",
            "installApp",
            "openAppMarket",
            "openApp" -> 1
            "downloadApp" -> 2
            else -> return null
        }
        val payloadArgs = message.optJSONArray("args") ?: return null
        if (payloadArgs.length() != arity) return null
        val args = buildList<String?>(arity) {
            for (index in 0 until arity) {
                add(
                    when {
                        payloadArgs.isNull(index) -> null
                        else -> payloadArgs.opt(index) as? String ?: return null
                    },
                )
            }
        }
        return PlayableRequest(method, args)
    }

    private fun requireTrustedUrl(value: String): TrustedUrl =
        parseTrustedUrl(value) ?: throw IllegalArgumentException("Invalid playable entry URL")

    fun getOrigin(baseUrl: String): String = requireTrustedUrl(baseUrl).origin

    private fun parseTrustedUrl(value: String): TrustedUrl? {
        // Query and fragment are cut first, so they never affect the origin or the segments.
        val withoutFragment = value.substringBefore('#')
        val withoutQuery = withoutFragment.substringBefore('?')
        val uri = try {
            URI(withoutQuery)
        } catch (error: URISyntaxException) {
            return null
        }
        val authority = uri.rawAuthority ?: return null
        // Only https passes, compared ignoring case, and the authority must be non-empty and hold
        // no user info.
        if (!"https".equals(uri.scheme, ignoreCase = true) || authority.isEmpty() || authority.contains('@')) return null
        val rawPath = uri.rawPath.orEmpty()
        if (rawPath.isNotEmpty() && !rawPath.startsWith('/')) return null
        val rawSegments = rawPath.removePrefix("/")
            .split('/')
            .let { segments -> segments.take(segments.indexOfLast { it.isNotEmpty() } + 1) }
        val segments = rawSegments.map { segment ->
            val decoded = percentDecode(segment) ?: return null
            // Any segment that decodes to a dot segment, or that contains a slash, a backslash or
            // a control character, rejects the whole URL, so encoded forms like %2e%2e or %2F are
            // never compared as plain segments.
            if (decoded == "." || decoded == "..") return null
            if (decoded.any { it == '/' || it == '\\' || it.code <= 31 || it.code == 127 }) return null
            decoded
        }
        val normalized = withoutQuery.toHttpUrlOrNull() ?: return null
        val port = if (normalized.port == 443) "" else ":${normalized.port}"
        // IPv6 hosts come back without brackets, so they are re-wrapped to keep the origin a valid
        // URL.
        val host = if (normalized.host.contains(':')) "[${normalized.host}]" else normalized.host
        return TrustedUrl("https://$host$port", segments)
    }

    /**
     * Origin holds only scheme, host and any non-default port. The path segments are already
     * decoded.
     */
    data class TrustedUrl(val origin: String, val pathSegments: List<String>)
}
