/*
 * Wraps an integer bit mask of message filter kinds that can be combined and tested, and is
 * Parcelable so it can be passed between Android components.
 */
package io.trtc.tuikit.atomicxcore.api.message

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MessageFilterType(val value: Int) : Parcelable {

    fun contains(other: MessageFilterType): Boolean {
        // True when the two masks share any bit: for example, (Image or Video).contains(Video)
        // gives 0x0006 and 0x0004 = 0x0004, so true.
        return (other.value and value) != 0
    }

    infix fun or(other: MessageFilterType): MessageFilterType {
        return MessageFilterType(value or other.value)
    }

    companion object {
        @JvmField
        val All = MessageFilterType(0x0001)
        @JvmField
        val Image = MessageFilterType(0x0002)
        @JvmField
        val Video = MessageFilterType(0x0004)
    }
}
