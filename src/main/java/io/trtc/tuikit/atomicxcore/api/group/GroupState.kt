/*
 * Bundles observable streams of joined groups, group applications and their unread count.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

data class GroupState(
    val joinedGroupList: StateFlow<List<GroupInfo>>,
    val groupApplicationList: StateFlow<List<GroupApplicationInfo>>,
    val groupApplicationUnreadCount: StateFlow<Int>
)
