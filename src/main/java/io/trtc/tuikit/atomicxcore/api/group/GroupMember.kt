/*
 * Holds a group member's profile, role and mute deadline as a Parcelable value; isMuted compares a
 * nonzero deadline against the IM server clock.
 */
package io.trtc.tuikit.atomicxcore.api.group

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupMember(
    var userID: String,

    var nickname: String? = null,

    var remark: String? = null,

    var nameCard: String? = null,

    var avatarURL: String? = null,

    var role: GroupMemberRole = GroupMemberRole.MEMBER,

    var muteUntil: Long = 0
) : Parcelable {

    val isMuted: Boolean
        get() {
            // Zero means no mute, skipping the server-time lookup.
            if (muteUntil == 0L) {
                return false
            }
            val now = V2TIMManager.getInstance().serverTime
            return muteUntil > now
        }
}
