/*
 * Draws each UiState onto the fragment's view binding, and commonCollectViewState attaches it to
 * the uiState flow. Every emission sets the text, visibility, enabled state and switch values of
 * all the views it touches again, so nothing from an earlier state is left behind. Whether the
 * conversation is a group decides which rows show. The loading, action-running and resolved flags
 * decide which controls accept input.
 */
package com.dx.show.ui.fragments

import androidx.core.view.isVisible
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.UiState
import kotlinx.coroutines.flow.FlowCollector
import app.model.ConversationType
import app.model.FriendCustomField
import app.model.MemberAction
import app.resources.DrawableIds as Drawables
import app.resources.StringIds as Strings

class StateRenderCollector(
    private val fragment: ConversationSettingsFragment,
) : FlowCollector<UiState> {
    override suspend fun emit(value: UiState) {
        val binding = fragment.binding
        val isGroup = value.conversationType == ConversationType.GROUP
        // Only MemberInfo entries count as members and other MemberAction items are skipped, so a
        // list of 5 items with 3 MemberInfo shows a count of 3.
        val memberCount = value.memberItems.count { it is MemberAction.MemberInfo }
        binding.headerText.text = if (isGroup) {
            fragment.getString(Strings.group_info_title, memberCount)
        } else {
            fragment.getString(Strings.chat_info_title)
        }
        binding.sectionOne.isVisible = !isGroup
        binding.sectionTwo.isVisible = isGroup
        binding.itemRowSix.isVisible = isGroup
        binding.itemRowSix.isEnabled = !value.isActionRunning
        binding.dividerOne.isVisible = isGroup
        // The three custom field rows below are bound on every emission, even while they are
        // hidden.
        val shouldShowFriendCustomFields = !isGroup && value.isFriend
        binding.itemRowOne.isVisible = shouldShowFriendCustomFields
        binding.dividerTwo.isVisible = shouldShowFriendCustomFields
        binding.customFieldLayoutOne.isVisible = shouldShowFriendCustomFields
        fragment.callBindFieldRow(binding.customFieldOne, FriendCustomField.COMPANY, value)
        fragment.callBindFieldRow(binding.customFieldTwo, FriendCustomField.POSITION, value)
        fragment.callBindFieldRow(binding.customFieldThree, FriendCustomField.TEL, value)
        binding.optionRowThree.isVisible = !isGroup
        binding.itemRowSeven.isVisible = !isGroup
        binding.labelOne.setText(if (isGroup) Strings.settings_action_group else Strings.settings_action_single)
        // The report row is locked only while a report is running, whatever isLoading says.
        binding.itemRowSeven.isEnabled = !value.isReporting

        binding.optionRowOne.isVisible = isGroup
        binding.optionRowOne.isEnabled =
            !value.isLoading && !value.isActionRunning && value.canEditGroupInfo
        binding.optionRowTwo.isEnabled =
            !value.isLoading && !value.isActionRunning && value.canEditGroupInfo
        binding.optionRowTwo.isVisible = isGroup
        val canShowGroupManagement = isGroup && value.canManageGroup
        binding.itemRowFour.isVisible = canShowGroupManagement
        binding.dividerThree.isVisible = canShowGroupManagement
        binding.itemRowTwo.isVisible = isGroup
        binding.dividerFour.isVisible = isGroup
        binding.itemRowTwo.isEnabled = !value.isLoading && !value.isActionRunning
        binding.labelTwo.text = value.groupRemark.ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.itemRowThree.isVisible = isGroup
        binding.dividerFive.isVisible = isGroup
        // Editing your own name card also needs resolved group info and a known myGroupMember.
        binding.itemRowThree.isEnabled =
            !value.isLoading && !value.isActionRunning && value.isGroupInfoResolved && value.myGroupMember != null
        // A null member gives a null nameCard, orEmpty turns that into an empty string, and the
        // blank fallback then shows not_set.
        binding.labelThree.text = value.myGroupMember?.nameCard.orEmpty().ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.dividerSix.isVisible = isGroup
        binding.dividerSeven.isVisible = !isGroup
        binding.avatarView.setAvatar(
            url = value.singleChatAvatarUrl,
            fallbackRes = Drawables.avatar_placeholder,
        )
        // Both names are combined only when the remark and default name are set and differ, for
        // example remark A with default name B. Otherwise singleChatName is shown, or
        // conversationTitle if that is blank.
        binding.labelFour.text = if (
            value.singleChatRemark.isNotBlank() &&
            value.singleChatDefaultName.isNotBlank() &&
            value.singleChatRemark != value.singleChatDefaultName
        ) {
            fragment.getString(Strings.remark_with_name_format, value.singleChatRemark, value.singleChatDefaultName)
        } else {
            value.singleChatName.ifBlank { value.conversationTitle }
        }
        binding.labelFive.text = value.singleChatRemark.ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.valueText.text = value.groupName.ifBlank { value.conversationTitle }
        binding.hintText.text = value.groupNotice.ifBlank {
            fragment.getString(Strings.group_notice_empty)
        }
        // The adapter gets the full memberItems list, including the entries left out of the header
        // count.
        fragment.memberAdapter.submitList(value.memberItems)
        fragment.callSetSwitchChecked(binding.topSwitch, value.doNotDisturb)
        binding.optionRowFour.isVisible = isGroup && value.doNotDisturb
        // Group switches stay locked until the group info has been resolved
        val toggleEnabled = !value.isLoading && !value.isNotificationSettingsUpdating && (!isGroup || value.isGroupInfoResolved)
        // These two switches ignore isActionRunning and wait on isNotificationSettingsUpdating
        // instead. For single chats the group-info condition always holds.
        binding.topSwitch.isEnabled = toggleEnabled
        binding.muteSwitch.isEnabled = toggleEnabled
        fragment.callSetSwitchChecked(
            binding.muteSwitch,
            value.notifyGroupMentionsAndAnnouncements,
        )
        fragment.callSetSwitchChecked(binding.notificationSwitch, value.pinConversation)
        binding.optionRowFive.isVisible = isGroup
        binding.optionSwitch.isEnabled = !value.isLoading && !value.isActionRunning
        fragment.callSetSwitchChecked(
            binding.optionSwitch,
            value.showGroupMemberNicknames,
        )
        fragment.callSetSwitchChecked(binding.blockSwitch, value.blockUser)
        // Order matters: a group that can be dismissed gets dismiss_group before the general
        // leave_group case.
        binding.labelSix.text = when {
            isGroup && value.canDismissGroup -> fragment.getString(Strings.dismiss_group)
            isGroup -> fragment.getString(Strings.leave_group)
            value.isFriend -> fragment.getString(Strings.delete_friend)
            else -> fragment.getString(Strings.add_friend)
        }
        // In single chats the action stays hidden until friendship is resolved.
        binding.labelSix.isVisible = isGroup || value.isFriendshipResolved
        // A running action disables it in both cases. A group also needs loading finished and
        // group info resolved, while a single chat needs only resolved friendship.
        binding.labelSix.isEnabled = !value.isActionRunning &&
            if (isGroup) !value.isLoading && value.isGroupInfoResolved else value.isFriendshipResolved
        binding.labelSix.alpha = if (value.isActionRunning) 0.6f else 1f
    }

}
