/*
 * Loads the groups the user has joined, newest activity first, and publishes them as display items
 * through a read-only StateFlow. `loadGroups` fetches the groups and resolves an avatar list and a
 * display name for each one. A failed avatar or name lookup is logged and replaced by a fallback,
 * so one bad group does not drop the whole list. If the fetch itself fails, the published list is
 * cleared.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import app.model.ConversationType
import app.model.MyGroupItem
import com.dx.show.app.core.util.CustomDataParser
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MyGroupsViewModel : BaseViewModel() {
    /**
     * Starts empty, and each finished load replaces the whole list.
     */
    private val mutableGroups = MutableStateFlow<List<MyGroupItem>>(emptyList())
    val groups: StateFlow<List<MyGroupItem>> = mutableGroups.asStateFlow()

    fun loadGroups() {
        // The work runs in `viewModelScope`, so clearing the view model cancels a load that is
        // still in progress.
        viewModelScope.launch {
            runCatching {
                val resolvedGroups = GroupRepository.fetchJoinedGroups()
                    .sortedByDescending { it.lastMessageTime }
                    .map { group ->
                        val groupId = group.groupID.orEmpty()
                        val memberUrls = try {
                            // If this lookup fails, the avatars fall back to the group's `faceUrl`
                            // alone, or to an empty list when `faceUrl` is null.
                            GroupRepository.getMemberIds(groupId)
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that the general `Exception` catch below
                            // cannot swallow it.
                            throw e
                        } catch (e: Exception) {
                            CrashLogger.w(e)
                            listOfNotNull(group.faceUrl)
                        }
                        val customName = try {
                            val conversation = MessageRepository.getConversation(ConversationType.GROUP, groupId)
                            CustomDataParser.getGroupRemark(conversation?.customData)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            CrashLogger.w(e)
                            ""
                        }
                        // For example, a blank remark and a null `groupName` for group "g1" give
                        // the display name "g1".
                        val displayName = customName
                            .ifBlank { group.groupName.orEmpty().ifBlank { groupId } }
                        MyGroupItem(
                            id = groupId,
                            name = displayName,
                            avatarUrls = memberUrls,
                            memberCountText = "${group.memberCount}位成员",
                        )
                    }
                // The list is published only after every group has been resolved, so observers
                // never see it half built.
                mutableGroups.value = resolvedGroups
            }.onFailure { throwable ->
                // Let coroutine cancellation propagate
                if (throwable is CancellationException) throw throwable
                CrashLogger.w(throwable)
                // A failed fetch or mapping leaves observers with an empty list rather than stale
                // data.
                mutableGroups.value = emptyList()
            }
        }
    }
}
