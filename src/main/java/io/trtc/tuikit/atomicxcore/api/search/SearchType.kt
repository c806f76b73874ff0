/*
 * Search categories as bit flags, one bit per constant, combined with or.
 */
package io.trtc.tuikit.atomicxcore.api.search

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SearchType(val value: Int) : Parcelable {
    companion object {
        @JvmField val User = SearchType(0x01)
        @JvmField val Friend = SearchType(0x02)
        @JvmField val Group = SearchType(0x04)
        @JvmField val GroupMember = SearchType(0x08)
        @JvmField val Message = SearchType(0x10)
    }

    /**
     * User.or(Group) gives 0x05; contains(Group) is true, contains(Friend) false since 0x05 and
     * 0x02 is 0.
     */
    fun contains(other: SearchType): Boolean = (value and other.value) != 0
    fun or(other: SearchType): SearchType = SearchType(value or other.value)
}
