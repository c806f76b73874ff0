/*
 * Holds a merged message's required title and optional abstract lines, Parcelable.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class MergedMessageInfo(
    var title: String,
    var abstractList: List<String>? = null
) :Parcelable
