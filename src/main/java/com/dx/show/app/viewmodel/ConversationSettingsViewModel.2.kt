package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.GroupRoleChecker
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.ConversationEvent
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import kotlinx.coroutines.CancellationException
import app.logging.CrashLogger
import settings.ConversationSettingsItem.GroupMemberInfo

/**
 * Removes the given members after re-checking that the current user may still remove them,
 * drops the removed members from the list and reloads the conversation.
 */
private suspend fun ConversationSettingsViewModel.removeMembers(current: UiState, memberIds: List<String>) {

    try {
        val group = GroupRepository.getGroupInfo(current.targetId)
            ?: throw IllegalStateException("获取群资料失败")
        val members = GroupRepository.getGroupMembers(current.targetId)
        val myId = AuthSessionManager.getLoginResult()?.userId.orEmpty()
        // Role falls back to 0 when the current user is missing from the member list.
        val myRole = members.firstOrNull { it.userId == myId }?.role ?: 0
        val deletable = members.filter { member ->
            GroupRoleChecker.instance.canKickMember(
                groupType = group.groupType.orEmpty(),
                currentUserId = myId,
                currentRole = myRole,
                targetUserId = member.userId,
                targetRole = member.role
            )
        }.map { it.userId }.toSet()
        // If any selected member is no longer removable, the whole batch is abandoned and nothing
        // is kicked. The conversation is reloaded here because returning skips the reload at the
        // end.
        if (!deletable.containsAll(memberIds)) {
            events.emit(ConversationEvent.Toast("群成员或管理权限已变化，请重新选择"))
            loadGroupConversation(current.targetId, current.memberId)
            return
        }

        val result = GroupRepository.kickMembers(current.targetId, memberIds)
        // Only entries with result 1 for a requested member count as removed.
        val success =
            result.filter { it.result == 1 && it.memberID in memberIds }.map { it.memberID }.toSet()

        _uiState.value = _uiState.value.copy(
            memberItems = _uiState.value.memberItems.filterNot { item ->
                item is GroupMemberInfo && item.userId in success
            }
        )

        // For example, 3 requested and 2 removed gives 1 failed, and a mixed-result message.
        val failed = memberIds.size - success.size
        val message = when {
            success.isEmpty() -> "未能删除群成员，请刷新后重试"
            failed == 0 -> "已删除${success.size}位群成员"
            else -> "已删除${success.size}位群成员，${failed}位删除失败"
        }
        events.emit(ConversationEvent.Toast(message, if (failed == 0) ToastType.Notice else ToastType.Confirmation))
    } catch (cancellation: CancellationException) {
        // Rethrow cancellation so a cancelled coroutine stops instead of showing an error toast.
        throw cancellation
    } catch (error: Exception) {
        CrashLogger.error(error)
        events.emit(ConversationEvent.Toast(error.message ?: "删除群成员失败"))
    } finally {
        // Runs on success, early return and error alike.
        _uiState.value = _uiState.value.copy(actionRunning = false)
    }
    loadGroupConversation(current.targetId, current.memberId)
}
