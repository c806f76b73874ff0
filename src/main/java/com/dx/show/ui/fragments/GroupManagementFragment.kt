/*
 * Shows the group management screen and turns its taps into view model requests, navigation to the
 * friend chooser, and bottom dialogs. Each tap handler first reads the current uiState and does
 * nothing while loading, while an action runs, or when the matching permission flag is off.
 * Chooser screens return their picks through the back stack entry's saved state under fixed keys,
 * and this fragment watches those keys while resumed. Each of the three dialogs is kept in its own
 * field, so only one of each kind is open, and all are dismissed when the view is destroyed.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.ChooseFriendsViewModel
import com.dx.show.app.viewmodel.GroupManagementViewModel
import com.dx.show.databinding.DialogGroupAdminActionsBinding
import com.dx.show.databinding.DialogGroupAdmissionMethodBinding
import com.dx.show.databinding.DialogGroupMuteActionsBinding
import com.dx.show.databinding.FragmentGroupManagementBinding
import com.tencent.imsdk.v2.V2TIMGroupInfo
import app.logging.setDebouncedClickListener
import kotlinx.coroutines.launch

class GroupManagementFragment : BaseFragment<GroupManagementViewModel, FragmentGroupManagementBinding>() {
    /**
     * Each field holds the currently open dialog of its kind, or null; each dialog's dismiss
     * callback clears the field only while it still points at that same dialog.
     */
    private var admissionDialog: Dialog? = null
    private var adminDialog: Dialog? = null
    private var muteDialog: Dialog? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // The layouts' own paddings are read once here, before any insets arrive, and passed on
        // with every insets update alongside the inset value.
        val headerTop = requireBinding().avatarFrame.paddingTop
        val actionBottom = requireBinding().nameLayout.paddingBottom
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().avatarFrame, headerTop, insets.top)
            applyNavigationBarPadding(
                insets.bottom,
                requireBinding().nameLayout,
                actionBottom
            )
        }
        requireBinding().noticeFrame.setDebouncedClickListener {
            navigateUp()
        }
        // The switch is first set back to the view model's current allMuted value and only then is
        // the change requested, so what it shows follows the state rather than the tap itself.
        requireBinding().muteSwitch.setOnCheckedChangeListener { _, isChecked ->
            requireBinding().muteSwitch.updateChecked(viewModel.uiState.value.allMuted, false, false)
            viewModel.setAllMuted(isChecked)
        }
        // The chooser is opened with result key "muted_member_ids", which observeBackStackResults
        // listens for to open the mute dialog.
        requireBinding().muteLayout.setDebouncedClickListener {
            val state = viewModel.uiState.value
            if (!state.canManageMute || state.isLoading || state.isActionRunning) return@setDebouncedClickListener
            navigateCurrent(
                R.id.chooseFriendsFragment,
                ChooseFriendsFragment.createArguments(
                    mode = ChooseFriendsViewModel.Mode.MUTE_GROUP_MEMBER,
                    groupId = state.groupId,
                    resultKey = "muted_member_ids",
                ),
            )
        }
        // The exit row opens the admission dialog for joining (invitation = false), and the invite
        // row opens it for inviting.
        requireBinding().exitLayout.setDebouncedClickListener {
            showAdmissionMethodDialog(invitation = false)
        }
        requireBinding().inviteLayout.setDebouncedClickListener {
            showAdmissionMethodDialog(invitation = true)
        }
        requireBinding().ownerLayout.setDebouncedClickListener {
            launchTransferOwner(
                mode = ChooseFriendsViewModel.Mode.TRANSFER_GROUP_OWNER,
                resultKey = "new_group_owner_id",
            )
        }
        requireBinding().adminLayout.setDebouncedClickListener {
            showAdminActionsDialog()
        }
        launchLifecycleCollectors()
        observeBackStackResults()
    }

    /**
     * Open dialogs are dismissed here so none of them outlives the view whose listeners they call,
     * and each field is reset to null.
     */
    override fun onDestroyView() {
        adminDialog?.dismiss()
        adminDialog = null
        admissionDialog?.dismiss()
        admissionDialog = null
        muteDialog?.dismiss()
        muteDialog = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // This reloads on every resume, including on return from the chooser; a missing group id
        // argument becomes an empty string.
        viewModel.loadGroupManagement(arguments?.getString(ARG_GROUP_ID).orEmpty())
    }

    /**
     * Each collector runs in its own coroutine, so one that suspends does not hold up the others;
     * each is cancelled when the view drops below STARTED and restarted when it is started again.
     */
    private fun launchLifecycleCollectors() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { SharedFlowCollectAction(this@GroupManagementFragment).run() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { LoadingDialogObserver(this@GroupManagementFragment).observe() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { EventFlowObserver(this@GroupManagementFragment).observe() }
        }
    }

    private fun observeBackStackResults() {
        // If there is no current back stack entry, no chooser results are observed at all.
        val current = findNavController().currentBackStackEntry ?: return
        val savedState = current.savedStateHandle ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                savedState.getLiveData<ArrayList<String>>("muted_member_ids").asFlow().collect { ids ->
                    savedState.remove<ArrayList<String>>("muted_member_ids")
                    val selected = ids.orEmpty()
                    if (selected.isEmpty()) return@collect
                    openMuteDialog(selected)
                }
            }
        }
        // Each admin result key gets its own coroutine and observer, active only while the view is
        // resumed.
        listOf(
            "new_group_owner_id",
            "added_group_admin_ids",
            "removed_group_admin_ids",
        ).forEach { key ->
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    AdminChangeObserver(savedState, key, this@GroupManagementFragment)()
                }
            }
        }
    }

    /**
     * Navigation depends on the mode. TRANSFER_GROUP_OWNER needs canTransferOwner, and every other
     * mode needs canManageAdministrators. For example, ADD_GROUP_ADMIN with
     * canManageAdministrators false returns without navigating, even if canTransferOwner is true.
     */
    fun launchTransferOwner(
        mode: ChooseFriendsViewModel.Mode,
        resultKey: String,
    ) {
        val state = viewModel.uiState.value
        if (state.isLoading || state.isActionRunning) return
        if (mode == ChooseFriendsViewModel.Mode.TRANSFER_GROUP_OWNER) {
            if (!state.canTransferOwner) return
        } else if (!state.canManageAdministrators) {
            return
        }
        navigateCurrent(
            R.id.chooseFriendsFragment,
            ChooseFriendsFragment.createArguments(
                mode = mode,
                groupId = state.groupId,
                resultKey = resultKey,
            ),
        )
    }

    private fun showAdminActionsDialog() {
        val state = viewModel.uiState.value
        if (!state.canManageAdministrators || state.isLoading || state.isActionRunning) return
        // Any previous admin dialog is closed first, so two of these dialogs are never stacked.
        adminDialog?.dismiss()
        val binding = DialogGroupAdminActionsBinding.inflate(layoutInflater)
        // The dialog is lateinit because the click lambdas must capture it before it exists. They
        // only read it when tapped, which is after the assignment below.
        lateinit var dialog: Dialog
        binding.adminFirstActionText.setDebouncedClickListener {
            dialog.dismiss()
            launchTransferOwner(
                mode = ChooseFriendsViewModel.Mode.ADD_GROUP_ADMIN,
                resultKey = "added_group_admin_ids",
            )
        }
        binding.adminSecondActionText.setDebouncedClickListener {
            dialog.dismiss()
            launchTransferOwner(
                mode = ChooseFriendsViewModel.Mode.REMOVE_GROUP_ADMIN,
                resultKey = "removed_group_admin_ids",
            )
        }
        binding.cancelText.setDebouncedClickListener {
            dialog.dismiss()
        }
        dialog = showRootDialog(binding.root) {
            // The identity check keeps a late dismiss callback from an older dialog from clearing
            // the newer dialog stored in the field.
            if (adminDialog === dialog) adminDialog = null
        }
        adminDialog = dialog
    }

    private fun showAdmissionMethodDialog(invitation: Boolean) {
        val state = viewModel.uiState.value
        if (!state.canManageAdmission || state.isLoading || state.isActionRunning) return
        admissionDialog?.dismiss()
        val binding = DialogGroupAdmissionMethodBinding.inflate(layoutInflater)
        binding.titleText.setText(
            if (invitation) {
                R.string.group_management_admit_invite_title
            } else {
                R.string.group_management_join_invite_title
            },
        )
        // The current value of whichever setting this dialog edits is compared with each row's
        // option to mark the selected row.
        val selectedOption = if (invitation) state.inviteOption else state.joinOption
        lateinit var dialog: Dialog
        // Row to option value: firstText is 1, secondText is 2 (anyone), thirdText is 0 (owner
        // only), as the SDK's ADD_AUTH/ANY/FORBID. The row matching the current option gets the
        // "selected" label.
        listOf(
            binding.admissionFirstOptionText to V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH,
            binding.admissionSecondOptionText to V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY,
            binding.admissionThirdOptionText to V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID,
        ).forEach { (text, option) ->
            val baseLabel = when (option) {
                V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY -> getString(
                    if (invitation) {
                        R.string.group_management_anyone_invite
                    } else {
                        R.string.group_management_anyone_join
                    },
                )

                V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH -> getString(R.string.group_management_admin_invite_option)
                else -> getOptionText(option)
            }
            // For example, with invitation true and inviteOption equal to ADD_ANY, only the second
            // row gets the anyone_invite text wrapped in the selected_option format.
            text.text = if (option == selectedOption) {
                getString(R.string.group_management_selected_option, baseLabel)
            } else {
                baseLabel
            }
            text.setDebouncedClickListener {
                dialog.dismiss()
                // A row tap sends its option even when that option is already selected.
                viewModel.updateJoinOption(invitation, option)
            }
        }
        binding.cancelText.setDebouncedClickListener {
            dialog.dismiss()
        }
        dialog = showRootDialog(binding.root) {
            if (admissionDialog === dialog) admissionDialog = null
        }
        admissionDialog = dialog
    }

    /**
     * No permission or loading check is made here. The only caller shown is the back stack result
     * for muted_member_ids.
     */
    fun openMuteDialog(selectedMemberIds: List<String>) {
        muteDialog?.dismiss()
        val binding = DialogGroupMuteActionsBinding.inflate(layoutInflater)
        // The title is formatted with the number of selected members; for example, three ids give
        // a count of 3.
        binding.titleText.text = getString(
            R.string.group_management_status_log_title,
            selectedMemberIds.size,
        )
        lateinit var dialog: Dialog
        // muteFirstActionText mutes the selected members and muteSecondActionText unmutes them.
        listOf(
            binding.muteFirstActionText to true,
            binding.muteSecondActionText to false,
        ).forEach { (text, muted) ->
            text.setDebouncedClickListener {
                dialog.dismiss()
                // The same id list captured when the dialog opened is sent for both mute and
                // unmute.
                viewModel.setMembersMuted(selectedMemberIds, muted)
            }
        }
        binding.cancelText.setDebouncedClickListener {
            dialog.dismiss()
        }
        dialog = showRootDialog(binding.root) {
            if (muteDialog === dialog) muteDialog = null
        }
        muteDialog = dialog
    }

    /**
     * Any value other than the three SDK constants maps to an empty string.
     */
    fun getOptionText(option: Int): String {
        return when (option) {
            V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY -> getString(R.string.group_management_option_anyone)
            V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH -> getString(R.string.group_management_option_owner_admin)
            V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID -> getString(R.string.group_management_option_owner)
            else -> ""
        }
    }

    /** Shows [contentView] in a bottom dialog; the fragment is attached whenever its views are tapped. */
    private fun showRootDialog(contentView: android.view.View, onDismiss: () -> Unit): Dialog =
        requireNotNull(showBottomContentDialog(contentView, onDismiss = onDismiss))

    companion object {
        private const val ARG_GROUP_ID = "group_id"

        // The bundle stores the id under ARG_GROUP_ID, the same key onResume reads back.
        fun createArguments(groupId: String): Bundle = bundleOf(
            ARG_GROUP_ID to groupId,
        )
    }
}
