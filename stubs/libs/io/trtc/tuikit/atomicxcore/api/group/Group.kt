// Stand-in for AtomicXCore's (TUIKit) group API types (outside SDK over the IM SDK, not served).
package io.trtc.tuikit.atomicxcore.api.group

data class GroupInfo(val groupID: String, val groupName: String? = null)

data class GroupApplicationInfo(val groupID: String, val fromUser: String)

interface MembersInfoCompletionHandler {
    fun onSuccess(members: List<GroupMember>)
    fun onFailure(code: Int, desc: String)
}
