/*
 * Sends invitations for the chosen members, shows one toast summarising the outcome, then reloads
 * the group conversation. The running-action flag is cleared however the call ends.
 */
package com.dx.show.app.viewmodel

import app.logging.CrashLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupRepository
import java.util.concurrent.CancellationException

private suspend fun ConversationSettingsViewModel.inviteGroupMembers(uiState: ConversationSettingsViewModel.UiState, memberIds: List<String>) {
    try {
        val results = GroupRepository.inviteMembers(uiState.targetId, memberIds)
        // Keeps one result per requested member and drops results for ids that were not asked for,
        // so repeated or extra entries do not inflate the counts.
        val selected = results.filter { it.memberID in memberIds }.distinctBy { it.memberID }
        val invited = selected.count { it.result == 1 }
        val applied = selected.count { it.result == 3 }
        // Any requested member not counted as invited or applied counts as failed. For example, 5
        // ids with 2 invited and 1 applied gives 2 failed.
        val failed = memberIds.size - invited - applied

        val message = buildList {
            if (invited > 0) add("已邀请${invited}位好友加入群聊")
            if (applied > 0) add("已发送${applied}位好友的入群申请")
            if (failed > 0) add("${failed}位好友邀请失败")
        }.joinToString("，")
        _events.emit(
            ConversationSettingsViewModel.ConversationEvent.Toast(
                message,
                if (failed > 0) ToastType.Confirmation else ToastType.Notice,
            ),
        )
        loadGroupConversation(
            uiState.targetId,
            uiState.groupName.ifBlank { uiState.conversationTitle },
        )
    } catch (cause: CancellationException) {
        // Rethrown so that coroutine cancellation is not logged or shown as an invite failure.
        throw cause
    } catch (exception: Exception) {
        CrashLogger.error(exception)
        _events.emit(ConversationSettingsViewModel.ConversationEvent.Toast(exception.message ?: "邀请群成员失败"))
    } finally {
        // Runs after success, failure and cancellation alike.
        setActionRunning(false)
    }
}
