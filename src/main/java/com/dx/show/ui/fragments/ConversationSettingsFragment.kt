/*
 * Shows the settings screen for one conversation, either a one-to-one chat or a group, and edits
 * its options. The conversation type, target id, title and friend flag come from the fragment
 * arguments and are passed to ConversationSettingsViewModel.loadConversation. initViews first sets
 * up the member grid, switches, row handlers, state collectors and navigation-result observers,
 * then starts that load. Each edit opens its own bottom-sheet or alert dialog. Each kind of dialog
 * is tracked in a nullable field, so opening it again dismisses the earlier one, and onDestroyView
 * dismisses them all. Member ids picked in ChooseFriendsFragment come back through this
 * destination's SavedStateHandle and are passed on to the view model.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.dx.show.R
import com.dx.show.app.adapter.ConversationSettingsMemberAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ChooseFriendsViewModel
import com.dx.show.app.viewmodel.ConversationSettingsViewModel
import com.dx.show.databinding.DialogChatBackgroundBinding
import com.dx.show.databinding.DialogClearChatHistoryConfirmBinding
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import com.dx.show.databinding.DialogConversationGroupNoticeBinding
import com.dx.show.databinding.FragmentConversationSettingsBinding
import com.dx.show.databinding.ItemConversationFriendCustomFieldBinding
import com.dx.show.ui.widgets.ReportReasonDialog
import com.dx.show.ui.widgets.SlideSwitchView
import kotlinx.coroutines.launch
import app.model.ConversationType
import app.model.FriendCustomField
import app.toast.ToastHelper
import app.logging.dpToPx
import app.logging.setDebouncedClickListener
import app.logging.showKeyboard

/**
 * Type parameters fix the types of the viewModel and binding used throughout; most actions read
 * viewModel.uiState.value at click time rather than keeping their own copy of the state.
 */
class ConversationSettingsFragment : BaseFragment<ConversationSettingsViewModel, FragmentConversationSettingsBinding>() {

    /**
     * Assigned in setupMemberGrid, which initViews calls before any collector starts, so nothing
     * reads it uninitialised.
     */
    lateinit var memberAdapter: ConversationSettingsMemberAdapter
    /**
     * Built when the fragment is constructed and shared by the chat background dialog, which calls
     * its openMediaSelector. Only the first picked item is used. Its file URI goes to
     * updateGroupAvatar. If the fragment has no context by then, the pick is dropped.
     */
    private val chatBackgroundController = ChatBackgroundController(
        caller = this,
        onMediaSelected = { media ->
            media.firstOrNull()?.let { mediaItem ->
                context?.let { viewModel.updateGroupAvatar(it, mediaItem.toFileUri()) }
            }
        },
        onError = {
            ToastHelper.showToast(getString(R.string.media_picker_toast), ToastType.Confirmation)
        }
    )
    /**
     * Holds the header's layout padding, read once in initViews. Inset updates then add the
     * status-bar inset to this base value instead of to padding that was already increased.
     */
    private var headerPaddingTop = 0
    /**
     * These dialog fields each hold the dialog of one kind that is showing now, or null. A show
     * method dismisses the old one before creating a new one, and onDestroyView dismisses whatever
     * is left.
     */
    private var nicknameDialog: Dialog? = null
    private var friendRemarkDialog: Dialog? = null
    private var myGroupNicknameDialog: Dialog? = null
    private var groupAliasDialog: Dialog? = null
    private var groupNoticeDialog: Dialog? = null
    private var reportDialog: ReportReasonDialog? = null
    private var chatBackgroundDialog: Dialog? = null
    private var clearHistoryDialog: Dialog? = null

    /**
     * headerPaddingTop must be captured before observeWindowInsets changes the padding.
     * loadConversation runs last, after every listener and collector is in place.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.sectionThree.paddingTop
        binding.badgeFrame.setOnClickListener {
            navigateUp()
        }
        setupMemberGrid()
        bindSwitchesAndActions()
        launchViewStateCollectors()
        observeRemarkResult()
        observeNoticeResult()
        observeWindowInsets()
        // A missing ARG_IS_FRIEND argument counts as false, because only an explicit true passes
        // the == true check.
        viewModel.loadConversation(
            conversationType = readConversationType(),
            targetId = readTargetId(),
            title = readConversationTitle(),
            isFriendConversation = arguments?.getBoolean(ARG_IS_FRIEND) == true
        )
    }

    /**
     * On each inset event, the header gets its base padding plus the top inset. The scroll
     * container is padded for the bottom inset, with 24dp passed as the extra amount.
     */
    private fun observeWindowInsets() {
        collectEventFlow {
            applyHeaderPadding(binding.sectionThree, headerPaddingTop, it.top)
            applyNavigationBarPadding(it.bottom, binding.scrollView, 24.dpToPx())
        }
    }

    /**
     * Each collector runs in its own launch, so one that keeps suspending cannot hold back the
     * others. repeatOnLifecycle cancels all three when the view drops below STARTED and restarts
     * them when it comes back.
     */
    private fun launchViewStateCollectors() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                commonCollectBusyState()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                commonCollectViewState()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                commonCollectEvent()
            }
        }
    }

    /**
     * Builds the five-column member grid. A member tap opens that member's profile with their
     * avatar. The add and remove tiles open the friend chooser in the matching mode.
     */
    private fun setupMemberGrid() {
        memberAdapter = ConversationSettingsMemberAdapter(
            onMemberClick = { member ->
                navigateTo(
                    R.id.userProfileFragment,
                    UserProfileFragment.createArgs(member.displayName, member.userId, member.avatarUrl)
                )
            },
            onAddClick = {
                val state = viewModel.uiState.value
                if (!state.isLoading && !state.isActionRunning && state.canInviteGroupMembers) {
                    // Needs isCanInviteGroupMembers as well as an idle state. The chosen ids come
                    // back under ConversationSettingsViewModel.RESULT_SELECTED_USER_IDS, which
                    // observeRemarkResult watches.
                    navigateTo(
                        R.id.chooseFriendsFragment,
                        ChooseFriendsFragment.createArguments(ChooseFriendsViewModel.Mode.ADD_GROUP_MEMBER, readTargetId())
                    )
                }
            },
            onRemoveClick = {
                val state = viewModel.uiState.value
                if (!state.isLoading && !state.isActionRunning) {
                    // Removal needs no permission check here, only an idle state. The third
                    // argument names the result key "result_removed_member_ids", and
                    // observeNoticeResult reads the same literal, so the two strings must stay
                    // identical.
                    navigateTo(
                        R.id.chooseFriendsFragment,
                        ChooseFriendsFragment.createArguments(
                            ChooseFriendsViewModel.Mode.REMOVE_GROUP_MEMBER,
                            readTargetId(),
                            "result_removed_member_ids"
                        )
                    )
                }
            }
        )
        binding.listView.layoutManager = GridLayoutManager(requireContext(), 5)
        binding.listView.adapter = memberAdapter
        // Nested scrolling is turned off so the grid moves with the outer scroll container instead
        // of scrolling on its own.
        binding.listView.isNestedScrollingEnabled = false
    }

    /**
     * Watches this destination's back-stack SavedStateHandle for ids added in the chooser and
     * passes them to addMembers. The empty default list is ignored. Removing the key after
     * handling matters because each RESUMED restart calls getStateFlow again; it then starts from
     * the empty default instead of adding the same ids a second time.
     */
    private fun observeRemarkResult() {
        val savedStateHandle = findNavController().getBackStackEntry(R.id.conversationSettingsFragment).savedStateHandle
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                commonCollectFlow(savedStateHandle.getStateFlow(ConversationSettingsViewModel.RESULT_SELECTED_USER_IDS, emptyList<String>())) {
                    if (it.isNotEmpty()) {
                        viewModel.addMembers(it)
                        savedStateHandle.remove<List<String>>(ConversationSettingsViewModel.RESULT_SELECTED_USER_IDS)
                    }
                }
            }
        }
    }

    /**
     * Works like observeRemarkResult, but for the removal key, and passes the ids to
     * removeMembers. The key is cleared after handling so a later resume does not remove the same
     * ids again.
     */
    private fun observeNoticeResult() {
        val savedStateHandle = findNavController().getBackStackEntry(R.id.conversationSettingsFragment).savedStateHandle
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                commonCollectFlow(savedStateHandle.getStateFlow("result_removed_member_ids", emptyList<String>())) {
                    if (it.isNotEmpty()) {
                        viewModel.removeMembers(it)
                        savedStateHandle.remove<List<String>>("result_removed_member_ids")
                    }
                }
            }
        }
    }

    /**
     * The switch listeners ignore the checked value they receive and call a toggle instead, so the
     * view model owns each switch's state. applySwitchState syncs a switch from state with notify
     * = false, and only when the value differs.
     */
    private fun bindSwitchesAndActions() {
        binding.topSwitch.setOnCheckedChangeListener { _, _ ->
            viewModel.toggleDoNotDisturb()
        }
        binding.blockSwitch.setOnCheckedChangeListener { _, _ ->
            viewModel.toggleBlockUser()
        }
        binding.muteSwitch.setOnCheckedChangeListener { _, _ ->
            viewModel.toggleNotifyGroupMentions()
        }
        binding.optionSwitch.setOnCheckedChangeListener { _, _ ->
            viewModel.toggleGroupMemberNicknameVisibility()
        }
        binding.notificationSwitch.setOnCheckedChangeListener { _, _ ->
            viewModel.togglePinConversation()
        }

        // Opens the other user's profile, using the target id from the arguments and the
        // single-chat avatar from the current state.
        binding.sectionOne.setOnClickListener {
            navigateTo(
                R.id.userProfileFragment,
                UserProfileFragment.createArgs(viewModel.uiState.value.singleChatName, readTargetId(), viewModel.uiState.value.singleChatAvatarUrl)
            )
        }
        binding.itemRowOne.setOnClickListener {
            showNicknameDialog(isGroup = false)
        }
        // The three friend field rows share one item layout. Each shows its field's label and
        // opens showFieldDialog for that field.
        bindFriendField(binding.customFieldOne, FriendCustomField.COMPANY)
        bindFriendField(binding.customFieldTwo, FriendCustomField.POSITION)
        bindFriendField(binding.customFieldThree, FriendCustomField.TEL)
        binding.itemRowTwo.setOnClickListener {
            showNicknameDialog(isGroup = true)
        }
        binding.itemRowThree.setDebouncedClickListener {
            showGroupAliasDialog()
        }
        // Group management opens only when the state is idle and isCanManageGroup is true. The
        // target id passed on comes from the state, not from the arguments.
        binding.itemRowFour.setDebouncedClickListener {
            val state = viewModel.uiState.value
            if (!state.isLoading && !state.isActionRunning && state.canManageGroup) {
                navigateTo(
                    R.id.groupManagementFragment,
                    GroupManagementFragment.createArguments(state.targetId)
                )
            }
        }
        binding.itemRowFive.setOnClickListener {
            showClearHistoryDialog()
        }
        binding.itemRowSix.setDebouncedClickListener {
            showChatBackgroundDialog()
        }
        // Groups are filtered out here. showReportDialog then also requires C2C, so any other
        // non-group type gets past this check but stops there.
        binding.itemRowSeven.setOnClickListener {
            if (viewModel.uiState.value.conversationType != ConversationType.GROUP) {
                showReportDialog()
            }
        }
        binding.optionRowOne.setOnClickListener {
            showMyGroupNicknameDialog()
        }
        binding.optionRowTwo.setOnClickListener {
            showGroupNoticeDialog()
        }
        binding.labelSix.setOnClickListener {
            val state = viewModel.uiState.value
            val isGroup = state.conversationType == ConversationType.GROUP
            // Ignored while any action runs. For groups it is also ignored while loading or before
            // the group info is resolved, since the choice of text depends on isCanDismissGroup.
            if (state.isActionRunning || isGroup && (state.isLoading || !state.isGroupInfoResolved)) {
                return@setOnClickListener
            }
            // The title and the confirm text follow the same case order: a group the user can
            // dismiss, any other group, a friend, then any other conversation. For example, a
            // group with isCanDismissGroup false gets the leave-group wording.
            val title = when {
                isGroup && state.canDismissGroup -> getString(R.string.conversation_confirm_dismiss_group_title)
                isGroup -> "确定删除并退出群聊？"
                state.isFriend -> "确定删除该好友？"
                else -> "确定删除该会话？"
            }
            val confirmText = when {
                isGroup && state.canDismissGroup -> getString(R.string.chat_logic_clear_7)
                isGroup -> getString(R.string.conversation_confirm_leave_group_confirm)
                state.isFriend -> getString(R.string.conversation_confirm_delete_confirm)
                else -> getString(R.string.conversation_confirm_delete_conversation)
            }
            // All four cases call the same applyUserStatusAction, so the view model decides from
            // its own state whether to dismiss, leave or delete.
            showConfirmDialog(title, confirmText, ApplyUserStatusAction(this, state))
        }
    }

    /**
     * The binding parameter hides the fragment's binding property, so inside this method binding
     * means the row item.
     */
    private fun bindFriendField(binding: ItemConversationFriendCustomFieldBinding, field: FriendCustomField) {
        binding.fieldName.setText(field.label)
        binding.root.setDebouncedClickListener {
            showFieldDialog(field)
        }
    }

    /**
     * Shows a field's value. A null map means the data is not available: the row shows the loading
     * text while isLoading is true, and the failure text otherwise. With a map, a missing or blank
     * entry shows the empty placeholder; for example, a map without TEL shows that placeholder in
     * the TEL row. The row is enabled only when isFriendEditable is true.
     */
    fun callBindFieldRow(
        binding: ItemConversationFriendCustomFieldBinding,
        field: FriendCustomField,
        state: ConversationSettingsViewModel.UiState
    ) {
        binding.root.isEnabled = state.isFriendEditable()
        val values = state.friendCustomFields
        binding.fieldValue.setText(
            if (values == null) {
                getString(if (state.isLoading) R.string.loading else R.string.conversation_action_failed)
            } else {
                values[field].orEmpty().ifBlank { getString(R.string.conversation_info_empty) }
            }
        )
    }

    /**
     * Opens only when isFriendEditable is true. The edit box is prefilled with the current value,
     * or an empty string when the map or the entry is absent, and the cursor is placed at the end.
     */
    private fun showFieldDialog(field: FriendCustomField) {
        val state = viewModel.uiState.value
        if (!state.isFriendEditable()) {
            return
        }
        friendRemarkDialog?.dismiss()
        val dialogBinding = DialogConversationFriendRemarkBinding.inflate(layoutInflater)
        dialogBinding.titleText.setText(field.label)
        dialogBinding.remarkEditText.apply {
            hint = field.hint
            // TEL gets a phone keypad; every other field gets plain text input.
            inputType = if (field == FriendCustomField.TEL) InputType.TYPE_CLASS_PHONE else InputType.TYPE_CLASS_TEXT
            isSingleLine = true
            setText(state.friendCustomFields?.get(field).orEmpty())
            setSelection(text?.length ?: 0)
        }
        // Holds the shown dialog so the listeners can dismiss it
        val dialogRef = androidx.collection.ArrayMap<Int, Dialog?>()
        // Cancel hides the keyboard and closes the dialog without sending anything.
        dialogBinding.cancelText.setOnClickListener {
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
        }
        // The save value is sent as typed, without trimming, and an empty value is sent too.
        dialogBinding.confirmText.setOnClickListener {
            val value = dialogBinding.remarkEditText.text?.toString().orEmpty()
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
            viewModel.updateFriendCustomField(field, value)
        }
        // The keyboard's Done key does the same as save and returns true to consume the event.
        // Other editor actions return false, so they keep their default handling.
        dialogBinding.remarkEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                val value = dialogBinding.remarkEditText.text?.toString().orEmpty()
                hideIme(dialogBinding.remarkEditText)
                dialogRef.get(0)?.dismiss()
                viewModel.updateFriendCustomField(field, value)
                true
            } else {
                false
            }
        }
        // showBottomSheet may return null; then nothing is stored and no keyboard is requested.
        // The dismiss callback clears friendRemarkDialog only while it still points to this
        // dialog, so a late callback from a replaced dialog cannot clear its successor.
        showBottomContentDialog(dialogBinding.root) {
            if (friendRemarkDialog === dialogRef.get(0)) {
                friendRemarkDialog = null
            }
        }?.let { shownDialog ->
            dialogRef.put(0, shownDialog)
            friendRemarkDialog = shownDialog
            // The keyboard is requested on a later frame. It is shown only if the fragment is
            // resumed and this dialog is still showing and still the current one, which covers a
            // dismissal or replacement before the post runs.
            dialogBinding.remarkEditText.post {
                if (isResumed) {
                    val dialog = dialogRef.get(0)
                    if (dialog?.isShowing == true && friendRemarkDialog === dialog) {
                        dialogBinding.remarkEditText.showKeyboard()
                    }
                }
            }
        }
    }

    /**
     * For groups only, and not while an action runs. Both options close the sheet before they act.
     */
    private fun showChatBackgroundDialog() {
        val state = viewModel.uiState.value
        if (state.conversationType != ConversationType.GROUP || state.isActionRunning) {
            return
        }

        chatBackgroundDialog?.dismiss()
        val dialogBinding = DialogChatBackgroundBinding.inflate(layoutInflater)
        dialogBinding.secondText.setDebouncedClickListener {
            chatBackgroundDialog?.dismiss()
            // Limits the picker to a single image; the controller's callback then forwards it.
            chatBackgroundController.openMediaSelector(ChatBackgroundController.MediaSelectorConfig(ChatBackgroundController.MediaType.IMAGE_ONLY, 1))
        }
        dialogBinding.thirdText.setDebouncedClickListener {
            chatBackgroundDialog?.dismiss()
            // Passing null as the URI is the restore-default path.
            viewModel.updateGroupAvatar(requireContext(), null)
        }
        dialogBinding.firstText.setOnClickListener {
            chatBackgroundDialog?.dismiss()
        }
        // Here the field is set straight from the return value, and the dismiss callback clears it
        // with no identity check.
        chatBackgroundDialog = showBottomContentDialog(dialogBinding.root) {
            chatBackgroundDialog = null
        }
    }

    /**
     * Needs the user's own member record; when it is null the method returns before any other
     * check. It also needs a loaded, resolved group and no running action. The field is prefilled
     * with the current nameCard.
     */
    private fun showGroupAliasDialog() {
        val state = viewModel.uiState.value
        val myMember = state.myGroupMember ?: return
        if (state.conversationType != ConversationType.GROUP || state.isLoading || state.isActionRunning || !state.isGroupInfoResolved) {
            return
        }

        groupAliasDialog?.dismiss()
        val dialogBinding = DialogConversationFriendRemarkBinding.inflate(layoutInflater)
        dialogBinding.titleText.setText(R.string.conversation_user_profile_c)
        dialogBinding.remarkHintText.visibility = View.GONE
        dialogBinding.remarkEditText.apply {
            setHint(R.string.conversation_settings_7)
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
            setText(myMember.nameCard)
            setSelection(text?.length ?: 0)
        }
        val dialogRef = androidx.collection.ArrayMap<Int, Dialog?>()
        dialogBinding.cancelText.setOnClickListener {
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
        }
        dialogBinding.confirmText.setOnClickListener {
            // The alias is trimmed, and an empty alias is still sent to updateMyGroupNickname.
            val alias = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
            viewModel.updateMyGroupNickname(alias)
        }
        dialogBinding.remarkEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                val alias = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
                hideIme(dialogBinding.remarkEditText)
                dialogRef.get(0)?.dismiss()
                viewModel.updateMyGroupNickname(alias)
                true
            } else {
                false
            }
        }
        showBottomContentDialog(dialogBinding.root) {
            if (groupAliasDialog === dialogRef.get(0)) {
                groupAliasDialog = null
            }
        }?.let { shownDialog ->
            dialogRef.put(0, shownDialog)
            groupAliasDialog = shownDialog
            dialogBinding.remarkEditText.post {
                if (isResumed) {
                    val dialog = dialogRef.get(0)
                    if (dialog?.isShowing == true && groupAliasDialog === dialog) {
                        dialogBinding.remarkEditText.showKeyboard()
                    }
                }
            }
        }
    }

    /**
     * Edits the group name and needs isCanEditGroupInfo. The prefill comes from state.groupName.
     */
    private fun showMyGroupNicknameDialog() {
        val state = viewModel.uiState.value
        if (state.isLoading || state.isActionRunning || !state.canEditGroupInfo) {
            return
        }
        myGroupNicknameDialog?.dismiss()
        val dialogBinding = DialogConversationFriendRemarkBinding.inflate(layoutInflater)
        dialogBinding.titleText.setText(R.string.conversation_settings_nickname_title2)
        dialogBinding.remarkHintText.visibility = View.GONE
        dialogBinding.remarkEditText.apply {
            setHint(R.string.group_name_hint)
            inputType = InputType.TYPE_CLASS_TEXT
            isSingleLine = true
            setText(state.groupName)
            setSelection(text?.length ?: 0)
        }
        val dialogRef = androidx.collection.ArrayMap<Int, Dialog?>()
        dialogBinding.cancelText.setOnClickListener {
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
        }
        dialogBinding.confirmText.setOnClickListener {
            val value = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
            // A blank name, for example only spaces, shows the hint as a toast and leaves the
            // dialog open with the keyboard up.
            if (value.isBlank()) {
                ToastHelper.showToast(getString(R.string.group_name_hint), ToastType.Confirmation)
                return@setOnClickListener
            }
            hideIme(dialogBinding.remarkEditText)
            dialogRef.get(0)?.dismiss()
            viewModel.updateGroupName(value)
        }
        dialogBinding.remarkEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                val value = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
                if (value.isBlank()) {
                    ToastHelper.showToast(getString(R.string.group_name_hint), ToastType.Confirmation)
                    // Returns true so Done is consumed and the dialog stays open for correction.
                    return@setOnEditorActionListener true
                }
                hideIme(dialogBinding.remarkEditText)
                dialogRef.get(0)?.dismiss()
                viewModel.updateGroupName(value)
                true
            } else {
                false
            }
        }
        showBottomContentDialog(dialogBinding.root) {
            if (myGroupNicknameDialog === dialogRef.get(0)) {
                myGroupNicknameDialog = null
            }
        }?.let { shownDialog ->
            dialogRef.put(0, shownDialog)
            myGroupNicknameDialog = shownDialog
            dialogBinding.remarkEditText.post {
                if (isResumed) {
                    val dialog = dialogRef.get(0)
                    if (dialog?.isShowing == true && myGroupNicknameDialog === dialog) {
                        dialogBinding.remarkEditText.showKeyboard()
                    }
                }
            }
        }
    }

    /**
     * Edits the group notice under the same permission as the group name, but here an empty
     * trimmed notice is accepted and sent.
     */
    private fun showGroupNoticeDialog() {
        val state = viewModel.uiState.value
        if (state.isLoading || state.isActionRunning || !state.canEditGroupInfo) {
            return
        }
        groupNoticeDialog?.dismiss()
        val dialogBinding = DialogConversationGroupNoticeBinding.inflate(layoutInflater)
        dialogBinding.noticeEditText.setText(state.groupNotice)
        dialogBinding.noticeEditText.setSelection(dialogBinding.noticeEditText.text?.length ?: 0)
        val dialogRef = androidx.collection.ArrayMap<Int, Dialog?>()
        dialogBinding.cancelText.setOnClickListener {
            hideIme(dialogBinding.noticeEditText)
            dialogRef.get(0)?.dismiss()
        }
        dialogBinding.confirmText.setOnClickListener {
            val value = dialogBinding.noticeEditText.text?.toString().orEmpty().trim()
            hideIme(dialogBinding.noticeEditText)
            dialogRef.get(0)?.dismiss()
            viewModel.updateGroupNotice(value)
        }
        dialogBinding.noticeEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                val value = dialogBinding.noticeEditText.text?.toString().orEmpty().trim()
                hideIme(dialogBinding.noticeEditText)
                dialogRef.get(0)?.dismiss()
                viewModel.updateGroupNotice(value)
                true
            } else {
                false
            }
        }
        showBottomContentDialog(dialogBinding.root) {
            if (groupNoticeDialog === dialogRef.get(0)) {
                groupNoticeDialog = null
            }
        }?.let { shownDialog ->
            dialogRef.put(0, shownDialog)
            groupNoticeDialog = shownDialog
            dialogBinding.noticeEditText.post {
                if (isResumed) {
                    val dialog = dialogRef.get(0)
                    if (dialog?.isShowing == true && groupNoticeDialog === dialog) {
                        dialogBinding.noticeEditText.showKeyboard()
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh dialog each time and keeps it in clearHistoryDialog, so onDestroyView
     * dismisses it.
     */
    private fun showClearHistoryDialog() {
        clearHistoryDialog?.dismiss()
        val dialogBinding = DialogClearChatHistoryConfirmBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogBinding.root)
            .create()
        // The checkbox always starts unchecked. Tapping anywhere in contentLayout flips it, and
        // its value at confirm time becomes keepKeyMessages.
        dialogBinding.clearHistoryCheckBox.isChecked = false
        dialogBinding.clearHistoryOptionLayout.setOnClickListener {
            dialogBinding.clearHistoryCheckBox.isChecked = !dialogBinding.clearHistoryCheckBox.isChecked
        }
        dialogBinding.cancelText.setOnClickListener {
            dialog.dismiss()
        }
        dialogBinding.confirmText.setOnClickListener {
            dialog.dismiss()
            viewModel.removeConversation(dialogBinding.clearHistoryCheckBox.isChecked)
        }
        clearHistoryDialog = dialog
        dialog.show()
        // Makes the window background transparent, dims what is behind it to 0.55, and sets the
        // width to the screen width minus 64dp. For example, a 1080px screen at density 3 gives
        // 1080 − 192 = 888px.
        dialog.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = attributes.apply { dimAmount = 0.55f }
            setLayout(resources.displayMetrics.widthPixels - 64.dpToPx(), android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * One dialog serves both the friend remark and the group remark. It returns silently while
     * loading, while an action runs, or when the fragment has no context.
     */
    private fun showNicknameDialog(isGroup: Boolean) {
        val state = viewModel.uiState.value
        if (!state.isActionRunning && !state.isLoading && context != null) {
            nicknameDialog?.dismiss()
            val dialogBinding = DialogConversationFriendRemarkBinding.inflate(layoutInflater)
            dialogBinding.titleText.setText(
                if (isGroup) R.string.conversation_group_management_6 else R.string.conversation_number
            )
            dialogBinding.remarkHintText.visibility = if (isGroup) View.VISIBLE else View.GONE
            dialogBinding.remarkEditText.apply {
                // Only the group variant sets a hint and a text input type. The single-chat
                // variant keeps the layout's defaults.
                if (isGroup) {
                    setHint(R.string.conversation_hint_group_remark)
                    inputType = InputType.TYPE_CLASS_TEXT
                }
                setText(
                    if (isGroup) {
                        state.groupRemark
                    } else {
                        state.singleChatRemark
                    }
                )
                setSelection(text?.length ?: 0)
            }
            val dialogRef = androidx.collection.ArrayMap<Int, Dialog?>()
            dialogBinding.cancelText.setOnClickListener {
                hideIme(dialogBinding.remarkEditText)
                dialogRef.get(0)?.dismiss()
            }
            dialogBinding.confirmText.setOnClickListener {
                // The text is trimmed, and isGroup decides whether updateGroupRemark or
                // updateNickname receives it. An empty result is still sent.
                val text = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
                hideIme(dialogBinding.remarkEditText)
                dialogRef.get(0)?.dismiss()
                if (isGroup) {
                    viewModel.updateGroupRemark(text)
                } else {
                    viewModel.updateNickname(text)
                }
            }
            dialogBinding.remarkEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE) {
                    val text = dialogBinding.remarkEditText.text?.toString().orEmpty().trim()
                    hideIme(dialogBinding.remarkEditText)
                    dialogRef.get(0)?.dismiss()
                    if (isGroup) {
                        viewModel.updateGroupRemark(text)
                    } else {
                        viewModel.updateNickname(text)
                    }
                    true
                } else {
                    false
                }
            }
            showBottomContentDialog(dialogBinding.root) {
                if (nicknameDialog === dialogRef.get(0)) {
                    nicknameDialog = null
                }
            }?.let { shownDialog ->
                dialogRef.put(0, shownDialog)
                nicknameDialog = shownDialog
                dialogBinding.remarkEditText.post {
                    if (isResumed) {
                        val dialog = dialogRef.get(0)
                        if (dialog?.isShowing == true && nicknameDialog === dialog) {
                            dialogBinding.remarkEditText.showKeyboard()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports are allowed only for C2C conversations. The chosen reason's violationType and its
     * resolved content string are sent to reportConversation.
     */
    private fun showReportDialog() {
        val state = viewModel.uiState.value
        if (state.conversationType != ConversationType.C2C) {
            return
        }
        reportDialog?.dismiss()
        reportDialog = ReportReasonDialog(this) { reason ->
            viewModel.reportConversation(reason.violationType, getString(reason.contentRes))
        }.also { it.show() }
    }

    /**
     * Does nothing when the switch already matches. Otherwise it updates without animation and
     * with notify = false.
     */
    fun callSetSwitchChecked(switchView: SlideSwitchView, checked: Boolean) {
        if (switchView.isChecked != checked) {
            switchView.updateChecked(checked, animate = false, notify = false)
        }
    }

    /**
     * A missing title becomes an empty string.
     */
    private fun readConversationTitle(): String = arguments?.getString(ARG_CONVERSATION_TITLE).orEmpty()

    /**
     * valueOf throws for an empty or unknown name, and runCatching turns that into C2C. For
     * example, "GROUP" gives GROUP, while a missing argument gives C2C.
     */
    private fun readConversationType(): ConversationType {
        val raw = arguments?.getString(ARG_CONVERSATION_TYPE).orEmpty()
        return runCatching { ConversationType.valueOf(raw) }.getOrDefault(ConversationType.C2C)
    }

    /**
     * A missing target id becomes an empty string, and that empty string is what loadConversation
     * and the chooser navigation receive.
     */
    private fun readTargetId(): String = arguments?.getString(ARG_TARGET_ID).orEmpty()

    /**
     * Every tracked dialog is dismissed and its field nulled before super.onDestroyView, so none
     * outlives the view whose binding its listeners use.
     */
    override fun onDestroyView() {
        chatBackgroundDialog?.dismiss()
        chatBackgroundDialog = null
        nicknameDialog?.dismiss()
        nicknameDialog = null
        friendRemarkDialog?.dismiss()
        friendRemarkDialog = null
        myGroupNicknameDialog?.dismiss()
        myGroupNicknameDialog = null
        groupAliasDialog?.dismiss()
        groupAliasDialog = null
        groupNoticeDialog?.dismiss()
        groupNoticeDialog = null
        reportDialog?.dismiss()
        reportDialog = null
        clearHistoryDialog?.dismiss()
        clearHistoryDialog = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_IS_FRIEND = "is_friend"
        private const val ARG_CONVERSATION_TYPE = "conversation_type"
        private const val ARG_TARGET_ID = "target_id"
        private const val ARG_CONVERSATION_TITLE = "conversation_title"

        /**
         * Stores the type by its enum name, which readConversationType turns back with valueOf.
         * The keys are private, so callers must build the bundle here.
         */
        fun createArguments(
            conversationType: ConversationType,
            targetId: String,
            title: String,
            isFriend: Boolean
        ): Bundle {
            return bundleOf(
                ARG_CONVERSATION_TYPE to conversationType.name,
                ARG_TARGET_ID to targetId,
                ARG_CONVERSATION_TITLE to title,
                ARG_IS_FRIEND to isFriend
            )
        }
    }
}

/** Collects [flow], handing each value to [action]. */
private suspend fun <T> commonCollectFlow(flow: kotlinx.coroutines.flow.Flow<T>, action: suspend (T) -> Unit) = flow.collect { action(it) }
