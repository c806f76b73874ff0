package com.dx.show.app.core.util

import com.dx.show.app.data.repository.FriendRepository
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * What the chat header (ConversationHeaderViewModel) follows: a signal when the peer's friend
 * profile changes, or the group's info or members. Each flow signals once at the start, so the
 * header loads at once.
 */
fun friendProfileChanges(userId: String): Flow<Unit> = callbackFlow {
    val listener = object : FriendRepository.FriendshipEventListener {
        override fun onFriendsAdded(friendInfoList: List<V2TIMFriendInfo>) = onChanged(friendInfoList.map { it.userID })
        override fun onFriendsChanged(friendInfoList: List<V2TIMFriendInfo>) = onChanged(friendInfoList.map { it.userID })
        override fun onFriendsDeleted(userIDList: List<String>) = onChanged(userIDList)
        private fun onChanged(userIds: List<String>) {
            if (userId in userIds) trySend(Unit)
        }
    }
    send(Unit)
    FriendRepository.attachFriendshipListener(listener)
    awaitClose { FriendRepository.detachFriendshipListener(listener) }
}

fun groupProfileChanges(groupId: String): Flow<Unit> = callbackFlow {
    val listener = object : V2TIMGroupListener() {
        override fun onGroupInfoChanged(groupID: String, changeInfos: List<V2TIMGroupChangeInfo>) = onChanged(groupID)
        override fun onMemberEnter(groupID: String, memberList: List<V2TIMGroupMemberInfo>) = onChanged(groupID)
        override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) = onChanged(groupID)
        override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) = onChanged(groupID)
        private fun onChanged(changedGroupId: String?) {
            if (changedGroupId == groupId) trySend(Unit)
        }
    }
    send(Unit)
    V2TIMManager.getInstance().addGroupListener(listener)
    awaitClose { V2TIMManager.getInstance().removeGroupListener(listener) }
}

/** A conversation's receive option: received without notice (2, or 3 with mentions) is do-not-disturb. */
object RecvOptMapper {
    fun isMuted(recvOpt: Int): Boolean = recvOpt == 2 || recvOpt == 3
}
