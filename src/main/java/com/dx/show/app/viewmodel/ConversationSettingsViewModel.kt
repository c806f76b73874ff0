package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ConversationSettingStore
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.GroupRepository
import app.model.ConversationType
import app.model.FriendCustomField
import app.logging.CrashLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class ConversationSettingsViewModel(
    settingStore: ConversationSettingStore,
    initialState: UiState,
    private val setReceiveMessageOpt: suspend (ConversationType, String, Int) -> Unit
) {
    private val saveNotificationSettings: (ConversationType, String, Boolean, Boolean) -> Unit =
        UpdateNotificationSettingsRef(settingStore)
    private val _uiState = MutableStateFlow(initialState)
    private val _events = MutableSharedFlow<ConversationEvent>()

    data class UiState(
        val conversationType: ConversationType,
        val targetId: String,
        val isDoNotDisturb: Boolean,
        val isNotifyGroupMentions: Boolean
    )

    data class ConversationEvent(
        val message: String,
        val type: Int? = null
    )

    private suspend fun updateNotificationSettingsAction(doNotDisturb: Boolean, state: UiState, notifyGroupMentions: Boolean, model: ConversationSettingsViewModel) {
        // Mentions only count for a group in do-not-disturb, so a private chat with
        // notifyGroupMentions true still gets option 2.
        val showGroupMentions = if (doNotDisturb && state.conversationType == ConversationType.GROUP && notifyGroupMentions) 1 else 0
        // Maps the request to a receive option: off gives 0, do-not-disturb with group mentions
        // gives 3, plain do-not-disturb gives 2; e.g. a group with both flags true sends 3.
        val opt = if (!doNotDisturb) 0 else if (showGroupMentions == 1) 3 else 2
        var applied = false
        try {
            // The local store is written only after the receive option call returns, so a failure
            // there leaves the store untouched.
            model.setReceiveMessageOpt(state.conversationType, state.targetId, opt)
            model.saveNotificationSettings(state.conversationType, state.targetId, doNotDisturb, notifyGroupMentions)
            applied = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ConversationSettings", "Update message notification settings failed", e)
            // With no replay or buffer, this emit suspends until current collectors take it and is
            // dropped when none are collecting.
            model._events.emit(ConversationEvent(message = e.message ?: "设置消息免打扰失败"))
        } finally {
            // Keep the requested values only when both updates went through, otherwise restore the previous ones
            model._uiState.value = model._uiState.value.copy(
                isDoNotDisturb = if (applied) doNotDisturb else state.isDoNotDisturb,
                isNotifyGroupMentions = if (applied) notifyGroupMentions else state.isNotifyGroupMentions
            )
        }
    }

    class SetFriendCustomFieldRef(private val receiver: FriendRepository) : suspend (String, FriendCustomField, String) -> Unit {
        override suspend fun invoke(friendUserId: String, field: FriendCustomField, value: String) = receiver.setFriendCustomField(friendUserId, field, value)
    }

    class SetGroupNicknameRef(private val receiver: GroupRepository) : suspend (String, String) -> Unit {
        override suspend fun invoke(groupId: String, nickname: String) = receiver.setMyGroupNickname(groupId, nickname)
    }

    /**
     * Adapts the store's method to a plain function type so the view model can hold it as a
     * lambda.
     */
    class UpdateNotificationSettingsRef(private val receiver: ConversationSettingStore) :
        (ConversationType, String, Boolean, Boolean) -> Unit {
        fun dispatchUpdateNotificationSettings(
            conversationType: ConversationType,
            targetId: String,
            doNotDisturb: Boolean,
            notifyGroupMentions: Boolean
        ) = receiver.updateNotificationSettings(conversationType, targetId, doNotDisturb, notifyGroupMentions)

        override fun invoke(
            conversationType: ConversationType,
            targetId: String,
            doNotDisturb: Boolean,
            notifyGroupMentions: Boolean
        ) = dispatchUpdateNotificationSettings(conversationType, targetId, doNotDisturb, notifyGroupMentions)
    }

    class UpdateShowNicknamesRef(private val receiver: ConversationSettingStore) : (String, Boolean) -> Unit {
        fun dispatchUpdateShowGroupMemberNicknames(groupId: String, show: Boolean) = receiver.updateShowGroupMemberNicknames(groupId, show)

        override fun invoke(groupId: String, show: Boolean) = dispatchUpdateShowGroupMemberNicknames(groupId, show)
    }
}
