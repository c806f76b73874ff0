/*
 * Carries one playable stream's quality, encoding, dimensions, bitrate, byte size and expiring
 * play URL, and is Parcelable so it can be passed between Android components.
 */
package com.dx.show.app.data.model.entities

import android.os.Parcelable
import com.google.gson.annotations.JsonAdapter
import kotlinx.parcelize.Parcelize

/**
 * Gson reads and writes playUrl through MediaResourceUrlAdapter instead of its default string
 * handling.
 */
@Parcelize
data class MediaStreamVO(
    val streamId: String? = null,
    val quality: String? = null,
    val format: String? = null,
    val codec: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val bitrateKbps: String? = null,
    val sizeBytes: Long? = null,
    @field:JsonAdapter(MediaResourceUrlAdapter::class)
    val playUrl: String? = null,
    val expiresAt: String? = null
) : Parcelable
