package com.dx.show.ui.fragments

import androidx.core.view.isVisible
import com.dx.show.app.viewmodel.ConversationSettingsViewModel.SettingsState
import kotlinx.coroutines.flow.FlowCollector
import app.model.ConversationType
import app.model.FriendCustomField
import app.model.MemberAction
import app.resources.DrawableIds as Drawables
import app.resources.StringIds as Strings

/**
 * Renders one SettingsState onto the fragment's views. Every emission sets each view again, so no
 * value from an earlier state is left in place.
 */
class StateRenderCollector(
    private val fragment: ConversationSettingsFragment,
) : FlowCollector<SettingsState> {
    override suspend fun emit(value: SettingsState) {
        val binding = fragment.binding
        val isGroup = value.conversationType == ConversationType.GROUP
        // Only MemberInfo entries are counted, so the title count can differ from the size of the
        // list given to the adapter.
        val memberCount = value.memberItems.count { it is MemberAction.MemberInfo }
        binding.memberCountText.text = if (isGroup) {
            fragment.getString(Strings.group_info_title, memberCount)
        } else {
            fragment.getString(Strings.chat_info_title)
        }
        binding.layoutSingleProfile.isVisible = !isGroup
        binding.layoutGroupProfile.isVisible = isGroup
        binding.layoutChatBackground.isVisible = isGroup
        binding.layoutChatBackground.isEnabled = !value.isActionRunning
        binding.viewChatBackgroundDivider.isVisible = isGroup
        // Friend remark and custom field rows appear only in a single chat with a friend.
        val shouldShowFriendCustomFields = !isGroup && value.isFriend
        binding.layoutFriendRemark.isVisible = shouldShowFriendCustomFields
        binding.viewFriendRemarkDivider.isVisible = shouldShowFriendCustomFields
        binding.layoutFriendCustomFields.isVisible = shouldShowFriendCustomFields
        fragment.callBindFieldRow(binding.layoutFriendCompany, FriendCustomField.COMPANY, value)
        fragment.callBindFieldRow(binding.layoutFriendPosition, FriendCustomField.POSITION, value)
        fragment.callBindFieldRow(binding.layoutFriendTel, FriendCustomField.TEL, value)
        binding.layoutBlockUser.isVisible = !isGroup
        binding.layoutReport.isVisible = !isGroup
        binding.textBlockAction.setText(if (isGroup) Strings.settings_action_group else Strings.settings_action_single)
        binding.layoutReport.isEnabled = !value.isReporting

        binding.layoutGroupName.isVisible = isGroup
        // Group name and notice can be edited only while nothing is loading or running and the
        // user has edit rights.
        binding.layoutGroupName.isEnabled =
            !value.isLoading && !value.isActionRunning && value.isCanEditGroupInfo
        binding.layoutGroupNotice.isEnabled =
            !value.isLoading && !value.isActionRunning && value.isCanEditGroupInfo
        binding.layoutGroupNotice.isVisible = isGroup
        val canShowGroupManagement = isGroup && value.isCanManageGroup
        binding.layoutGroupManagement.isVisible = canShowGroupManagement
        binding.viewGroupManagementDivider.isVisible = canShowGroupManagement
        binding.layoutGroupRemark.isVisible = isGroup
        binding.viewGroupRemarkDivider.isVisible = isGroup
        binding.layoutGroupRemark.isEnabled = !value.isLoading && !value.isActionRunning
        binding.groupRemarkText.text = value.groupRemark.ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.layoutMyGroupNickname.isVisible = isGroup
        binding.viewMyGroupNicknameDivider.isVisible = isGroup
        // The own nickname row also needs resolved group info and the user's own member record. A
        // null member keeps it disabled.
        binding.layoutMyGroupNickname.isEnabled =
            !value.isLoading && !value.isActionRunning && value.isGroupInfoResolved && value.myGroupMember != null
        binding.myGroupNicknameText.text = value.myGroupMember?.nameCard.orEmpty().ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.viewGroupMetaDivider.isVisible = isGroup
        binding.viewBlockDivider.isVisible = !isGroup
        binding.avatarView.setAvatar(
            avatarUrl = value.singleChatAvatarUrl,
            placeholderRes = Drawables.avatar_placeholder,
        )
        // "Remark (name)" is shown only when both values are set and differ. Otherwise it falls
        // back to singleChatName, then to conversationTitle.
        binding.displayTitleText.text = if (
            value.singleChatRemark.isNotBlank() &&
            value.singleChatDefaultName.isNotBlank() &&
            value.singleChatRemark != value.singleChatDefaultName
        ) {
            fragment.getString(Strings.remark_with_name_format, value.singleChatRemark, value.singleChatDefaultName)
        } else {
            value.singleChatName.ifBlank { value.conversationTitle }
        }
        binding.friendRemarkText.text = value.singleChatRemark.ifBlank {
            fragment.getString(Strings.not_set)
        }
        binding.groupNameText.text = value.groupName.ifBlank { value.conversationTitle }
        binding.groupNoticeText.text = value.groupNotice.ifBlank {
            fragment.getString(Strings.group_notice_empty)
        }
        fragment.memberAdapter.submitList(value.memberItems)
        fragment.callSetSwitchChecked(binding.switchDoNotDisturb, value.isDoNotDisturb)
        binding.layoutGroupNotificationExceptions.isVisible = isGroup && value.isDoNotDisturb
        // Group switches stay locked until the group info has been resolved
        val toggleEnabled = !value.isLoading && !value.isUpdatingSwitches && (!isGroup || value.isGroupInfoResolved)
        binding.switchDoNotDisturb.isEnabled = toggleEnabled
        binding.switchGroupNotificationExceptions.isEnabled = toggleEnabled
        fragment.callSetSwitchChecked(
            binding.switchGroupNotificationExceptions,
            value.isNotifyGroupMentions,
        )
        fragment.callSetSwitchChecked(binding.switchPinConversation, value.isPinConversation)
        binding.layoutShowGroupMemberNicknames.isVisible = isGroup
        binding.switchShowGroupMemberNicknames.isEnabled = !value.isLoading && !value.isActionRunning
        fragment.callSetSwitchChecked(
            binding.switchShowGroupMemberNicknames,
            value.isShowGroupMemberNicknames,
        )
        fragment.callSetSwitchChecked(binding.switchBlockUser, value.isBlockUser)
        // Order matters here. Dismiss must be checked before leave, and a single chat offers
        // delete only for a friend, otherwise add.
        binding.btnBottomAction.text = when {
            isGroup && value.isCanDismissGroup -> fragment.getString(Strings.dismiss_group)
            isGroup -> fragment.getString(Strings.leave_group)
            value.isFriend -> fragment.getString(Strings.delete_friend)
            else -> fragment.getString(Strings.add_friend)
        }
        // In a single chat the button stays hidden until friendship is resolved, so it never shows
        // the wrong add or delete label.
        binding.btnBottomAction.isVisible = isGroup || value.isFriendshipResolved
        binding.btnBottomAction.isEnabled = !value.isActionRunning &&
            if (isGroup) !value.isLoading && value.isGroupInfoResolved else value.isFriendshipResolved
        // The button is dimmed to 0.6 alpha while an action runs, matching its disabled state.
        binding.btnBottomAction.alpha = if (value.isActionRunning) 0.6f else 1f
    }

}
