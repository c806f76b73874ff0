/*
 * Holds one share deep-link request: content type, normalized id, optional episode and entry
 * source.
 */
package app.deeplink

import app.model.EntrySource
import app.model.ShareContentType

data class AppShareDeepLinkRequest(
    val type: ShareContentType,
    val contentId: String,
    val episodeNo: Int? = null,
    val entrySource: EntrySource = EntrySource.DEFAULT,
)
