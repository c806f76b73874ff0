/*
 * Holds optional media properties; rotation counts only when not a multiple of 360, so 0, 360 or
 * -360 never trigger color remapping.
 */
package com.dx.show.app.core.util

import android.media.MediaFormat

/**
 * A null colorTransfer equals neither HDR constant, so needsColorRemap returns false when the
 * transfer is unknown.
 */
data class PublishMediaMetadata(
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Int? = null,
    val sizeBytes: Long? = null,
    val rotationDegrees: Int = 0,
    val colorTransfer: Int? = null
) {
    /** True for rotated HDR (PQ or HLG) media. */
    fun needsColorRemap(): Boolean =
        (rotationDegrees % 360 != 0) &&
        ((colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) ||
        (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084))
}
