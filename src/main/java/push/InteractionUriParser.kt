/*
 * Turns an interaction-message deep link into an app share request. It accepts only one exact
 * combination of scheme, authority, last path segment and version, then maps a numeric subType to
 * short-video or social detail. Every rejection returns null rather than throwing.
 */
package push

import android.content.Intent
import android.net.Uri
import app.deeplink.AppShareDeepLinkRequest as DeepLinkRequest
import app.model.ContentType
import app.model.EntrySource
import app.model.ShareContentType

internal object InteractionUriParser {
    fun fromIntent(intent: Intent?): DeepLinkRequest? = fromUri(intent?.data)

    fun fromUri(uri: Uri?): DeepLinkRequest? {
        // All five checks must pass; a version of "2" or no version gives null. Only the last path
        // segment is checked, so earlier segments may be anything.
        if (uri == null ||
            uri.scheme != "com.dx.show" ||
            uri.authority != "interaction-message" ||
            uri.lastPathSegment != "platform" ||
            uri.getQueryParameter("version") != "1"
        ) return null

        val subType = uri.getQueryParameter("subType")?.toIntOrNull() ?: return null
        val contentId = uri.getQueryParameter("contentId")
        return buildInteraction(subType, contentId)
    }

    fun buildInteraction(subType: Int, contentId: String?): DeepLinkRequest? {
        // The ID must parse as a positive Long after trimming and is written back out, so " 0042 "
        // becomes "42". The values "0", "-5", "abc" and null all give null.
        val normalizedId = contentId?.trim()?.toLongOrNull()?.takeIf { it > 0L }?.toString() ?: return null
        return when (ContentType.InteractionSubTypeMapper.from(subType)) {
            ContentType.SHORT_VIDEO -> DeepLinkRequest(
                type = ShareContentType.ShortVideo,
                contentId = normalizedId,
                entrySource = EntrySource.PLATFORM_MESSAGE
            )
            ContentType.SOCIAL -> DeepLinkRequest(
                type = ShareContentType.SocialDetail,
                contentId = normalizedId,
                entrySource = EntrySource.PLATFORM_MESSAGE
            )
            // A subType the mapper does not recognize yields no request.
            null -> null
        }
    }
}
