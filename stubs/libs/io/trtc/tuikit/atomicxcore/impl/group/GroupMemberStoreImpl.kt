// Stand-in for AtomicXCore's (TUIKit) group member store (outside SDK, not served): holds the member
// state; group administration through it is refused.
package io.trtc.tuikit.atomicxcore.impl.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.group.GroupMember
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberRole
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberState
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.group.MembersInfoCompletionHandler
import kotlinx.coroutines.flow.MutableStateFlow

internal class GroupMemberStoreImpl(override val groupID: String) : GroupMemberStore(groupID) {
    override val groupMemberState = GroupMemberState(MutableStateFlow(emptyList<GroupMember>()), MutableStateFlow(false))
    private fun refuse(completion: CompletionHandler?) = completion?.onFailure(-1, "group service not available")

    override fun fetchGroupMembersInfo(userIDList: List<String>, completion: MembersInfoCompletionHandler) =
        completion.onFailure(-1, "group service not available")
    override fun fetchGroupMemberList(role: GroupMemberRole, completion: CompletionHandler?) { refuse(completion) }
    override fun fetchMoreGroupMemberList(completion: CompletionHandler?) { refuse(completion) }
    override fun addGroupMember(userIDList: List<String>, completion: CompletionHandler?) { refuse(completion) }
    override fun deleteGroupMember(userIDList: List<String>, completion: CompletionHandler?) { refuse(completion) }
    override fun setGroupMemberRole(userID: String, role: GroupMemberRole, completion: CompletionHandler?) { refuse(completion) }
    override fun setGroupMemberMuteTime(userID: String, time: Long, completion: CompletionHandler?) { refuse(completion) }
    override fun setMuteAllMembers(isMuted: Boolean, completion: CompletionHandler?) { refuse(completion) }
    override fun setSelfGroupNameCard(nameCard: String?, completion: CompletionHandler?) { refuse(completion) }
}
