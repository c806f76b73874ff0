/*
 * Converts share deep-link requests between several forms: intent extras, custom-scheme URIs,
 * share payload JSON, AppShareContent, and http(s) landing-page URLs. Incoming URIs follow one of
 * two formats. The versioned "open" format carries type, id and episode as query parameters. The
 * legacy format takes its type from the path and its data from a JSON payload. Every path runs ids
 * through normalizeId and keeps an episode only for ShortDrama with a positive value. The entry
 * source travels only through intent extras; requests built from URIs or payloads get the default.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import app.model.EntrySource
import app.model.ShareContentType
import com.dx.show.app.model.AppShareContent
import com.dx.show.app.model.ShareContentMapper

object ShareDeepLinks {
    private const val SHARE_VERSION = "1"
    private const val PARAM_SHARE_VERSION = "share_version"
    private const val PARAM_SHARE_TYPE = "share_type"
    private const val PARAM_CONTENT_ID = "content_id"
    private const val PARAM_EPISODE_NO = "episode_no"
    private const val EXTRA_SHARE_TYPE = "extra_share_type"
    private const val EXTRA_SHARE_CONTENT_ID = "extra_share_content_id"
    private const val EXTRA_SHARE_EPISODE_NO = "extra_share_episode_no"
    private const val EXTRA_ENTRY_SOURCE = "extra_content_detail_entry_source"
    private val shareQueryKeys = setOf(
        PARAM_SHARE_VERSION,
        PARAM_SHARE_TYPE,
        PARAM_CONTENT_ID,
        PARAM_EPISODE_NO,
        "app_deep_link",
    )

    /**
     * Extras are checked first. The intent's data URI is parsed only when the extras are missing
     * or fail validation.
     */
    fun parseIntent(intent: Intent?): AppShareDeepLinkRequest? = readRequestExtras(intent) ?: parseUri(intent?.data)

    fun parseUri(uri: Uri?): AppShareDeepLinkRequest? {
        // Only URIs with this scheme and the "share" authority are accepted. A last path segment
        // of "open" selects the versioned format, and any other segment goes to the legacy parser.
        if (uri == null || uri.scheme != "com.dx.show" || uri.authority != "share") return null
        return if (uri.lastPathSegment == "open") {
            parseShareUri(uri)
        } else {
            parseLegacyUri(uri)
        }
    }

    fun fromPayload(type: ShareContentType, payloadJson: String): AppShareDeepLinkRequest? {
        // ShortDrama payloads are fully parsed to get the current episode. If that parse yields no
        // id, extractId is used instead, which other types always use.
        val shortDrama = if (type == ShareContentType.ShortDrama) ShareContentMapper.parseShortDrama(payloadJson) else null
        val id = normalizeId(shortDrama?.id ?: ShareContentMapper.extractId(payloadJson)) ?: return null
        val episodeNo = shortDrama?.currentEpisode?.takeIf { it > 0 }
        return AppShareDeepLinkRequest(type = type, contentId = id, episodeNo = episodeNo)
    }

    fun fromShareContent(content: AppShareContent): AppShareDeepLinkRequest? {
        val normalizedId = normalizeId(content.targetId) ?: return null
        // An episode is dropped unless the type is ShortDrama and the value is positive.
        val episodeNo = content.episodeNo
            ?.takeIf { content.type == ShareContentType.ShortDrama && it > 0 }
        return AppShareDeepLinkRequest(
            type = content.type,
            contentId = normalizedId,
            episodeNo = episodeNo,
        )
    }

    fun buildLandingUrl(
        landingPageUrl: String?,
        request: AppShareDeepLinkRequest,
    ): String? {
        // A null or blank landing URL returns null.
        val raw = landingPageUrl?.trim().orEmpty().ifEmpty { return null }
        val landingUri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null
        val host = landingUri.host
        val scheme = landingUri.scheme
        if (host.isNullOrBlank() || (!scheme.equals("https", true) && !scheme.equals("http", true))) {
            return null
        }
        val builder = landingUri.buildUpon().clearQuery()
        landingUri.queryParameterNames
            .filterNot { it in shareQueryKeys }
            .forEach { key ->
                landingUri.getQueryParameters(key).forEach { value ->
                    builder.appendQueryParameter(key, value)
                }
            }
        appendShareParams(builder, request)
        return builder.build().toString()
    }

    /**
     * The episode extra is written only when it is non-null. readRequestExtras treats an absent
     * extra as having no episode.
     */
    fun putRequestExtras(intent: Intent, request: AppShareDeepLinkRequest): Intent =
        intent.apply {
            putExtra(EXTRA_SHARE_TYPE, request.type.value)
            putExtra(EXTRA_SHARE_CONTENT_ID, request.contentId)
            request.episodeNo?.let { putExtra(EXTRA_SHARE_EPISODE_NO, it) }
            putExtra(EXTRA_ENTRY_SOURCE, request.entrySource.name)
        }

    /**
     * Examples: " 0042 " gives "42", while "0", "-5", "abc" or a value beyond Long range gives
     * null.
     */
    fun normalizeId(value: String?): String? = value
        ?.trim()
        ?.toLongOrNull()
        ?.takeIf { it > 0L }
        ?.toString()

    private fun parseShareUri(uri: Uri): AppShareDeepLinkRequest? {
        // The version must equal "1" exactly; a missing or different version rejects the link.
        if (uri.getQueryParameter(PARAM_SHARE_VERSION) != SHARE_VERSION) return null
        val type = ShareContentType.fromTypeParam(uri.getQueryParameter(PARAM_SHARE_TYPE)) ?: return null
        val id = normalizeId(uri.getQueryParameter(PARAM_CONTENT_ID)) ?: return null
        val rawEpisode = uri.getQueryParameter(PARAM_EPISODE_NO)
        val episode = rawEpisode?.toIntOrNull()?.takeIf { it > 0 }
        // An episode that is present but non-numeric or not positive rejects the whole link
        // instead of being dropped. Null or blank values pass with no episode.
        if (!rawEpisode.isNullOrBlank() && episode == null) return null
        return if (type == ShareContentType.ShortDrama) {
            AppShareDeepLinkRequest(type, id, episode)
        } else {
            // A non-ShortDrama link that carries a valid episode is rejected by returning from the
            // function.
            episode?.let { return null }
            AppShareDeepLinkRequest(type, id, null)
        }
    }

    private fun parseLegacyUri(uri: Uri): AppShareDeepLinkRequest? {
        val type = ShareContentType.fromPathSegment(uri.lastPathSegment) ?: return null
        val urlType = ShareContentType.fromTypeParam(uri.getQueryParameter("type"))
        // An optional "type" query parameter must agree with the type taken from the path.
        if (urlType != null && urlType != type) return null
        val payloadJson = uri.getQueryParameter("payload").orEmpty()
        if (!ShareContentMapper.isValidPayload(payloadJson)) return null
        return fromPayload(type, payloadJson)
    }

    private fun appendShareParams(
        builder: Uri.Builder,
        request: AppShareDeepLinkRequest,
    ): Uri.Builder {
        builder.appendQueryParameter(PARAM_SHARE_VERSION, SHARE_VERSION)
        builder.appendQueryParameter(PARAM_SHARE_TYPE, request.type.value)
        builder.appendQueryParameter(PARAM_CONTENT_ID, request.contentId)
        // Applies the same ShortDrama-and-positive filter as fromShareContent, so the built URL
        // parses back through parseShareUri.
        request.episodeNo
            ?.takeIf { request.type == ShareContentType.ShortDrama && it > 0 }
            ?.let { builder.appendQueryParameter(PARAM_EPISODE_NO, it.toString()) }
        return builder
    }

    private fun readRequestExtras(intent: Intent?): AppShareDeepLinkRequest? {
        if (intent == null) return null
        val type = ShareContentType.fromTypeParam(intent.getStringExtra(EXTRA_SHARE_TYPE)) ?: return null
        val id = normalizeId(intent.getStringExtra(EXTRA_SHARE_CONTENT_ID)) ?: return null
        // getIntExtra's default 0 is filtered out, so an extra stored with a different type also
        // yields no episode.
        val episode = when {
            !intent.hasExtra(EXTRA_SHARE_EPISODE_NO) -> null
            type == ShareContentType.ShortDrama ->
                intent.getIntExtra(EXTRA_SHARE_EPISODE_NO, 0).takeIf { it > 0 }
            else -> null
        }
        val entrySource = EntrySource.fromValue(intent.getStringExtra(EXTRA_ENTRY_SOURCE))
        return AppShareDeepLinkRequest(type, id, episode, entrySource)
    }
}
