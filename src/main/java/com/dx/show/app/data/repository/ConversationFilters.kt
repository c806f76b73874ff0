/*
 * Sorts IM conversations into friend and stranger groups, and works out which user IDs count as
 * friends by batching relationship checks through FriendRepository.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.LocalNotificationParser
import com.tencent.imsdk.v2.V2TIMConversation

/**
 * A one-to-one chat counts as a friend chat if the peer is in friendUserIds, if the last message
 * was sent by this user, or if that message is a custom element whose payload parses as a local
 * notification. With no last message, it does not count.
 */
fun V2TIMConversation.isFriendConversation(friendUserIds: Set<String>): Boolean {
    return when (type) {
        // group conversation
        2 -> true
        // one-to-one conversation
        1 -> {
            val message = lastMessage
            when {
                userID in friendUserIds -> true
                message == null -> false
                message.isSelf -> true
                // only custom elements can carry a notification payload
                message.elemType != 2 -> false
                else -> message.customElem?.data?.decodeToString().orEmpty()
                    .let(LocalNotificationParser::parsePayload) != null
            }
        }
        else -> false
    }
}

/**
 * Group chats and other types are never strangers, because only type 1 can pass this check.
 */
fun V2TIMConversation.isStrangerConversation(friendUserIds: Set<String>): Boolean {
    return type == 1 && !isFriendConversation(friendUserIds)
}

suspend fun filterFriendUserIds(userIds: Collection<String>): Set<String> {
    val uniqueUserIds = userIds.asSequence()
        .filter(String::isNotBlank)
        .distinct()
        .toList()
    // Empty or all-blank input returns here without calling FriendRepository.
    if (uniqueUserIds.isEmpty()) return emptySet()
    // Checks run in batches of 100, so 250 IDs need 3 calls.
    val checkResults = uniqueUserIds.chunked(100)
        .flatMap { FriendRepository.checkFriendship(it) }
    val friendUserIds = checkResults
        .asSequence()
        // both-way friend relation
        .filter { it.resultType == 3 }
        .mapNotNull { it.userID?.takeUnless(String::isBlank) }
        .toSet()
    // The linked set keeps input order; FriendRepository.isFriendOrDefault makes the final decision.
    return uniqueUserIds.filterTo(linkedSetOf()) { userId ->
        FriendRepository.isFriendOrDefault(userId, userId in friendUserIds)
    }
}
