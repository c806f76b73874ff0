/*
 * Drives a group-management screen: it loads a group's info and members, works out which
 * management actions the signed-in user may take, and performs mute, admission, ownership and
 * administrator changes through injected suspend requests. Each public action follows the same
 * path: check uiState, set isActionRunning, fetch group and members again, recompute permissions
 * with updateGroupState, re-check the request against that fresh data, call the request, then
 * report the result as a one-shot GroupManagementEvent. The isLoading and isActionRunning flags in
 * the shared uiState make calls that arrive while a load or action is in flight return without
 * effect. Failures are logged with CrashLogger and reported as events rather than thrown.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.core.util.GroupRoleChecker
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Each request is a constructor parameter whose default delegates to GroupRepository,
 * MessageRepository or V2TIMManager, so callers can pass substitutes. The default
 * setAdmissionRequest routes invite mode to setJoinApproveOption and every other call to
 * setJoinAddOption. The default currentUserId gives an empty string when the SDK reports no login
 * user.
 */
class GroupManagementViewModel(
    private val getGroupInfoRequest: suspend (String) -> V2TIMGroupInfo? = { groupId ->
        GroupRepository.fetchGroupsInfo(listOf(groupId)).firstOrNull()
    },
    private val getMembersRequest: suspend (String) -> List<GroupRepository.GroupMemberProfile> = { groupId ->
        GroupRepository.getGroupMembers(groupId)
    },
    private val muteAllRequest: suspend (String, Boolean) -> Unit = GroupRepository::setAllMembersMuted,
    private val muteMemberRequest: suspend (String, String, Int) -> Unit = GroupRepository::setMemberMuted,
    private val currentUserId: () -> String = {
        V2TIMManager.getInstance().loginUser.orEmpty()
    },
    private val setAdmissionRequest: suspend (
        groupId: String,
        isInviteMode: Boolean,
        option: Int
    ) -> Unit = { groupId, isInviteMode, option ->
        if (isInviteMode) GroupRepository.setJoinApproveOption(groupId, option) else GroupRepository.setJoinAddOption(groupId, option)
    },
    private val transferOwnerRequest: suspend (
        groupId: String,
        userId: String
    ) -> Unit = GroupRepository::transferOwner,
    private val setAdministratorRequest: suspend (
        groupId: String,
        userId: String,
        grant: Boolean
    ) -> Unit = GroupRepository::setMemberAdmin,
    private val sendMuteNotification: suspend (
        groupId: String,
        operatorName: String,
        mute: Boolean
    ) -> Unit = MessageRepository::sendMutedNotification
) : BaseViewModel() {

    // Snapshot rendered by the screen. The can* flags come only from freshly fetched data in
    // updateGroupState, or are cleared, and canManage is true when any of the four specific flags
    // is true.
    data class GroupManagementUiState(
        val groupId: String = "",
        val isLoading: Boolean = false,
        val isActionRunning: Boolean = false,
        val canManage: Boolean = false,
        val canManageMute: Boolean = false,
        val canManageAdmission: Boolean = false,
        val canTransferOwner: Boolean = false,
        val canManageAdministrators: Boolean = false,
        val members: List<GroupRepository.GroupMemberProfile> = emptyList(),
        val allMuted: Boolean = false,
        val joinOption: Int = 1,
        val inviteOption: Int = 1
    )

    // One-shot result shown as a toast. closeManagement asks the screen to leave management, and
    // only a successful ownership transfer sets it.
    data class GroupManagementEvent(
        val message: String,
        val type: ToastType = ToastType.Confirmation,
        val closeManagement: Boolean = false
    )

    private val _uiState = MutableStateFlow(GroupManagementUiState())
    val uiState: StateFlow<GroupManagementUiState> = _uiState.asStateFlow()

    // With no replay, an event emitted while nothing collects is dropped. With a slow collector,
    // up to four events are buffered before emit suspends.
    private val _events = MutableSharedFlow<GroupManagementEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<GroupManagementEvent> = _events.asSharedFlow()

    fun loadGroupManagement(groupId: String) {
        /**
         * Ignores blank ids and any call made while a load or action is running, so a reload
         * cannot overwrite state in the middle of an action.
         */
        if (groupId.isBlank() || _uiState.value.isLoading || _uiState.value.isActionRunning) return

        /**
         * Stores the id and clears every permission flag before fetching, so nothing stays enabled
         * from a previous group or an old role while loading.
         */
        _uiState.value = _uiState.value.copy(
            groupId = groupId,
            isLoading = true,
            canManage = false,
            canManageMute = false,
            canManageAdmission = false,
            canTransferOwner = false,
            canManageAdministrators = false
        )
        viewModelScope.launch {
            try {
                // On success, updateGroupState fills members and permissions. On failure the flags
                // stay cleared, so no action is enabled.
                val (groupInfo, members) = fetchGroupAndMembers(groupId)
                updateGroupState(groupInfo, members)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "加载群管理失败"))
            } finally {
                // Runs on success, failure and cancellation, so the loading flag cannot stay on.
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

    fun setAllMuted(muted: Boolean) {
        val state = _uiState.value
        // Skips the request when the group is already in the requested state, e.g. muted=true
        // while allMuted is already true.
        if (state.isLoading || state.isActionRunning || !state.canManageMute || state.allMuted == muted) return

        _uiState.value = state.copy(isActionRunning = true)
        viewModelScope.launch {
            try {
                // Fetching again before acting means the permission check below uses server data
                // rather than the flags the screen was showing.
                val (groupInfo, members) = fetchGroupAndMembers(state.groupId)
                updateGroupState(groupInfo, members)
                if (_uiState.value.canManageMute) {
                    muteAllRequest(state.groupId, muted)
                } else {
                    _events.emit(GroupManagementEvent("群管理权限已变化，请重新进入群管理"))
                    return@launch
                }
                // allMuted changes locally only after muteAllRequest returns without throwing. A
                // failure there jumps to the outer catch and leaves allMuted as it was.
                _uiState.value = _uiState.value.copy(allMuted = muted)
                // The operator's display name for the notification comes from the member list just
                // fetched, matched on currentUserId.
                val operatorName = members.first { it.userId == currentUserId() }.displayName
                // Notification failures are handled apart from the outer catch. Muting has already
                // succeeded at this point, so this path emits its own message and returns instead
                // of reporting a generic mute failure.
                try {
                    sendMuteNotification(state.groupId, operatorName, muted)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    CrashLogger.error("GroupManagement", "Send all-member mute notification failed", e)
                    _events.emit(GroupManagementEvent("禁言设置已生效，通知消息发送失败"))
                    return@launch
                }
                _events.emit(
                    GroupManagementEvent(
                        if (muted) "已开启全体禁言" else "已解除全体禁言",
                        ToastType.Notice
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "设置全体禁言失败"))
            } finally {
                _uiState.value = _uiState.value.copy(isActionRunning = false)
            }
        }
    }

    fun setMembersMuted(userIds: List<String>, muted: Boolean) {
        val state = _uiState.value
        // Blank ids are dropped and duplicates collapsed, so each member gets at most one request
        // and an all-blank list is ignored.
        val targets = userIds.filter { it.isNotBlank() }.distinct()
        if (state.isLoading || state.isActionRunning || !state.canManageMute || targets.isEmpty()) return

        _uiState.value = state.copy(isActionRunning = true)
        viewModelScope.launch {
            try {
                val (groupInfo, members) = fetchGroupAndMembers(state.groupId)
                updateGroupState(groupInfo, members)

                val operatorId = currentUserId()
                // The role falls back to 0 when the operator is missing from the fresh member
                // list.
                val operatorRole = members
                    .firstOrNull { it.userId == operatorId }
                    ?.role
                    ?: 0
                val groupType = groupInfo.groupType.orEmpty()
                // Targets must be members that GroupRoleChecker.canKickMember allows this operator
                // to act on, given the group type and both roles. If any target falls outside that
                // set, no request is sent and the user is asked to choose again.
                val movableIds = members
                    .filter { member ->
                        GroupRoleChecker.canKickMember(
                            groupType = groupType,
                            operatorId = operatorId,
                            operatorRole = operatorRole,
                            memberId = member.userId,
                            memberRole = member.role
                        )
                    }
                    .map { it.userId }
                    .toSet()
                if (!movableIds.containsAll(targets)) {
                    _events.emit(GroupManagementEvent("群成员或管理权限已变化，请重新选择"))
                    return@launch
                }

                // Requests go one at a time. A failure for one member is logged and skipped, so
                // the remaining members are still attempted.
                var mutedCount = 0
                targets.forEach { targetUserId ->
                    try {
                        muteMemberRequest(
                            state.groupId,
                            targetUserId,
                            if (muted) -1 else 0
                        )
                        mutedCount++
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        CrashLogger.error(e)
                    }
                }

                // Example: three targets where two requests succeed give mutedCount 2 and
                // failedCount 1, so the message joins a success part and a failure part and uses
                // Confirmation. All three succeeding gives only the success part, with Notice.
                val failedCount = targets.size - mutedCount
                val actionName = if (muted) "禁言" else "解除禁言"
                val message = buildList {
                    if (mutedCount > 0) add("已为${mutedCount}位成员${actionName}")
                    if (failedCount > 0) add("${failedCount}位成员操作失败")
                }.joinToString("，")
                _events.emit(GroupManagementEvent(message, if (failedCount == 0) ToastType.Notice else ToastType.Confirmation))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "设置成员禁言失败"))
            } finally {
                _uiState.value = _uiState.value.copy(isActionRunning = false)
            }
        }
    }

    fun transferOwnership(userId: String) {
        val state = _uiState.value
        if (state.isLoading || state.isActionRunning || !state.canTransferOwner || userId.isBlank()) return

        _uiState.value = state.copy(isActionRunning = true)
        viewModelScope.launch {
            try {
                val (groupInfo, members) = fetchGroupAndMembers(state.groupId)
                updateGroupState(groupInfo, members)
                // The signed-in user is excluded, so transferring ownership to oneself never finds
                // a target.
                val target = members.firstOrNull { it.userId == userId && it.userId != currentUserId() }
                // A missing target has a null role, which is not in the set. It is therefore
                // rejected just like a target holding any role other than member or admin.
                if (!_uiState.value.canTransferOwner ||
                    target?.role !in setOf(
                        V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER,
                        V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                    )
                ) {
                    _events.emit(GroupManagementEvent("群成员或管理权限已变化，请重新选择"))
                    return@launch
                }

                transferOwnerRequest(state.groupId, userId)
                // After a successful transfer the user no longer holds owner rights, so every flag
                // is cleared locally without fetching again, and the event asks the screen to
                // close.
                _uiState.value = _uiState.value.copy(
                    canManage = false,
                    canManageMute = false,
                    canManageAdmission = false,
                    canTransferOwner = false,
                    canManageAdministrators = false
                )
                _events.emit(GroupManagementEvent("已转让群主", ToastType.Notice, closeManagement = true))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "转让群主失败"))
            } finally {
                _uiState.value = _uiState.value.copy(isActionRunning = false)
            }
        }
    }

    fun setAdministrators(userIds: List<String>, grant: Boolean) {
        val state = _uiState.value
        val targets = userIds.filter { it.isNotBlank() }.distinct()
        if (state.isLoading || state.isActionRunning || !state.canManageAdministrators || targets.isEmpty()) return

        _uiState.value = state.copy(isActionRunning = true)
        viewModelScope.launch {
            try {
                val (groupInfo, members) = fetchGroupAndMembers(state.groupId)
                updateGroupState(groupInfo, members)
                // Granting requires each target to be a plain member right now, and revoking
                // requires each to be an admin. The signed-in user is never eligible.
                val expectedRole = if (grant) {
                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER
                } else {
                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                }
                val eligibleIds = members
                    .filter { it.userId != currentUserId() && it.role == expectedRole }
                    .mapTo(linkedSetOf()) { it.userId }
                // Permission is checked again here, after the fetch, together with target
                // eligibility. If either check fails, nothing is sent.
                if (!_uiState.value.canManageAdministrators || !eligibleIds.containsAll(targets)) {
                    _events.emit(GroupManagementEvent("群成员或管理权限已变化，请重新选择"))
                    return@launch
                }

                // Insertion-ordered set of ids whose request returned without throwing. Failed ids
                // are only logged.
                val successfulIds = linkedSetOf<String>()
                targets.forEach { userId ->
                    try {
                        setAdministratorRequest(state.groupId, userId, grant)
                        successfulIds += userId
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        CrashLogger.error(e)
                    }
                }

                val successfulRole = if (grant) {
                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN
                } else {
                    V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER
                }
                // Writes the new roles of the successful members into the fetched list instead of
                // fetching again. The signed-in user is never a target, so the recomputed
                // permission flags stay the same.
                updateGroupState(
                    groupInfo,
                    members.map { member ->
                        if (member.userId in successfulIds) member.copy(role = successfulRole) else member
                    }
                )

                // Example: granting to two members where one request throws gives one success and
                // failedCount 1, so the toast reports both parts with Confirmation.
                val failedCount = targets.size - successfulIds.size
                val actionName = if (grant) "添加" else "移除"
                val message = buildList {
                    if (successfulIds.isNotEmpty()) add("已${actionName}${successfulIds.size}位管理员")
                    if (failedCount > 0) add("${failedCount}位成员操作失败")
                }.joinToString("，")
                _events.emit(
                    GroupManagementEvent(
                        message,
                        if (failedCount == 0) ToastType.Notice else ToastType.Confirmation
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "修改管理员失败"))
            } finally {
                _uiState.value = _uiState.value.copy(isActionRunning = false)
            }
        }
    }

    fun updateJoinOption(isInviteMode: Boolean, option: Int) {
        val state = _uiState.value
        // Compares against the option field that isInviteMode selects, so asking for the value
        // already set returns early.
        val currentOption = if (isInviteMode) state.inviteOption else state.joinOption
        // Values other than 0, 1 and 2 are ignored without emitting an event.
        if (state.isLoading || state.isActionRunning || !state.canManageAdmission ||
            option !in setOf(0, 1, 2) ||
            option == currentOption
        ) return

        _uiState.value = state.copy(isActionRunning = true)
        viewModelScope.launch {
            try {
                val (groupInfo, members) = fetchGroupAndMembers(state.groupId)
                updateGroupState(groupInfo, members)
                // The fresh permission decides, because admission rights may have changed since
                // the screen was shown.
                if (!_uiState.value.canManageAdmission) {
                    _events.emit(GroupManagementEvent("群管理权限已变化，请重新进入群管理"))
                    return@launch
                }
                setAdmissionRequest(state.groupId, isInviteMode, option)
                // The local option changes only after the request returns. A failure keeps the
                // previous value and is reported through the outer catch.
                _uiState.value = if (isInviteMode) {
                    _uiState.value.copy(inviteOption = option)
                } else {
                    _uiState.value.copy(joinOption = option)
                }
                _events.emit(
                    GroupManagementEvent(
                        "已更新${if (isInviteMode) "邀请入群" else "申请加群"}方式",
                        ToastType.Notice
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error(e)
                _events.emit(GroupManagementEvent(e.message ?: "修改加群方式失败"))
            } finally {
                _uiState.value = _uiState.value.copy(isActionRunning = false)
            }
        }
    }

    // The one place where permissions are derived. The signed-in user's role comes from the member
    // list (0 when absent) and is passed with the group type to four GroupRoleChecker checks. The
    // result replaces the members, mute state and both admission options in uiState.
    private fun updateGroupState(
        groupInfo: V2TIMGroupInfo,
        members: List<GroupRepository.GroupMemberProfile>
    ) {
        val currentRole = members
            .firstOrNull { it.userId == currentUserId() }
            ?.role
            ?: 0
        val groupType = groupInfo.groupType.orEmpty()
        val canManageMute = GroupRoleChecker.canManageOpenRoom(groupType, currentRole)
        val canManageAdmission = GroupRoleChecker.canManageWorkOrMeeting(groupType, currentRole)
        val canTransferOwner = GroupRoleChecker.isOwnerOfWorkGroup(groupType, currentRole)
        val canManageAdministrators = GroupRoleChecker.isOwnerOfOpenRoom(groupType, currentRole)
        // Each call overwrites allMuted, joinOption and inviteOption with the fetched group info,
        // replacing any value an action set locally.
        _uiState.value = _uiState.value.copy(
            canManage = canManageMute || canManageAdmission || canTransferOwner || canManageAdministrators,
            canManageMute = canManageMute,
            canManageAdmission = canManageAdmission,
            canTransferOwner = canTransferOwner,
            canManageAdministrators = canManageAdministrators,
            members = members,
            allMuted = groupInfo.isAllMuted,
            joinOption = groupInfo.groupAddOpt,
            inviteOption = groupInfo.groupApproveOpt
        )
    }

    // Group info is fetched first, and members only when it is non-null. A null result throws
    // IllegalStateException through error(), and each caller's generic catch turns that into an
    // event carrying its message.
    private suspend fun fetchGroupAndMembers(
        groupId: String
    ): Pair<V2TIMGroupInfo, List<GroupRepository.GroupMemberProfile>> =
        getGroupInfoRequest(groupId)?.let {
            Pair(it, getMembersRequest(groupId))
        } ?: error("获取群资料失败")

}
