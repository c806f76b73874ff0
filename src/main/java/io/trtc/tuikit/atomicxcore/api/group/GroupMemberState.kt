/*
 * Bundles observable streams of the loaded member list and whether more pages remain.
 */
package io.trtc.tuikit.atomicxcore.api.group

import kotlinx.coroutines.flow.StateFlow

data class GroupMemberState(
    val groupMemberList: StateFlow<List<GroupMember>>,
    val hasMoreGroupMembers: StateFlow<Boolean>
)
