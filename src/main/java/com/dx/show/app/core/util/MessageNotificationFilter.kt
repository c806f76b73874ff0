/*
 * Decides, from an IM SDK receive option and the message or conversation contents, whether to
 * notify, whether a group has an unread mention, and what unread badge count to show. shouldNotify
 * first drops the user's own messages and join-change tips where the current user is the operator,
 * then applies the receive option; hasMemberJoinChange feeds both steps.
 */
package com.dx.show.app.core.util

import app.model.ConversationType
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMMessage

internal object MessageNotificationFilter {
    fun shouldNotify(
        receiveOpt: Int,
        conversationType: ConversationType,
        message: V2TIMMessage?,
        currentUserId: String
    ): Boolean {
        if (message?.isSelf == true) return false
        if (message != null && hasMemberJoinChange(message) &&
            currentUserId.isNotBlank() &&
            (message.groupTipsElem?.opMember?.userID == currentUserId)
        ) return false
        // Option 0 notifies for everything that passed the checks above; any other option returns
        // false unless it is 3 in a group, so option 1 always yields false.
        if (!isMessageNotifyOn(receiveOpt)) return true
        // Receive option 3 in a group: notify only for @all, @current user or matching tips
        return receiveOpt == 3 &&
            conversationType == ConversationType.GROUP &&
            message?.let { msg ->
                val atList = msg.groupAtUserList.orEmpty()
                "__kImSDK_MesssageAtALL__" in atList ||
                    currentUserId.isNotBlank() && currentUserId in atList ||
                    hasMemberJoinChange(msg)
            } == true
    }

    fun isMessageNotifyOn(receiveOpt: Int): Boolean =
        receiveOpt != 0

    /**
     * Needs conversation type 2 with receive option 3, then is true if any at-info entry has type
     * 1, 2 or 3, or if the announcement sequence is ahead, such as 12 against a read sequence of
     * 10.
     */
    fun hasUnreadAtMention(conversation: V2TIMConversation, latestAnnouncementSequence: Long): Boolean =
        conversation.type == 2 &&
            conversation.recvOpt == 3 && (
            conversation.groupAtInfoList.orEmpty().any {
                it.atType == 1 || it.atType == 2 || it.atType == 3
            } || latestAnnouncementSequence > conversation.groupReadSequence
            )

    /**
     * Any nonzero option gives 0; option 0 gives the unread count, with a negative count shown as
     * 0.
     */
    fun getUnreadBadgeCount(conversation: V2TIMConversation): Int =
        if (isMessageNotifyOn(conversation.recvOpt)) 0 else conversation.unreadCount.coerceAtLeast(0)

    // Group tips of type 7 carrying a change-info entry of type 3
    fun hasMemberJoinChange(message: V2TIMMessage): Boolean {
        val tipsElem = message.groupTipsElem ?: return false
        if (tipsElem.type != 7) return false
        return tipsElem.groupChangeInfoList.orEmpty().any {
            it.type == 3
        }
    }

}
