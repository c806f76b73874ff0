/*
 * Turns instant-messaging friend and group callbacks into Flows of Unit signals that tell
 * collectors to reload state themselves, since no payload is sent. Each flow registers its
 * listener when collection starts, sends one signal at once, and sends again whenever a callback
 * concerns a watched ID. When the collector cancels, the listener is removed. conflate keeps at
 * most one pending signal, so a burst of events reaches a slow collector as a single reload.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.repository.FriendRepository
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.conflate

/**
 * Single-ID form of observeFriends.
 */
fun observeFriend(targetId: String): Flow<Unit> =
    observeFriends(setOf(targetId))

/**
 * With an empty set, no callback matches, so only the initial signal is sent.
 */
fun observeFriends(targetIds: Set<String>): Flow<Unit> = callbackFlow {

    val listener = object : FriendRepository.FriendshipEventListener {

        override fun onFriendsAdded(friendInfoList: List<V2TIMFriendInfo>) {
            friendInfoList.forEach { info ->
                if (targetIds.contains(info.userID)) {
                    trySend(Unit)
                    // forEach is inline, so this return leaves onFriendsAdded itself, and a list
                    // with several matching IDs still sends one signal.
                    return
                }
            }
        }

        override fun onFriendsDeleted(userIDList: List<String>) {
            userIDList.forEach {
                if (targetIds.contains(it)) {
                    trySend(Unit)
                    return
                }
            }
        }

        override fun onFriendsChanged(friendInfoList: List<V2TIMFriendInfo>) {
            friendInfoList.forEach { info ->
                if (targetIds.contains(info.userID)) {
                    trySend(Unit)
                    return
                }
            }
        }
    }

    // Registering before the initial send means any change after this point triggers its own
    // signal, so none falls between load and listen.
    FriendRepository.addEventCallback(listener)

    // Emit once right away so collectors load the current state
    trySend(Unit)

    // Suspends until the collector cancels, then unregisters so the repository stops calling into
    // a closed flow.
    awaitClose {
        FriendRepository.removeEventCallback(listener)
    }

}.conflate()

/**
 * Both function parameters receive the same listener instance; by default they register and
 * unregister it on V2TIMManager.
 */
fun observeGroup(
    targetId: String,
    addListener: (V2TIMGroupListener) -> Unit = { listener ->
        V2TIMManager.getInstance().addGroupListener(listener)
    },
    removeListener: (V2TIMGroupListener) -> Unit = { listener ->
        V2TIMManager.getInstance().removeGroupListener(listener)
    },
): Flow<Unit> = callbackFlow {

    val listener = object : V2TIMGroupListener() {

        // A null groupId never equals the non-null targetId, so it is ignored.
        private fun notifyGroupChanged(groupId: String?) {
            if (groupId == targetId) {
                trySend(Unit)
            }
        }

        override fun onGroupInfoChanged(
            groupID: String,
            changeInfos: List<V2TIMGroupChangeInfo>
        ) {
            notifyGroupChanged(groupID)
        }

        override fun onMemberEnter(
            groupID: String,
            memberList: List<V2TIMGroupMemberInfo>
        ) {
            notifyGroupChanged(groupID)
        }

        override fun onMemberInvited(
            groupID: String,
            opUser: V2TIMGroupMemberInfo,
            memberList: List<V2TIMGroupMemberInfo>
        ) {
            notifyGroupChanged(groupID)
        }

        override fun onMemberKicked(
            groupID: String,
            opUser: V2TIMGroupMemberInfo,
            memberList: List<V2TIMGroupMemberInfo>
        ) {
            notifyGroupChanged(groupID)
        }

        override fun onMemberLeave(
            groupID: String,
            member: V2TIMGroupMemberInfo
        ) {
            notifyGroupChanged(groupID)
        }
    }


    addListener(listener)

    // Emit once right away so collectors load the current state
    trySend(Unit)

    awaitClose {
        removeListener(listener)
    }

}.conflate()
