/*
 * Holds a mutable, Parcelable forwarding choice that defaults to separate forwarding with no
 * merged-forward details.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageForwardOption(
    var forwardType: MessageForwardType = MessageForwardType.SEPARATE,
    var mergedForwardInfo: MergedForwardInfo? = null
) : Parcelable
