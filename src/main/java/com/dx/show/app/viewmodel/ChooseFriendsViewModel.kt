/*
 * Backs a screen where the user picks people, either friends or members of one group, and starts a
 * chat or group from the pick. loadMembers records the mode and routes the work. Friend modes go
 * through refreshFriends. Group modes go through loadGroupMembers, which filters members by the
 * current user's role. Both paths sort users by index letter and apply excludedIds. They store the
 * list in shown and publish a UiState whose items put a letter header before each run of users.
 * toggleSelection and createGroup work on shown and selectedIds, so a list must be loaded before
 * picks mean anything; toasts and navigation go out once through navigationEvents.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.init.ApplicationHolder
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.GroupRoleChecker
import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMGroupInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.logging.CrashLogger
import app.model.ConversationType
import app.model.ListItem
import com.dx.show.app.data.model.ToastType
import com.dx.show.core.base.vm.BaseViewModel
import app.resources.DrawableIds
import app.resources.ResourceIds2
import java.util.concurrent.CancellationException

/**
 * 选择好友
 */
class ChooseFriendsViewModel : BaseViewModel() {

    /**
     * Chooses which list loadMembers loads and how members are filtered; TRANSFER_GROUP_OWNER also
     * limits toggleSelection to one pick.
     */
    enum class Mode {
        ADD_GROUP_ADMIN,
        REMOVE_GROUP_ADMIN,
        TRANSFER_GROUP_OWNER,
        DEFAULT,
        CREATE_GROUP,
        GROUP_MEMBER,
        ADD_GROUP_MEMBER,
        REMOVE_GROUP_MEMBER,
        MUTE_GROUP_MEMBER,
        MENTION_GROUP_MEMBER
    }

    /**
     * In friend lists position is the rank after sorting; in group lists it is the index before
     * sorting, because mapIndexed runs before sortedWith.
     */
    data class MemberItem(
        val position: Int,
        val id: String,
        val iconResId: Int,
        val name: String,
        val title: String,
        val indexLetter: String
    )

    /**
     * items mixes Section headers and Contacts in display order; selectedItems follows that order,
     * not the order of picking.
     */
    data class UiState(
        val indexLetters: List<String>? = null,
        val items: List<ListItem> = emptyList(),
        val contacts: List<ListItem.Contact> = emptyList(),
        val showMentionAll: Boolean = false,
        val selectedItems: List<ListItem.Contact> = emptyList()
    )

    sealed interface NavigationEvent {
        data class NavigateToConversation(
            val conversationType: ConversationType,
            val conversationId: String,
            val title: String
        ) : NavigationEvent
        /**
         * Toasts default to ToastType.Confirmation unless a caller passes another type.
         */
        data class ShowToastEvent(val message: String, val detail: String? = null, val type: ToastType = ToastType.Confirmation) : NavigationEvent
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState
    /**
     * Has no replay, so an event emitted while nothing collects is not kept for a later collector.
     */
    private val _navigationEvent = MutableSharedFlow<NavigationEvent>()
    val navigationEvents: SharedFlow<NavigationEvent> = _navigationEvent
    /**
     * Both group calls go through these function values rather than calling GroupRepository at
     * each use.
     */
    private val groupInfoLoader: suspend (String) -> V2TIMGroupInfo? = GroupRepository::getGroupInfo
    private val groupMembersLoader: suspend (String) -> List<GroupRepository.GroupMemberProfile> =
        GroupRepository::getGroupMembers
    /**
     * Falls back to an empty id when no one is logged in; blank ids are filtered out of group
     * lists anyway.
     */
    private val currentUserId: () -> String = { AuthSessionManager.getLoginResult()?.userId ?: "" }

    init {
        viewModelScope.launch {
            // Every emission of the relation states reloads the whole friend list.
            FriendRepository.friendshipRelationStates.collect {
                refreshFriends()
            }
        }
    }

    private fun refreshFriends() {
        viewModelScope.launch {
            // A failed fetch is logged and toasted, then the code goes on with an empty list, so
            // the screen shows no friends. Cancellation is rethrown so the coroutine still stops.
            val friendMap = runCatching { FriendRepository.fetchFriendList() }.onFailure { t ->
                if (t is CancellationException) {
                    throw t
                }
                CrashLogger.logToFile(t)
                _navigationEvent.emit(NavigationEvent.ShowToastEvent(t.message ?: "加载好友列表失败"))
            }.getOrDefault(emptyList())
            val items = friendMap
                .map { status ->
                    val userId = status.userID.orEmpty()
                    val title = status.userProfile?.nickName.orEmpty()
                    val remark = status.friendRemark.orEmpty()
                    // Remark wins, then nickname, then id: remark "Bob" with nickname "Robert"
                    // shows "Bob"; both blank shows the user id.
                    val displayName = if (remark.isNotBlank()) remark else if (title.isNotBlank()) title else userId
                    val indexLetter = IndexLetterUtil.getIndexLetter(displayName)
                    // position starts at 0 here and is set to the sorted rank in the mapIndexed
                    // below.
                    MemberItem(
                        position = 0,
                        id = userId,
                        iconResId = DrawableIds.avatarPlaceholder,
                        name = status.userProfile?.faceUrl.orEmpty(),
                        title = displayName,
                        indexLetter = indexLetter
                    )
                }
                .sortedWith(
                    compareBy<MemberItem> { it.indexLetter == "#" }
                        .thenBy { it.indexLetter }
                        .thenBy { IndexLetterUtil.toSortKey(it.title) }
                )
            val mapped = items.mapIndexed { index, item ->
                item.copy(position = index)
            }
            val indexLetters = mapped.map { it.indexLetter }.distinct()
            // Replaces the whole state, so contacts and canManageMembers go back to their
            // defaults.
            // A group screen opened meanwhile keeps its members.
            if (mode !in FRIEND_MODES) return@launch
            shown = buildDisplayItems(mapped, excludedIds)
            // selectedIds survive the refresh; a picked user who is no longer shown drops out of
            // selectedItems but stays in selectedIds.
            _uiState.value = UiState(indexLetters = shown.map { it.indexLetter }.distinct(), items = toListItems(shown, selectedIds), selectedItems = selectedOf(shown))
        }
    }

    fun loadGroupMembers(
        groupId: String,
        mode: Mode? = null,
        atAllowed: Boolean = false,
        ownerFlag: Boolean = false,
        filterByRole: Boolean = false
    ) {
        viewModelScope.launch {
            runCatching {
                if (atAllowed) {
                    val info = groupInfoLoader(groupId)
                    // A live-broadcast group type refuses the @ list; the thrown message becomes
                    // the toast in onFailure.
                    if (info?.groupType == "AVChatRoom") {
                        throw IllegalStateException("直播群不支持 @ 消息")
                    }
                }
                val members = groupMembersLoader(groupId)
                // Plain GROUP_MEMBER and the @ list take all members unfiltered; every other group
                // mode falls into the role checks below.
                if (!filterByRole && !ownerFlag && mode == null) {
                    members
                } else {
                    // 按当前用户在群内的角色筛选可操作的成员
                    val info = groupInfoLoader(groupId)
                    val selfId = currentUserId()
                    // A caller missing from the member list is treated as role 0.
                    val selfRole = members.firstOrNull { it.userId == selfId }?.role ?: 0
                    val groupType = info?.groupType.orEmpty()
                    members.filter { member ->
                        when (mode) {
                            Mode.TRANSFER_GROUP_OWNER -> {
                                GroupRoleChecker.canTransferOwner(groupType, selfRole) &&
                                    member.role in setOf(200, 300)
                            }
                            // With no mode, ownerFlag (member removal) uses canOperateMember, and
                            // the mute path uses canSelectMember.
                            null -> if (ownerFlag) {
                                GroupRoleChecker.canOperateMember(groupType, selfId, selfRole, member.userId, member.role)
                            } else {
                                GroupRoleChecker.canSelectMember(groupType, selfId, selfRole, member.userId, member.role)
                            }
                            else -> GroupRoleChecker.canManageAdmins(groupType, selfRole) &&
                                member.role == if (mode == Mode.ADD_GROUP_ADMIN) 200 else 300
                        }
                    }
                }
            }.onSuccess { result ->
                val selfId = currentUserId()
                // Sorting puts "#" last, then orders by letter, then by sort key: letters B, #, A
                // come out A, B, #.
                val sortedItems = result
                    .filter { it.userId.isNotBlank() && it.userId != selfId }
                    .mapIndexed { index, member ->
                        MemberItem(
                            position = index,
                            id = member.userId,
                            iconResId = DrawableIds.avatarPlaceholder,
                            name = member.avatarUrl,
                            title = member.displayName,
                            indexLetter = IndexLetterUtil.getIndexLetter(member.displayName)
                        )
                    }
                    .sortedWith(
                        compareBy<MemberItem> { it.indexLetter == "#" }
                            .thenBy { it.indexLetter }
                            .thenBy { IndexLetterUtil.toSortKey(it.title) }
                    )
                // Taken from result, which still contains the caller, because the filter above
                // that drops self only feeds sortedItems.
                val selfRole = result.firstOrNull { it.userId == selfId }?.role ?: 0
                shown = buildDisplayItems(sortedItems, excludedIds)
                _uiState.value = UiState(
                    indexLetters = sortedItems.map { it.indexLetter }.distinct(),
                    items = toListItems(buildDisplayItems(sortedItems, excludedIds), selectedIds),
                    contacts = emptyList(),
                    showMentionAll = atAllowed && GroupRoleChecker.canAtAll(selfRole)
                )
            }.onFailure { t ->
                if (t is CancellationException) {
                    throw t
                }
                CrashLogger.logToFile(t)
                // Any failure clears the whole list instead of keeping the previous one.
                _uiState.value = UiState()
                _navigationEvent.emit(NavigationEvent.ShowToastEvent(t.message ?: "加载群成员失败"))
            }
        }
    }

    fun loadGroupAtMembers(groupId: String) {
        loadGroupMembers(groupId, atAllowed = true)
    }

    fun loadGroupAdminMembers(groupId: String) {
        loadGroupMembers(groupId, mode = Mode.ADD_GROUP_ADMIN)
    }

    fun loadGroupOwnerMembers(groupId: String) {
        loadGroupMembers(groupId, ownerFlag = true)
    }

    fun loadGroupTransferMembers(groupId: String) {
        loadGroupMembers(groupId, mode = Mode.TRANSFER_GROUP_OWNER, ownerFlag = true)
    }

    fun createGroup(groupName: String, contacts: List<ListItem.Contact>) {
        viewModelScope.launch {
            // More than 499 picked friends is refused with a toast formatted with 500.
            if (contacts.size > 499) {
                _navigationEvent.emit(
                    NavigationEvent.ShowToastEvent(
                        ApplicationHolder.getApplication().getString(ResourceIds2.createGroupMemberLimit, 500)
                    )
                )
                return@launch
            }
            // 只选了一个人时直接进入单聊
            if (contacts.size == 1) {
                val contact = contacts.single()
                _navigationEvent.emit(
                    NavigationEvent.NavigateToConversation(ConversationType.C2C, contact.userId, contact.name)
                )
                return@launch
            }
            runCatching {
                val groupId = GroupRepository.createGroup(
                    groupName = groupName,
                    contacts.map { it.userId }
                )
                // A blank id counts as failure and goes to onFailure with its message.
                if (groupId.isBlank()) {
                    throw IllegalStateException("创建群聊失败")
                }
                val selfDisplayName = AuthSessionManager.getLoginResult()
                    ?.displayNickname()
                    ?.takeIf { it.isNotBlank() }
                    ?: "当前用户"
                // The welcome text is skipped in teen mode. A throw while sending also lands in
                // onFailure, so no navigation follows.
                if (!TeenModeManager.isEnabled()) {
                    MessageRepository.sendTextMessage(
                        ConversationType.GROUP,
                        groupId,
                        "$selfDisplayName 创建了群聊，大家开始聊天吧"
                    )
                }
                groupId
            }.onSuccess { groupId ->
                _navigationEvent.emit(
                    NavigationEvent.NavigateToConversation(ConversationType.GROUP, groupId, groupName)
                )
            }.onFailure { t ->
                if (t is CancellationException) {
                    throw t
                }
                CrashLogger.logToFile(t)
                _navigationEvent.emit(NavigationEvent.ShowToastEvent(t.message ?: "创建群聊失败"))
            }
        }
    }

    /**
     * Drops users whose ids are in excludedIds; with an empty set the list passes through
     * unchanged.
     */
    private fun buildDisplayItems(items: List<MemberItem>, excludedIds: Set<String>): List<MemberItem> {
        return items.filter { it.id !in excludedIds }
    }

    /**
     * Set by loadMembers before any load starts; refreshFriends and toggleSelection read it later.
     */
    private var mode: Mode = Mode.DEFAULT
    /**
     * The list currently displayed after exclusion; toggleSelection and selectedOf rebuild the UI
     * from it.
     */
    private var shown: List<MemberItem> = emptyList()
    /**
     * Insertion-ordered ids of picked users, kept across reloads until toggled off.
     */
    private val selectedIds = linkedSetOf<String>()
    /**
     * Set only by ADD_GROUP_MEMBER and kept for later loads; it holds the ids of users already in
     * the group.
     */
    private var excludedIds: Set<String> = emptySet()

    /**
     * Loads what [mode] picks from: the friends (to start a chat or group, or to invite, less those
     * already in the group), or the group's members the current user may act on in that mode.
     */
    fun loadMembers(mode: Mode, groupId: String) {
        this.mode = mode
        when (mode) {
            Mode.DEFAULT, Mode.CREATE_GROUP -> refreshFriends()
            Mode.ADD_GROUP_MEMBER -> viewModelScope.launch {
                // Loading the group first means refreshFriends hides current members; if loading
                // fails, the set is empty and no friend is hidden.
                excludedIds = runCatching { groupMembersLoader(groupId).map { it.userId }.toSet() }.getOrDefault(emptySet())
                refreshFriends()
            }
            Mode.GROUP_MEMBER -> loadGroupMembers(groupId)
            Mode.MENTION_GROUP_MEMBER -> loadGroupAtMembers(groupId)
            Mode.REMOVE_GROUP_MEMBER -> loadGroupOwnerMembers(groupId)
            Mode.MUTE_GROUP_MEMBER -> loadGroupMembers(groupId, filterByRole = true)
            Mode.TRANSFER_GROUP_OWNER -> loadGroupTransferMembers(groupId)
            Mode.ADD_GROUP_ADMIN -> loadGroupAdminMembers(groupId)
            Mode.REMOVE_GROUP_ADMIN -> loadGroupMembers(groupId, mode = Mode.REMOVE_GROUP_ADMIN)
        }
    }

    /** Picks or drops one user; a new owner is a single pick, so picking another replaces it. */
    fun toggleSelection(userId: String) {
        // remove returns false when the id was not picked, so one call either drops an existing
        // pick or adds a new one.
        if (!selectedIds.remove(userId)) {
            // In transfer mode, picking X then Y leaves only Y; picking X twice leaves nothing.
            if (mode == Mode.TRANSFER_GROUP_OWNER) selectedIds.clear()
            selectedIds.add(userId)
        }
        // copy keeps indexLetters and showMentionAll, and only items and selectedItems are
        // rebuilt.
        _uiState.value = _uiState.value.copy(items = toListItems(shown, selectedIds), selectedItems = selectedOf(shown))
    }

    /** Creates a group with the picked friends, named after them. */
    fun createGroup() {
        val contacts = _uiState.value.selectedItems
        // Names join with "、" and are cut to 30 characters: Ann, Bo, Cy gives "Ann、Bo、Cy".
        createGroup(contacts.joinToString("、") { it.name }.take(30), contacts)
    }

    /** The list as the adapter shows it: a letter header before the first user of each letter. */
    private fun toListItems(items: List<MemberItem>, selected: Set<String>): List<ListItem> = buildList {
        // Starts as null so the first user always gets a header; letters A, A, B yield Section A,
        // two users, Section B, one user.
        var letter: String? = null
        items.forEach { item ->
            if (item.indexLetter != letter) {
                letter = item.indexLetter
                add(ListItem.Section(item.indexLetter))
            }
            add(item.toContact(item.id in selected))
        }
    }

    /**
     * Marks every returned contact as selected, in the order of items.
     */
    private fun selectedOf(items: List<MemberItem>) = items.filter { it.id in selectedIds }.map { it.toContact(true) }

    // MemberItem keeps the avatar url in name and the display name in title.
    private fun MemberItem.toContact(selected: Boolean) =
        ListItem.Contact(position.toLong(), id, iconResId, name, title, indexLetter, selected)

    private companion object {
        // The modes whose list comes from friends; refreshFriends publishes nothing for any other
        // mode.
        val FRIEND_MODES = setOf(Mode.DEFAULT, Mode.CREATE_GROUP, Mode.ADD_GROUP_MEMBER)
    }
}
