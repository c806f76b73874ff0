/*
 * Carries a custom message's byte payload, description and extension bytes, all optional and
 * Parcelable.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class CustomMessageInfo(
    var data: ByteArray? = null,
    var description: String? = null,
    var extensionInfo: ByteArray? = null
) : Parcelable
