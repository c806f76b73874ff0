/*
 * Groups the provider, account key and API base URL for one upload, with an id that defaults to a
 * fresh random UUID.
 */
package com.dx.show.app.data.model.entities

import java.util.UUID

data class MediaUploadSession(
    val provider: UploadProvider,
    val accountKey: String,
    val apiBaseUrl: String,
    val id: String = UUID.randomUUID().toString(),
) {
    /**
     * Prints only the provider, so accountKey and apiBaseUrl never appear in the string output.
     */
    override fun toString(): String {
        return "MediaUploadSession(provider=$provider, scope=[REDACTED])"
    }
}
