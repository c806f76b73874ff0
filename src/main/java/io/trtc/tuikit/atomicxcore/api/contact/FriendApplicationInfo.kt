/*
 * Holds one friend application as a Parcelable value. The wrapped V2TIMFriendApplication stays
 * internal, while the ID, display fields, type and wording are public and mutable.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import android.os.Parcelable
import com.tencent.imsdk.v2.V2TIMFriendApplication
import kotlinx.parcelize.Parcelize

@Parcelize
data class FriendApplicationInfo(
    internal var application: V2TIMFriendApplication,
    var applicationID: String,
    var avatarURL: String? = null,
    var title: String? = null,
    var source: String? = null,
    var type: FriendApplicationType,
    var addWording: String? = null
) : Parcelable
