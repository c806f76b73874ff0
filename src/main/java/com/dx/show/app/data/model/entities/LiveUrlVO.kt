/*
 * Holds stream URLs; the push URL must be non-blank, otherwise requirePushUrl throws
 * IllegalStateException.
 */
package com.dx.show.app.data.model.entities

data class LiveUrlVO(
    val rtmpUrl: String? = null,
    val flvUrl: String? = null,
    val hlsUrl: String? = null,
    val expireTime: String? = null
) {
    fun preferredPlayUrl(): String {
        // FLV is chosen over HLS, and a null or blank URL is skipped, so both missing gives an
        // empty string.
        return sequenceOf(flvUrl, hlsUrl).map { it.orEmpty() }.firstOrNull { it.isNotBlank() }
            .orEmpty()
    }

    fun requirePushUrl(): String {
        return rtmpUrl.orEmpty().ifBlank { error("直播推流地址为空") }
    }
}
