/*
 * Backs a conversation settings screen for one-to-one (C2C) and group chats. loadConversation
 * first fills UiState from ConversationSettingStore's cached preferences, then from the message,
 * friend and group repositories, which are fetched in parallel. Each user action reads a snapshot
 * of _uiState and checks guard flags such as isLoading, isActionRunning and isGroupInfoResolved.
 * It then launches a coroutine on viewModelScope that calls a repository or one of the injected
 * request functions. Toggles change the state first and restore the snapshot values if the call
 * fails, while longer actions hold isActionRunning until they finish. Toasts, conversation removal
 * and renamed titles reach the UI through the events flow, and a collector started in init keeps
 * the friendship fields in step with FriendRepository's relation map.
 */
package com.dx.show.app.viewmodel

import com.dx.show.R
import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import com.dx.show.app.data.repository.ChatBackgroundRepository
import androidx.lifecycle.viewModelScope
import app.model.ConversationType
import app.model.FriendCustomField
import app.model.MemberAction
import app.logging.CrashLogger as LogProvider
import com.dx.show.app.core.util.CustomDataParser
import com.dx.show.app.core.util.GroupRoleChecker
import com.dx.show.app.core.util.resolveDisplayName
import com.dx.show.app.core.util.sortByRole
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.FeedbackViolationType
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ConversationSettingStore
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.data.repository.getFriendCustomFields
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.data.repository.FeedbackRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Each constructor parameter is a function value that defaults to a repository member reference.
 * Passing a different function replaces only that one call; the other actions call
 * FriendRepository, GroupRepository, MessageRepository and the other repositories directly.
 * saveNotificationSettings is used both after a group load and after a successful receive-option
 * change.
 */
class ConversationSettingsViewModel(
    private val deleteFriendRequest: suspend (String) -> Unit = FriendRepository::deleteFriend,
    internal val deleteConversationRequest: suspend (ConversationType, String) -> Unit = MessageRepository::clearChatHistory,
    internal val quitGroupRequest: suspend (String) -> Unit = GroupRepository::quitGroup,
    internal val dismissGroupRequest: suspend (String) -> Unit = GroupRepository::notifyDismissal,
    private val setReceiveMessageOptRequest: suspend (ConversationType, String, Int) -> Unit = MessageRepository::setReceiveMessageOpt,
    private val saveNotificationSettings: (ConversationType, String, Boolean, Boolean) -> Unit =
        ConversationSettingStore::setDoNotDisturbAndGroupMentions,
    private val setMyGroupNicknameRequest: suspend (String, String) -> Unit = GroupRepository::setNameCard,
    private val saveGroupMemberNicknameVisibility: (String, Boolean) -> Unit =
        ConversationSettingStore::setGroupEnabled,
    private val setFriendCustomFieldRequest: suspend (
        String,
        FriendCustomField,
        String
    ) -> Unit = FriendRepository::setFriendCustomInfo
) : BaseViewModel() {
    /**
     * Immutable snapshot of everything the screen shows. Each busy flag covers one kind of work:
     * isLoading a data load, isActionRunning a user action, isReporting a report and
     * isNotificationSettingsUpdating a receive-option change. Each flag blocks only the actions
     * that check it. C2C fields and group fields sit side by side, and a load fills only the set
     * that matches conversationType.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val isActionRunning: Boolean = false,
        val isReporting: Boolean = false,
        val conversationType: ConversationType = ConversationType.C2C,
        val targetId: String = "",
        val conversationTitle: String = "",
        val singleChatName: String = "",
        val singleChatRemark: String = "",
        val friendCustomFields: Map<FriendCustomField, String>? = null,
        val singleChatDefaultName: String = "",
        val singleChatAvatarUrl: String = "",
        val groupName: String = "",
        val groupNotice: String = "",
        val groupRemark: String = "",
        val myGroupMember: GroupRepository.GroupMemberProfile? = null,
        val isGroupInfoResolved: Boolean = false,
        val canEditGroupInfo: Boolean = false,
        val canInviteGroupMembers: Boolean = false,
        val canDismissGroup: Boolean = false,
        val canManageGroup: Boolean = false,
        val memberItems: List<MemberAction> = emptyList(),
        val doNotDisturb: Boolean = false,
        val notifyGroupMentionsAndAnnouncements: Boolean = false,
        val isNotificationSettingsUpdating: Boolean = false,
        val pinConversation: Boolean = false,
        val blockUser: Boolean = false,
        val showGroupMemberNicknames: Boolean = true,
        val isFriend: Boolean = false,
        val isFriendshipResolved: Boolean = false
    ) {
        /**
         * True only when every listed condition holds. A running load or action, a missing
         * custom-field map or an unresolved friendship each disables friend editing.
         */
        fun isFriendEditable(): Boolean =
            conversationType == ConversationType.C2C &&
                isFriend &&
                isFriendshipResolved &&
                targetId.isNotBlank() &&
                friendCustomFields != null &&
                !isLoading &&
                !isActionRunning
    }

    /**
     * Carries the results of the parallel C2C fetches out of supervisorScope, so that they are
     * applied in a single state copy.
     */
    data class LoadedSingleConversation(
        val displayName: String,
        val friendRemark: String,
        val friendCustomFields: Map<FriendCustomField, String>?,
        val defaultDisplayName: String,
        val avatarUrl: String,
        val doNotDisturb: Boolean,
        val pinConversation: Boolean,
        val blockUser: Boolean,
        val isFriend: Boolean
    )

    /**
     * One-shot messages for the UI, kept apart from the state. Toast carries ready text and
     * ToastResource a string resource id. FriendDeleted and ConversationRemoved tell the UI that
     * the target is gone, and the two Updated events carry the new display name.
     */
    sealed interface ConversationEvent {
        data class Toast(
            val message: String,
            val type: ToastType = ToastType.Confirmation
        ) : ConversationEvent

        data class ToastResource(
            @StringRes val messageRes: Int,
            val type: ToastType = ToastType.Confirmation
        ) : ConversationEvent

        data object FriendDeleted : ConversationEvent
        data object ConversationRemoved : ConversationEvent
        data class GroupRemarkUpdated(val displayName: String) : ConversationEvent
        data class FriendRemarkUpdated(val displayName: String) : ConversationEvent
    }

    /**
     * Single source of truth for the screen. Every writer reads .value, builds a copy and writes
     * it back. A step that runs after a suspension must therefore read .value again instead of
     * reusing an earlier snapshot, unless it means to restore that snapshot, as the rollback paths
     * do.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    /**
     * Events are not replayed, so a collector sees only the events sent while it is subscribed.
     * The extra buffer of 8 lets emit return without waiting for a slow collector. It also lets
     * the tryEmit calls in the non-suspending methods succeed while the buffer has room.
     */
    internal val _events = MutableSharedFlow<ConversationEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<ConversationEvent> = _events.asSharedFlow()

    init {
        viewModelScope.launch {
            // The relation map is keyed by user id and is looked up again with the current
            // targetId each time it changes.
            FriendRepository.friendshipRelationStates.collect { relationStates ->
                val currentState = _uiState.value
                val relationState = relationStates[currentState.targetId]
                // The update is ignored for groups, for a target the map does not contain, and for
                // a C2C conversation whose friendship no load has resolved yet. After a failed
                // load, isFriendshipResolved stays false and updates keep being ignored.
                if (
                    currentState.conversationType == ConversationType.C2C &&
                    currentState.isFriendshipResolved &&
                    relationState != null
                ) {
                    // Any status other than FRIEND counts as not a friend, and applyFriendState
                    // then clears the remark and custom fields.
                    applyFriendState(relationState == FriendStatus.FRIEND)
                }
            }
        }
    }

    /**
     * Must run before any action, because every action reads conversationType and targetId from
     * the state set here.
     */
    fun loadConversation(
        conversationType: ConversationType,
        targetId: String,
        title: String,
        isFriendConversation: Boolean
    ) {
        // The cached preferences give the switches a value at once; the group load may later
        // replace them with what the server reports.
        val cachedSettings = ConversationSettingStore.getPreference(
            conversationType = conversationType,
            targetId = targetId
        )
        // friendCustomFields is reset to null and isGroupInfoResolved to false, so friend editing
        // and group notification changes stay disabled until the new load fills them. Groups count
        // as friendship-resolved from the start; for C2C it stays false until the load finishes.
        _uiState.value = _uiState.value.copy(
            isLoading = true,
            conversationType = conversationType,
            targetId = targetId,
            conversationTitle = title,
            friendCustomFields = null,
            isGroupInfoResolved = false,
            doNotDisturb = cachedSettings.doNotDisturb,
            notifyGroupMentionsAndAnnouncements = cachedSettings.notifyGroupMentionsAndAnnouncements,
            pinConversation = cachedSettings.pinConversation,
            blockUser = cachedSettings.blockUser,
            showGroupMemberNicknames = cachedSettings.showGroupMemberNicknames,
            isFriend = isFriendConversation,
            isFriendshipResolved = conversationType == ConversationType.GROUP
        )
        // Both loaders launch their own coroutines, so this method returns before any data
        // arrives.
        when (conversationType) {
            ConversationType.C2C -> loadSingleConversation(targetId, title)
            ConversationType.GROUP -> loadGroupConversation(targetId, title)
        }
    }

    // Receive options 2 and 3 both mean that notifications are muted.
    private fun Int.isReceiveOptRestricted(): Boolean = this == 2 || this == 3

    /**
     * Also called after member changes to refresh the list. It therefore sets isLoading itself,
     * which blocks notification changes and group edits until it finishes.
     */
    internal fun loadGroupConversation(groupId: String, routeTitle: String) {
        _uiState.value = _uiState.value.copy(isLoading = true)
        viewModelScope.launch {
            try {
                // The three fetches run at the same time. Inside supervisorScope a failing child
                // does not cancel its siblings on its own. Its exception is rethrown at await,
                // which ends the block and reaches the catch below. A null group info is turned
                // into an exception, so the Triple never holds a missing group.
                val (groupInfo, rawMembers, conversation) = supervisorScope {
                    val groupInfo = async { GroupRepository.getGroupInfo(groupId) ?: throw IllegalStateException("获取群资料失败") }
                    val members = async { GroupRepository.getGroupMembers(groupId) }
                    val conversation = async { MessageRepository.getConversation(ConversationType.GROUP, groupId) }
                    Triple(groupInfo.await(), members.await(), conversation.await())
                }

                // Falls back from the server name to the route title, and then to a fixed default.
                // Example: a blank group name with the route title Team gives Team.
                val groupName = groupInfo.groupName.orEmpty().ifBlank { routeTitle.ifBlank { "群聊" } }
                // The remark is read from the conversation's custom data; a null conversation
                // passes null to the parser.
                val groupRemark = CustomDataParser.getGroupRemark(conversation?.customData)
                val currentUserId = AuthSessionManager.getLoginResult()?.userId.orEmpty()
                // If the current user is not in the member list, myMember is null and role 0 is
                // used for every permission check below.
                val myMember = rawMembers.find { it.userId == currentUserId }
                val currentUserRole = myMember?.role ?: 0
                val groupType = groupInfo.groupType.orEmpty()
                // Whether members can be invited depends on the group type and the approval
                // option, not on the user's role.
                val canInviteGroupMembers = GroupRoleChecker.isJoinApprovalAllowed(groupType, groupInfo.groupApproveOpt)

                // Members are ordered by role before mapping. Each entry's canRemove flag comes
                // from canKickMember with the current user as operator, and that flag later
                // decides whether RemoveAction appears.
                val members = rawMembers.sortByRole(GroupRepository.GroupMemberProfile::role)
                    .map { member ->
                        MemberAction.MemberInfo(
                            member.userId,
                            member.displayName,
                            member.avatarUrl,
                            R.drawable.ic_avatar_placeholder,
                            GroupRoleChecker.canKickMember(
                                groupType,
                                currentUserId,
                                currentUserRole,
                                member.userId,
                                member.role
                            )
                        )
                    }
                // A non-blank remark takes precedence over the group name as the screen title.
                val currentTitle = groupRemark.ifBlank { groupName }
                val currentGroupNotice = groupInfo.notification.orEmpty()
                val canEditGroupInfo = GroupRoleChecker.canOperateGroup(groupType, currentUserRole)
                val canDismissGroup = GroupRoleChecker.isOwnerOfOpenRoom(groupType, currentUserRole)
                val canManageGroup = GroupRoleChecker.canManageWorkOrMeeting(groupType, currentUserRole) ||
                    GroupRoleChecker.canOperateOpenRoom(groupType, currentUserRole)
                // Do-not-disturb comes from the server's receive option, not from the cached
                // value.
                val doNotDisturb = groupInfo.recvOpt.isReceiveOptRestricted()
                // Option 2 clears the mentions flag and option 3 sets it. Any other option keeps
                // the value already in state, which came from the cache in loadConversation.
                val notifyGroupMentionsAndAnnouncements = when (groupInfo.recvOpt) {
                    2 -> false
                    3 -> true
                    else -> _uiState.value.notifyGroupMentionsAndAnnouncements
                }
                // If there is no conversation, the cached pin state is kept.
                val pinConversation = conversation?.isPinned ?: _uiState.value.pinConversation
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    conversationTitle = currentTitle,
                    groupName = groupName,
                    groupNotice = currentGroupNotice,
                    groupRemark = groupRemark,
                    myGroupMember = myMember,
                    isGroupInfoResolved = true,
                    canEditGroupInfo = canEditGroupInfo,
                    canInviteGroupMembers = canInviteGroupMembers,
                    canDismissGroup = canDismissGroup,
                    canManageGroup = canManageGroup,
                    memberItems = buildList {
                        // The grid lists members first, then the add tile when invites are
                        // allowed, then the remove tile only if at least one member is removable.
                        // Example: with invites allowed and no removable member, the list ends
                        // with AddAction alone.
                        addAll(members)
                        if (canInviteGroupMembers) add(MemberAction.AddAction)
                        if (members.any { member -> member.canRemove }) add(MemberAction.RemoveAction)
                    },
                    doNotDisturb = doNotDisturb,
                    notifyGroupMentionsAndAnnouncements = notifyGroupMentionsAndAnnouncements,
                    pinConversation = pinConversation
                )
                // Writes the server-derived switches back to the local store, so the next
                // loadConversation starts from them. It reads _uiState.value, which was set just
                // above.
                saveNotificationSettings(
                    ConversationType.GROUP,
                    groupId,
                    _uiState.value.doNotDisturb,
                    _uiState.value.notifyGroupMentionsAndAnnouncements
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the coroutine stops instead of showing an error
                // toast; the same pattern repeats in every action below.
                throw e
            } catch (e: Exception) {
                LogProvider.error(e)
                // Only isLoading is reset on failure, so isGroupInfoResolved stays false and group
                // edits and notification changes remain blocked.
                _uiState.value = _uiState.value.copy(isLoading = false)
                // Shows the exception message when there is one, otherwise a fixed fallback text;
                // the other failure toasts follow the same rule.
                _events.emit(ConversationEvent.Toast(e.message ?: "加载群聊详情失败"))
            }
        }
    }

    /**
     * Loads the C2C profile. It does not set isLoading itself and relies on loadConversation
     * having set it.
     */
    fun loadSingleConversation(targetId: String, routeTitle: String) {
        viewModelScope.launch {
            // runCatching also catches CancellationException, which is why onFailure rethrows it.
            runCatching {
                supervisorScope {
                    val conversation = async {
                        MessageRepository.getConversation(
                            conversationType = ConversationType.C2C,
                            targetId = targetId
                        )
                    }
                    // The remark is found by scanning the whole friend list; a target that is not
                    // in the list gives an empty remark.
                    val rawFriendRemark = async {
                        FriendRepository.fetchFriendList()
                            .firstOrNull { it.userID == targetId }
                            ?.friendRemark
                            .orEmpty()
                    }
                    // A non-null result here is what makes isFriend true in the loaded data.
                    val rawFriend = async { FriendRepository.getFriendIfExists(targetId) }
                    val conversationValue = conversation.await()
                    val friendRemarkValue = rawFriendRemark.await()
                    val friendValue = rawFriend.await()
                    // displayName and defaultDisplayName both take the conversation's show name.
                    // Keeping the default separately lets applyFriendState restore it when the
                    // friendship ends. blockUser comes from invoking ConversationBlockCheck with
                    // this view model.
                    LoadedSingleConversation(
                        displayName = conversationValue?.showName.orEmpty(),
                        friendRemark = friendRemarkValue,
                        friendCustomFields = friendValue?.getFriendCustomFields(),
                        defaultDisplayName = conversationValue?.showName.orEmpty(),
                        avatarUrl = conversationValue?.faceUrl.orEmpty(),
                        doNotDisturb = conversationValue?.recvOpt?.isReceiveOptRestricted() ?: false,
                        pinConversation = conversationValue?.isPinned ?: false,
                        blockUser = ConversationBlockCheck(targetId, this@ConversationSettingsViewModel)(),
                        isFriend = friendValue != null
                    )
                }
            }.onSuccess { loaded ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    conversationTitle = routeTitle.ifBlank { loaded.displayName },
                    singleChatName = loaded.displayName,
                    singleChatRemark = loaded.friendRemark,
                    friendCustomFields = loaded.friendCustomFields,
                    singleChatDefaultName = loaded.defaultDisplayName,
                    singleChatAvatarUrl = loaded.avatarUrl,
                    doNotDisturb = loaded.doNotDisturb,
                    pinConversation = loaded.pinConversation,
                    blockUser = loaded.blockUser,
                    isFriend = loaded.isFriend,
                    isFriendshipResolved = true
                )
                // The relation held by FriendRepository is applied last, with the freshly loaded
                // isFriend as its default. A non-friend result therefore drops the remark and
                // custom fields that were just set.
                applyFriendState(FriendRepository.isFriendOrDefault(targetId, loaded.isFriend))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                // On failure isFriendshipResolved stays false, so confirmDelete, isFriendEditable
                // and the init collector all ignore this conversation. The titles fall back to the
                // route title or to fixed defaults.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    conversationTitle = routeTitle.ifBlank { "聊天详情" },
                    singleChatName = routeTitle.ifBlank { "好友" },
                    isFriendshipResolved = false
                )
                _events.emit(ConversationEvent.Toast(throwable.message ?: "检查好友关系失败"))
            }
        }
    }

    /**
     * isActionRunning is the shared busy flag. Most actions refuse to start while it is true and
     * clear it when they finish.
     */
    internal fun setActionRunning(isActionRunning: Boolean) {
        _uiState.value = _uiState.value.copy(isActionRunning = isActionRunning)
    }

    /**
     * The expected values are what the confirmation dialog showed. If the state has changed since
     * then, for example the friendship was lost, nothing happens, so only the action the user
     * confirmed can run.
     */
    fun confirmDelete(expectedIsFriend: Boolean, expectedDismissGroup: Boolean) {
        val currentState = _uiState.value
        if (currentState.isActionRunning) return
        when (currentState.conversationType) {
            ConversationType.C2C -> {
                // A friend is deleted as a friend; for a non-friend the conversation is deleted
                // instead. Both paths require a resolved friendship.
                if (!currentState.isFriendshipResolved || currentState.isFriend != expectedIsFriend) return
                if (currentState.isFriend) {
                    deleteFriend()
                } else {
                    deleteConversation()
                }
            }
            ConversationType.GROUP -> {
                if (
                    !currentState.isLoading &&
                    currentState.isGroupInfoResolved &&
                    currentState.canDismissGroup == expectedDismissGroup
                ) {
                    // expectedDismissGroup equals canDismissGroup at this point, so a user who may
                    // dismiss the group dismisses it and everyone else quits.
                    exitGroup(expectedDismissGroup)
                }
            }
        }
    }

    /**
     * Has no guard of its own; confirmDelete performs the checks before calling it.
     */
    fun deleteFriend() {
        val currentState = _uiState.value
        setActionRunning(true)
        viewModelScope.launch {
            try {
                deleteFriendRequest(currentState.targetId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogProvider.error(e)
                _events.emit(ConversationEvent.Toast(e.message ?: "删除好友失败"))
                // return@launch still runs finally, so the busy flag clears on failure and the
                // success steps below are skipped.
                return@launch
            } finally {
                // The flag is cleared before the success events are sent.
                setActionRunning(false)
            }

            // Switches the screen to non-friend values before the UI reacts to FriendDeleted.
            applyFriendState(false)
            _events.emit(ConversationEvent.Toast("已删除好友", ToastType.Notice))
            _events.emit(ConversationEvent.FriendDeleted)
        }
    }

    /**
     * Sends the type and target from the snapshot taken before the launch.
     */
    fun deleteConversation() {
        val currentState = _uiState.value
        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                deleteConversationRequest(
                    currentState.conversationType,
                    currentState.targetId
                )
            }.onSuccess {
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast("已删除会话", ToastType.Notice))
                // ConversationRemoved follows the toast and tells the UI that the conversation is
                // gone.
                _events.emit(ConversationEvent.ConversationRemoved)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "删除会话失败"))
            }
        }
    }

    /**
     * Turning do-not-disturb on in a group also turns mention notifications on. Example: a group
     * with DND off and mentions false becomes DND on and mentions true, which
     * updateNotificationSettings maps to option 3. Turning DND off keeps the mentions value but
     * sends option 0.
     */
    fun toggleDoNotDisturb() {
        val currentState = _uiState.value
        val doNotDisturb = !currentState.doNotDisturb
        updateNotificationSettings(
            doNotDisturb = doNotDisturb,
            notifyGroupMentions = if (currentState.conversationType == ConversationType.GROUP && doNotDisturb) {
                true
            } else {
                currentState.notifyGroupMentionsAndAnnouncements
            }
        )
    }

    fun toggleNotifyGroupMentions() {
        val currentState = _uiState.value
        // The call is ignored unless the conversation is a group in do-not-disturb, the only case
        // where the mentions switch changes the receive option.
        if (currentState.conversationType != ConversationType.GROUP || !currentState.doNotDisturb) return
        updateNotificationSettings(
            doNotDisturb = currentState.doNotDisturb,
            notifyGroupMentions = !currentState.notifyGroupMentionsAndAnnouncements
        )
    }

    /**
     * Applies the new switches optimistically and sends the receive option. The local store is
     * written only after the server accepts; on failure the values from the snapshot taken before
     * the change are restored.
     */
    private fun updateNotificationSettings(
        doNotDisturb: Boolean,
        notifyGroupMentions: Boolean
    ) {
        val currentState = _uiState.value
        // isNotificationSettingsUpdating allows only one request at a time. Groups also wait for
        // their info to load, because the group load overwrites these switches.
        if (
            currentState.isLoading ||
            currentState.isNotificationSettingsUpdating ||
            currentState.targetId.isBlank() ||
            (
                currentState.conversationType == ConversationType.GROUP &&
                    !currentState.isGroupInfoResolved
                )
        ) {
            return
        }
        // currentState still holds the old values and is used for the rollback below.
        _uiState.value = currentState.copy(
            doNotDisturb = doNotDisturb,
            notifyGroupMentionsAndAnnouncements = notifyGroupMentions,
            isNotificationSettingsUpdating = true
        )

        viewModelScope.launch {
            // 0 receives normally; 2 mutes everything, 3 mutes all but mentions and announcements.
            val receiveOpt = when {
                !doNotDisturb -> 0
                notifyGroupMentions -> 3
                else -> 2
            }

            runCatching {
                setReceiveMessageOptRequest(
                    currentState.conversationType,
                    currentState.targetId,
                    receiveOpt
                )
            }.onSuccess {
                // The store is written only after the server accepted the option, so the store and
                // the server agree.
                saveNotificationSettings(
                    currentState.conversationType,
                    currentState.targetId,
                    doNotDisturb,
                    notifyGroupMentions
                )
                _uiState.value = _uiState.value.copy(isNotificationSettingsUpdating = false)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                // The rollback uses the snapshot from before the change, not the current state.
                _uiState.value = _uiState.value.copy(
                    doNotDisturb = currentState.doNotDisturb,
                    notifyGroupMentionsAndAnnouncements = currentState.notifyGroupMentionsAndAnnouncements,
                    isNotificationSettingsUpdating = false
                )
                _events.emit(ConversationEvent.Toast(throwable.message ?: "消息设置保存失败"))
            }
        }
    }

    /**
     * Has no busy or loading guard. The switch flips at once, and only a failure changes it back.
     */
    fun togglePinConversation() {
        val currentState = _uiState.value
        val pinConversation = !currentState.pinConversation
        _uiState.value = currentState.copy(pinConversation = pinConversation)

        viewModelScope.launch {
            runCatching {
                MessageRepository.setConversationPinned(
                    conversationType = currentState.conversationType,
                    targetId = currentState.targetId,
                    isPinned = pinConversation
                )
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                // Restores the value from before the toggle.
                _uiState.value = _uiState.value.copy(pinConversation = currentState.pinConversation)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "置顶设置失败"))
            }
        }
    }

    /**
     * Purely local: the preference is written to the store synchronously and no network call is
     * made, so there is nothing to roll back.
     */
    fun toggleGroupMemberNicknameVisibility() {
        val currentState = _uiState.value
        if (
            currentState.conversationType != ConversationType.GROUP ||
            currentState.targetId.isBlank() ||
            currentState.isLoading ||
            currentState.isActionRunning
        ) {
            return
        }

        val showNicknames = !currentState.showGroupMemberNicknames
        saveGroupMemberNicknameVisibility(currentState.targetId, showNicknames)
        _uiState.value = currentState.copy(showGroupMemberNicknames = showNicknames)
    }

    /**
     * Optimistic like the pin toggle: the new block state shows at once and reverts to the
     * snapshot if updateFriendshipBlack fails.
     */
    fun toggleBlockUser() {
        val currentState = _uiState.value
        if (currentState.conversationType != ConversationType.C2C) return
        val blockUser = !currentState.blockUser
        _uiState.value = currentState.copy(blockUser = blockUser)

        viewModelScope.launch {
            runCatching {
                FriendRepository.updateFriendshipBlack(currentState.targetId, blockUser)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _uiState.value = _uiState.value.copy(blockUser = currentState.blockUser)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "拉黑状态更新失败"))
            }
        }
    }

    fun reportConversation(
        violationType: FeedbackViolationType,
        content: String
    ) {
        val currentState = _uiState.value
        // Only one report at a time, guarded by isReporting.
        if (currentState.conversationType != ConversationType.C2C || currentState.isReporting) return
        val reportedUserId = currentState.targetId
        // The target id must parse as a positive Long. 42 passes, while 0, -5 or abc are rejected
        // with a toast and no request is sent. The original string is what gets reported.
        val reportedId = reportedUserId.toLongOrNull()
        if (reportedId == null || reportedId <= 0L) {
            // tryEmit is used because this method does not suspend.
            _events.tryEmit(ConversationEvent.Toast("用户信息异常"))
            return
        }

        _uiState.value = currentState.copy(isReporting = true)
        viewModelScope.launch {
            runCatching {
                FeedbackRepository.reportUser(
                    reportedUserId = reportedUserId,
                    violationType = violationType,
                    content = content
                )
            }.onSuccess {
                // isReporting is cleared after both outcomes, so another report can be sent.
                _uiState.value = _uiState.value.copy(isReporting = false)
                _events.emit(ConversationEvent.ToastResource(R.string.report_submitted, ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _uiState.value = _uiState.value.copy(isReporting = false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "举报失败，请稍后重试"))
            }
        }
    }

    /**
     * Applies a friendship result. A friend keeps the current name, remark and fields. A
     * non-friend gets the default name back, an empty remark and null custom fields, which makes
     * isFriendEditable false. Friendship is always marked resolved.
     */
    private fun applyFriendState(isFriend: Boolean) {
        val currentState = _uiState.value
        _uiState.value = currentState.copy(
            singleChatName = if (isFriend) currentState.singleChatName else currentState.singleChatDefaultName,
            singleChatRemark = if (isFriend) currentState.singleChatRemark else "",
            friendCustomFields = if (isFriend) currentState.friendCustomFields else null,
            isFriend = isFriend,
            isFriendshipResolved = true
        )
    }

    fun updateNickname(remark: String) {
        val currentState = _uiState.value
        // Only a C2C friend can carry a remark.
        if (currentState.conversationType != ConversationType.C2C || !currentState.isFriend) {
            return
        }

        val normalizedRemark = FriendRepository.normalizeRemark(remark)
        // If the remark is unchanged after normalizeRemark, a success toast is shown without
        // sending any request.
        if (normalizedRemark == currentState.singleChatRemark) {
            _events.tryEmit(ConversationEvent.Toast("好友备注已更新", ToastType.Notice))
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                FriendRepository.saveFriendRemark(
                    conversationType = currentState.conversationType,
                    targetId = currentState.targetId,
                    remark = normalizedRemark
                )
            }.onSuccess { displayName ->
                _uiState.value = _uiState.value.copy(
                    singleChatName = displayName,
                    singleChatRemark = normalizedRemark,
                    conversationTitle = displayName,
                    isActionRunning = false
                )
                _events.emit(ConversationEvent.ToastResource(R.string.friend_info_updated, ToastType.Notice))
                // FriendRemarkUpdated carries the display name returned by saveFriendRemark, which
                // is now also the chat name and the title.
                _events.emit(ConversationEvent.FriendRemarkUpdated(displayName))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                // On failure only the busy flag is cleared; the name and remark keep their
                // previous values.
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "修改昵称失败"))
            }
        }
    }

    fun updateFriendCustomField(
        field: FriendCustomField,
        value: String
    ) {
        val currentState = _uiState.value
        // Requires a loaded C2C friend with custom fields and no running load or action.
        if (!currentState.isFriendEditable()) {
            return
        }

        val normalizedValue = value.trim()
        // A field missing from the map counts as empty. Example: the field is absent and the value
        // is only spaces, so it trims to empty and the method returns without a request.
        val currentValue = currentState.friendCustomFields.orEmpty()[field].orEmpty()
        if (normalizedValue == currentValue) {
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            try {
                setFriendCustomFieldRequest(
                    currentState.targetId,
                    field,
                    normalizedValue
                )
                // The state is read again after the request. If the screen moved to another target
                // or the friendship ended meanwhile, the value is not merged and no toast is
                // shown.
                val latestState = _uiState.value
                if (
                    latestState.targetId == currentState.targetId &&
                    latestState.isFriend
                ) {
                    // The map is merged, so the other fields keep their values while this field is
                    // added or replaced.
                    _uiState.value = latestState.copy(
                        friendCustomFields = latestState.friendCustomFields.orEmpty() + (field to normalizedValue)
                    )
                    _events.emit(ConversationEvent.ToastResource(R.string.friend_info_updated, ToastType.Notice))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Logs with the tag and the field key; the user sees a fixed resource message
                // rather than the exception text.
                LogProvider.error(
                    TAG,
                    "Update friend custom field ${field.key} failed",
                    e
                )
                _events.emit(ConversationEvent.ToastResource(R.string.friend_info_update_failed))
            } finally {
                // finally clears the busy flag after success, failure and cancellation alike.
                setActionRunning(false)
            }
        }
    }

    /**
     * Saves the chosen image through ChatBackgroundRepository for the current account and group,
     * passing a null uri through unchanged. Without a login result and a non-blank account key,
     * nothing happens.
     */
    fun updateGroupAvatar(context: Context, uri: Uri?) {
        val currentState = _uiState.value
        if (currentState.conversationType != ConversationType.GROUP || currentState.targetId.isBlank()) {
            return
        }
        if (currentState.isActionRunning) return

        val loginResult = AuthSessionManager.getLoginResult() ?: return
        val accountKey = loginResult.sessionAccountKey()
        if (accountKey.isNullOrBlank()) return

        // The coroutine keeps the application context rather than the context passed by the
        // caller.
        val appContext = context.applicationContext
        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                ChatBackgroundRepository(appContext).updateBackground(
                    accountKey,
                    currentState.targetId,
                    uri
                )
            }.onSuccess {
                setActionRunning(false)
                _events.emit(ConversationEvent.ToastResource(R.string.group_avatar_updated, ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(TAG, "Update group avatar failed", throwable)
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "修改群聊背景失败"))
            }
        }
    }

    /**
     * Only users with canEditGroupInfo can rename the group, and the name is stored trimmed.
     */
    fun updateGroupName(groupName: String) {
        val currentState = _uiState.value
        // A name that is blank after trimming is rejected.
        val normalizedName = groupName.trim()
        if (
            currentState.conversationType != ConversationType.GROUP ||
            currentState.isLoading ||
            currentState.isActionRunning ||
            !currentState.canEditGroupInfo ||
            normalizedName.isBlank()
        ) {
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                GroupRepository.renameGroup(groupId = currentState.targetId, name = normalizedName)
            }.onSuccess {
                setActionRunning(false)
                // The title still prefers a non-blank remark, read from the current state.
                // Example: with the remark Work, the title stays Work after renaming to Team; with
                // no remark, the title becomes Team.
                _uiState.value = _uiState.value.copy(groupName = normalizedName, conversationTitle = _uiState.value.groupRemark.ifBlank { normalizedName })
                _events.emit(ConversationEvent.ToastResource(R.string.button_text_border_primary, ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(TAG, "Update group name failed", throwable)
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "修改群信息失败"))
            }
        }
    }

    fun updateGroupNotice(groupNotice: String) {
        val currentState = _uiState.value
        // Unlike the name, the notice is sent exactly as given: it is not trimmed and may be
        // empty.
        if (
            currentState.conversationType != ConversationType.GROUP ||
            currentState.isLoading ||
            currentState.isActionRunning ||
            !currentState.canEditGroupInfo
        ) {
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                GroupRepository.updateGroupNotice(currentState.targetId, groupNotice)
            }.onSuccess {
                _uiState.value = _uiState.value.copy(
                    groupNotice = groupNotice,
                    isActionRunning = false
                )
                _events.emit(ConversationEvent.Toast("群公告已更新", ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(TAG, "Update group notice failed", throwable)
                setActionRunning(false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "修改群公告失败"))
            }
        }
    }

    fun updateGroupRemark(remark: String) {
        val currentState = _uiState.value
        // Any user can set a remark, with no permission check. It is trimmed and may be blank, and
        // the title becomes the display name returned by MessageRepository.updateGroupRemark.
        if (
            currentState.conversationType != ConversationType.GROUP ||
            currentState.isLoading ||
            currentState.isActionRunning ||
            currentState.targetId.isBlank()
        ) {
            return
        }

        val normalizedRemark = remark.trim()
        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                MessageRepository.updateGroupRemark(
                    groupId = currentState.targetId,
                    remark = normalizedRemark
                )
            }.onSuccess { displayName ->
                _uiState.value = _uiState.value.copy(
                    conversationTitle = displayName,
                    groupRemark = normalizedRemark,
                    isActionRunning = false
                )
                _events.emit(ConversationEvent.ToastResource(R.string.cancel, ToastType.Notice))
                // GroupRemarkUpdated passes that display name on to the UI.
                _events.emit(ConversationEvent.GroupRemarkUpdated(displayName))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _uiState.value = _uiState.value.copy(isActionRunning = false)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "修改群备注失败"))
            }
        }
    }

    fun updateMyGroupNickname(nickname: String) {
        val currentState = _uiState.value
        val currentProfile = currentState.myGroupMember
        // Needs the user's own member profile from the group load, so it does nothing if the
        // current user was not found among the members.
        if (
            currentProfile == null ||
            currentState.conversationType != ConversationType.GROUP ||
            currentState.isLoading ||
            currentState.isActionRunning ||
            !currentState.isGroupInfoResolved ||
            currentState.targetId.isBlank()
        ) {
            return
        }

        val normalizedNickname = nickname.trim()
        // An unchanged trimmed nickname returns with no request and no toast.
        if (normalizedNickname == currentProfile.nameCard) {
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            try {
                setMyGroupNicknameRequest(currentState.targetId, normalizedNickname)
                // The shown name is rebuilt by resolveDisplayName from the user id, the profile's
                // friend remark, the new name card and the nickname.
                val displayName = resolveDisplayName(
                    currentProfile.userId,
                    currentProfile.friendRemark,
                    normalizedNickname,
                    currentProfile.nickName
                )
                val updatedProfile = currentProfile.copy(
                    displayName = displayName,
                    nameCard = normalizedNickname
                )
                val latestState = _uiState.value
                // Only the current user's tile in memberItems is renamed; the other entries and
                // the add and remove tiles stay as they are.
                _uiState.value = latestState.copy(
                    myGroupMember = updatedProfile,
                    memberItems = latestState.memberItems.map { item ->
                        if (item is MemberAction.MemberInfo && item.userId == currentProfile.userId) {
                            item.copy(displayName = displayName)
                        } else {
                            item
                        }
                    }
                )
                _events.emit(ConversationEvent.ToastResource(R.string.confirm, ToastType.Notice))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogProvider.error(TAG, "Update group nickname failed", e)
                // The exception text is preferred; if there is none, a resource message is shown.
                val message = e.message
                if (message != null) {
                    _events.emit(ConversationEvent.Toast(message))
                } else {
                    _events.emit(ConversationEvent.ToastResource(R.string.group_nickname_update_failed))
                }
            } finally {
                setActionRunning(false)
            }
        }
    }

    /**
     * Dismisses the group when dismissGroup is true and otherwise leaves it, using the request
     * functions given to the constructor.
     */
    fun exitGroup(dismissGroup: Boolean) {
        val snapshot = _uiState.value
        if (snapshot.isActionRunning) return
        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                if (dismissGroup) {
                    dismissGroupRequest(snapshot.targetId)
                } else {
                    quitGroupRequest(snapshot.targetId)
                }
            }.onSuccess {
                _events.emit(ConversationEvent.Toast(if (dismissGroup) "群聊已解散" else "已退出群聊", ToastType.Notice))
                _events.emit(ConversationEvent.ConversationRemoved)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "退出群聊失败"))
            }
            // The busy flag is cleared once the outcome has been handled.
            setActionRunning(false)
        }
    }

    /**
     * Kicks each requested member in a separate parallel request. The whole call counts as failed
     * unless every id comes back with result 1.
     */
    fun removeMembers(userIds: List<String>) {
        val snapshot = _uiState.value
        // Blank ids are dropped and duplicates merged. Example: a, empty, a, b becomes a, b.
        val normalizedIds = userIds.asSequence()
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        if (snapshot.conversationType != ConversationType.GROUP || snapshot.isLoading || snapshot.isActionRunning || normalizedIds.isEmpty()) return
        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                supervisorScope {
                    val groupId = snapshot.targetId
                    val jobs = normalizedIds.map { userId -> async { GroupRepository.kickMembers(groupId, listOf(userId)) } }
                    // Results from all requests are flattened. Example: a and b are requested but
                    // only a comes back with result 1, so removed is {a} and the check throws.
                    val removed = jobs.awaitAll().flatten().filter { it.result == 1 }.map { it.memberID }.toSet()
                    // The exception has no message, so the failure toast uses its fixed fallback
                    // text.
                    if (!removed.containsAll(normalizedIds)) throw IllegalStateException()
                }
            }.onSuccess {
                // The reload runs in its own coroutine, so the toast is sent before the new member
                // list arrives. setActionRunning(false) below can run while the reload still holds
                // isLoading.
                loadGroupConversation(snapshot.targetId, snapshot.conversationTitle)
                _events.emit(ConversationEvent.ToastResource(R.string.enter, ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "移除成员失败"))
            }
            setActionRunning(false)
        }
    }

    fun addMembers(userIds: List<String>) {
        val snapshot = _uiState.value
        val normalizedIds = userIds.asSequence()
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        // Invites every valid id in one request, and requires canInviteGroupMembers from the last
        // group load.
        if (
            snapshot.conversationType != ConversationType.GROUP ||
            snapshot.isLoading ||
            snapshot.isActionRunning ||
            !snapshot.canInviteGroupMembers ||
            normalizedIds.isEmpty()
        ) {
            return
        }

        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                GroupRepository.inviteMembers(
                    groupId = snapshot.targetId,
                    userIds = normalizedIds
                )
            }.onSuccess {
                // Reloads the group so that the new members and tiles appear.
                loadGroupConversation(snapshot.targetId, snapshot.conversationTitle)
                _events.emit(ConversationEvent.ToastResource(R.string.remark_friend, ToastType.Notice))
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _events.emit(ConversationEvent.Toast(throwable.message ?: "添加群成员失败"))
            }
            setActionRunning(false)
        }
    }

    /**
     * Works on the target id alone and has no busy guard. The deleteConversation flag goes to
     * MessageRepository.removeConversation and also picks which success and fallback texts are
     * shown.
     */
    fun removeConversation(deleteConversation: Boolean) {
        val currentState = _uiState.value
        val targetId = currentState.targetId
        if (targetId.isBlank()) return

        setActionRunning(true)
        viewModelScope.launch {
            runCatching {
                MessageRepository.removeConversation(targetId, deleteConversation)
            }.onSuccess {
                _events.emit(ConversationEvent.Toast(if (deleteConversation) "当前会话已删除" else  "当前对话已成功清空", ToastType.Notice))
                _events.emit(ConversationEvent.ConversationRemoved)
            }.onFailure { throwable ->
                if (throwable is CancellationException) {
                    throw throwable
                }
                LogProvider.error(throwable)
                _events.emit(ConversationEvent.Toast(throwable.message ?: if (deleteConversation) "删除会话失败" else "清空聊天记录失败"))
            }
            setActionRunning(false)
        }
    }

    /**
     * Removes the given members after re-checking that the current user may still remove them,
     * drops the removed members from the list and reloads the conversation.
     */
    private suspend fun removeMembers(current: UiState, memberIds: List<String>) {

        try {
            // Group info and members are fetched again instead of trusting memberItems, so
            // permission is judged on the current roles.
            val group = GroupRepository.getGroupInfo(current.targetId)
                ?: throw IllegalStateException("获取群资料失败")
            val members = GroupRepository.getGroupMembers(current.targetId)
            val myId = AuthSessionManager.getLoginResult()?.userId.orEmpty()
            // A user missing from the list is treated as role 0.
            val myRole = members.firstOrNull { it.userId == myId }?.role ?: 0
            val deletable = members.filter { member ->
                GroupRoleChecker.canKickMember(
                    groupType = group.groupType.orEmpty(),
                    operatorId = myId,
                    operatorRole = myRole,
                    memberId = member.userId,
                    memberRole = member.role
                )
            }.map { it.userId }.toSet()
            // If any requested id is no longer removable, nothing is kicked. The early return
            // still runs finally, which clears the busy flag, but skips the reload at the end
            // because this branch has just started one.
            if (!deletable.containsAll(memberIds)) {
                _events.emit(ConversationEvent.Toast("群成员或管理权限已变化，请重新选择"))
                loadGroupConversation(current.targetId, current.conversationTitle)
                return
            }

            val result = GroupRepository.kickMembers(current.targetId, memberIds)
            // Only ids that were requested and came back with result 1 count as removed.
            val success =
                result.filter { it.result == 1 && it.memberID in memberIds }.map { it.memberID }.toSet()

            // Removed members leave the grid right away, before the reload.
            _uiState.value = _uiState.value.copy(
                memberItems = _uiState.value.memberItems.filterNot { item ->
                    item is MemberAction.MemberInfo && item.userId in success
                }
            )

            // Example: three ids requested and two removed gives failed 1, the partial message and
            // a Confirmation toast. If none is removed, the retry message is shown.
            val failed = memberIds.size - success.size
            val message = when {
                success.isEmpty() -> "未能删除群成员，请刷新后重试"
                failed == 0 -> "已删除${success.size}位群成员"
                else -> "已删除${success.size}位群成员，${failed}位删除失败"
            }
            _events.emit(ConversationEvent.Toast(message, if (failed == 0) ToastType.Notice else ToastType.Confirmation))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            LogProvider.error(error)
            _events.emit(ConversationEvent.Toast(error.message ?: "删除群成员失败"))
        } finally {
            // Clears the busy flag whatever the outcome.
            _uiState.value = _uiState.value.copy(isActionRunning = false)
        }
        // Reached after success and after a caught error, so the grid is rebuilt from the server
        // in both cases.
        loadGroupConversation(current.targetId, current.conversationTitle)
    }

    private suspend fun updateGroupBackground(
        context: Context,
        groupId: String,
        state: UiState,
        uri: Uri?
    ) {
        // groupId goes in as the repository's first argument and state.targetId as the second. A
        // null uri selects the reset message instead of the update message.
        try {
            ChatBackgroundRepository(context).updateBackground(
                groupId,
                state.targetId,
                uri
            )
            _events.emit(
                ConversationEvent.Toast(
                    context.getString(if (uri == null) R.string.chat_background_reset_done else R.string.chat_background_update_done),
                    ToastType.Notice
                )
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Only the exception's class name is logged.
            LogProvider.e("Updating group chat background failed: ${error.javaClass.simpleName}")
            _events.emit(
                ConversationEvent.Toast(context.getString(R.string.chat_background_update_failed))
            )
        } finally {
            setActionRunning(false)
        }
    }

    private suspend fun updateNotificationSettingsAction(doNotDisturb: Boolean, state: UiState, notifyGroupMentions: Boolean, model: ConversationSettingsViewModel) {
        // Mentions count only for a group in do-not-disturb. Example: C2C with doNotDisturb and
        // notifyGroupMentions both true gives 0 here and option 2, while the same input for a
        // group gives option 3.
        val showGroupMentions = if (doNotDisturb && state.conversationType == ConversationType.GROUP && notifyGroupMentions) 1 else 0
        val opt = if (!doNotDisturb) 0 else if (showGroupMentions == 1) 3 else 2
        var applied = false
        try {
            // Uses the request and save functions of the view model passed in as model, not those
            // of the receiver.
            model.setReceiveMessageOptRequest(state.conversationType, state.targetId, opt)
            model.saveNotificationSettings(state.conversationType, state.targetId, doNotDisturb, notifyGroupMentions)
            // applied becomes true only when both calls returned without throwing.
            applied = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogProvider.error("ConversationSettings", "Update message notification settings failed", e)
            model._events.emit(ConversationEvent.Toast(message = e.message ?: "设置消息免打扰失败"))
        } finally {
            // Keep the requested values only when both updates went through, otherwise restore the previous ones
            model._uiState.value = model._uiState.value.copy(
                doNotDisturb = if (applied) doNotDisturb else state.doNotDisturb,
                notifyGroupMentionsAndAnnouncements = if (applied) notifyGroupMentions else state.notifyGroupMentionsAndAnnouncements
            )
        }
    }

    /**
     * Adapts FriendRepository.setFriendCustomInfo to the function type of
     * setFriendCustomFieldRequest, so it can be passed to the constructor in place of the default
     * reference.
     */
    class SetFriendCustomFieldRef(private val receiver: FriendRepository) : suspend (String, FriendCustomField, String) -> Unit {
        override suspend fun invoke(friendUserId: String, field: FriendCustomField, value: String) = receiver.setFriendCustomInfo(friendUserId, field, value)
    }

    /**
     * Adapts GroupRepository.setNameCard to the function type of setMyGroupNicknameRequest.
     */
    class SetGroupNicknameRef(private val receiver: GroupRepository) : suspend (String, String) -> Unit {
        override suspend fun invoke(groupId: String, nickname: String) = receiver.setNameCard(groupId, nickname)
    }

    /**
     * Matches the type of saveNotificationSettings; invoke forwards to
     * dispatchUpdateNotificationSettings, which calls the store.
     */
    class UpdateNotificationSettingsRef(private val receiver: ConversationSettingStore) :
        (ConversationType, String, Boolean, Boolean) -> Unit {
        fun dispatchUpdateNotificationSettings(
            conversationType: ConversationType,
            targetId: String,
            doNotDisturb: Boolean,
            notifyGroupMentions: Boolean
        ) = receiver.setDoNotDisturbAndGroupMentions(conversationType, targetId, doNotDisturb, notifyGroupMentions)

        override fun invoke(
            conversationType: ConversationType,
            targetId: String,
            doNotDisturb: Boolean,
            notifyGroupMentions: Boolean
        ) = dispatchUpdateNotificationSettings(conversationType, targetId, doNotDisturb, notifyGroupMentions)
    }

    /**
     * Matches the type of saveGroupMemberNicknameVisibility and forwards to setGroupEnabled.
     */
    class UpdateShowNicknamesRef(private val receiver: ConversationSettingStore) : (String, Boolean) -> Unit {
        fun dispatchUpdateShowGroupMemberNicknames(groupId: String, show: Boolean) = receiver.setGroupEnabled(groupId, show)

        override fun invoke(groupId: String, show: Boolean) = dispatchUpdateShowGroupMemberNicknames(groupId, show)
    }

    companion object {
        /**
         * Tag passed to the log calls that accept one.
         */
        private const val TAG = "ConversationSettings"
        /** The key under which the friend chooser hands back the picked user ids. */
        const val RESULT_SELECTED_USER_IDS = "selected_user_ids"
    }
}
