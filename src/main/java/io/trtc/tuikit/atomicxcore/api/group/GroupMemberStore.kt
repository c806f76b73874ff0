/*
 * Defines the per-group API for loading, paging and changing group members, with results observed
 * through groupMemberState and each operation reporting through a completion handler. Instances
 * come from create, which returns the implementation bound to one groupID.
 */
package io.trtc.tuikit.atomicxcore.api.group

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.impl.group.GroupMemberStoreImpl

abstract class GroupMemberStore(open val groupID: String) {

    abstract val groupMemberState: GroupMemberState

    /**
     * Unlike the other operations, this one has no default for its completion handler, so callers
     * must always pass one.
     */
    abstract fun fetchGroupMembersInfo(userIDList: List<String>, completion: MembersInfoCompletionHandler)

    abstract fun fetchGroupMemberList(role: GroupMemberRole, completion: CompletionHandler? = null)

    abstract fun fetchMoreGroupMemberList(completion: CompletionHandler? = null)

    abstract fun addGroupMember(userIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun deleteGroupMember(userIDList: List<String>, completion: CompletionHandler? = null)

    abstract fun setGroupMemberRole(
        userID: String,
        role: GroupMemberRole,
        completion: CompletionHandler? = null
    )

    abstract fun setGroupMemberMuteTime(
        userID: String,
        time: Long,
        completion: CompletionHandler? = null
    )

    abstract fun setMuteAllMembers(isMuted: Boolean, completion: CompletionHandler? = null)

    abstract fun setSelfGroupNameCard(nameCard: String?, completion: CompletionHandler? = null)

    companion object {
        @JvmStatic
        fun create(groupID: String): GroupMemberStore {
            return GroupMemberStoreImpl(groupID)
        }
    }
}
