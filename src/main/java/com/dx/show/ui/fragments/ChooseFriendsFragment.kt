/*
 * Shows a selectable list of friends or group members and returns the chosen users, with behaviour
 * set by a mode name read from the fragment arguments. initViews wires the adapters, side bar,
 * search and buttons, then asks ChooseFriendsViewModel to load members for that mode and group id.
 * Each uiState emission re-filters the list, refreshes the selected-avatar strip and moves the
 * motion layout between its start and end states. The footer click then starts group creation,
 * returns mention targets, or stores the selected ids in the previous back-stack entry's
 * SavedStateHandle before navigating up.
 */
package com.dx.show.ui.fragments

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import app.model.ListItem
import app.resources.AttrIds as AccountSecurityAction
import app.resources.ResourceIds
import app.resources.StringIds as Strings
import app.toast.ToastHelper
import com.dx.show.app.adapter.ChooseFriendsAdapter
import com.dx.show.app.adapter.SelectedFriendAvatarAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.IndexLetterUtil
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ChooseFriendsViewModel
import com.dx.show.databinding.FragmentChooseFriendsBinding
import com.dx.show.ui.widgets.SideBarView
import insets.WindowInsets as InsetsCompat
import kotlinx.coroutines.launch

class ChooseFriendsFragment : BaseFragment<ChooseFriendsViewModel, FragmentChooseFriendsBinding>() {

    companion object {
        /**
         * Builds the bundle that getMode, getGroupId and getResultKey read back; the mode is
         * stored by enum name so getMode can restore it with valueOf, and the default result key
         * matches getResultKey's fallback.
         */
        fun createArguments(
            mode: ChooseFriendsViewModel.Mode = ChooseFriendsViewModel.Mode.DEFAULT,
            groupId: String = "",
            resultKey: String = "selected_user_ids",
        ): android.os.Bundle {
            return bundleOf(
                "mode" to mode.name,
                "group_id" to groupId,
                "result_key" to resultKey,
            )
        }
    }

    /**
     * Both adapters are assigned in initViews before observeFlows starts collecting, so the
     * collectors and side-bar listener use them without checks.
     */
    private lateinit var chooseFriendsAdapter: ChooseFriendsAdapter
    private lateinit var selectedAvatarAdapter: SelectedFriendAvatarAdapter
    /**
     * Original paddings captured from the layout, passed as the base value on every insets
     * emission.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    /**
     * Last selection state applied to motionRoot; starting false means an empty first state runs
     * no transition and the first non-empty one runs transitionToEnd.
     */
    private var hasSelection = false

    /**
     * Paddings are read before setupInsets can change them, and loadMembers is called last, after
     * every view, adapter and collector is set up.
     */
    override fun initViews(savedInstanceState: android.os.Bundle?) {
        headerPaddingTop = binding.headerContainer.paddingTop
        listPaddingBottom = binding.friendsList.paddingBottom
        setupButtons()
        setupAvatarAdapter()
        setupAdapter()
        setupSideBar()
        setupSearch()
        setupMentionAll()
        observeFlows()
        setupInsets()
        updateTitle()
        viewModel.loadMembers(getMode(), getGroupId())
    }

    private fun setupInsets() {
        // Each emission pads the header by the top inset and the friends list by the bottom inset,
        // on top of the base paddings.
        collectEventFlow { insets: InsetsCompat ->
            applyHeaderPadding(binding.headerContainer, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.friendsList, listPaddingBottom)
        }
    }

    private fun setupButtons() {
        // Tapping the empty-state container just goes back.
        binding.emptyContainer.setDebouncedClickListener {
            navigateUp()
        }
        // Checks run in order: an empty selection only shows a toast; CREATE_GROUP shows loading
        // and leaves the outcome to navigationEvents; MENTION_GROUP_MEMBER returns ids with names;
        // every other mode writes the id list under getResultKey. With no previous back-stack
        // entry the set is skipped by the safe calls, but navigateUp still runs.
        binding.footerContainer.setDebouncedClickListener {
            // Reads the state value at click time, so the selection is current.
            val selectedItems = viewModel.uiState.value.selectedItems
            val selectedIds = selectedItems.map { it.userId }
            if (selectedIds.isEmpty()) {
                ToastHelper.showToast(
                    getString(Strings.noFriendSelected),
                    ToastType.Confirmation
                )
                return@setDebouncedClickListener
            }
            if (getMode() == ChooseFriendsViewModel.Mode.CREATE_GROUP) {
                // The loading indicator stays until navigationEvents emits, because that collector
                // dismisses it before handling any event.
                showFragmentLoading()
                viewModel.createGroup()
                return@setDebouncedClickListener
            }
            if (getMode() == ChooseFriendsViewModel.Mode.MENTION_GROUP_MEMBER) {
                setMentionResult(
                    selectedItems.map { it.userId to it.name }
                )
                return@setDebouncedClickListener
            }
            findNavController().previousBackStackEntry?.savedStateHandle?.set(getResultKey(), selectedIds)
            navigateUp()
        }
    }

    private fun observeFlows() {
        // Collection runs only while the view is at least STARTED and restarts each time it
        // returns there.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    binding.listContainer.isVisible = state.showMentionAll
                    // Recomputed from the full item list plus the current search text, so the
                    // filter is kept across reloads and selection changes.
                    updateFilteredList()
                    selectedAvatarAdapter.submitItems(state.selectedItems)
                    // updateSelectionState ignores repeats, so passing this on every emission is
                    // cheap.
                    updateSelectionState(state.selectedItems.isNotEmpty())
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.navigationEvents.collect { event ->
                    dismissFragmentLoading()
                    when (event) {
                        is ChooseFriendsViewModel.NavigationEvent.ShowToastEvent -> {
                            ToastHelper.showToast(event.message, event.type)
                        }

                        is ChooseFriendsViewModel.NavigationEvent.NavigateToConversation -> {
                            // popUpTo this destination with inclusive removes the picker from the
                            // back stack, so going back from the conversation skips it;
                            // launchSingleTop avoids stacking a second copy of a conversation
                            // destination already on top.
                            findNavController().navigate(
                                ResourceIds.conversationDestination,
                                ConversationMessageFragment.createArguments(
                                    event.conversationId,
                                    event.title,
                                    event.conversationType
                                ),
                                navOptions {
                                    anim {
                                        enter = AccountSecurityAction.enterAnim
                                        exit = AccountSecurityAction.exitAnim
                                        popEnter = AccountSecurityAction.exitAnim
                                        popExit = AccountSecurityAction.popExitAnim
                                    }
                                    popUpTo(ResourceIds.chooseFriendsDestination) {
                                        inclusive = true
                                    }
                                    launchSingleTop = true
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    private fun setupSearch() {
        // Search exists only for mentions; updateFilteredList checks the bar's visibility, so in
        // other modes the keyword is always empty.
        val showSearch = getMode() == ChooseFriendsViewModel.Mode.MENTION_GROUP_MEMBER
        binding.searchBar.isVisible = showSearch
        if (!showSearch) {
            return
        }
        val input = binding.searchBar.inputView
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Refilters after every edit.
            override fun afterTextChanged(s: Editable?) {
                updateFilteredList()
            }
        })
        // Search, Done or a hardware Enter key-up only hide the keyboard and consume the event,
        // since filtering already happened while typing; other actions return false for default
        // handling.
        input.setOnEditorActionListener { _, actionId, event ->
            val imeAction = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            val enterAction = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (imeAction || enterAction) {
                hideIme(input)
                true
            } else {
                false
            }
        }
    }

    private fun setupSideBar() {
        // Starts empty; updateFilteredList sets letters from the sections actually shown.
        binding.sideBar.setLetters(emptyList())
        binding.sideBar.setSideBarListener(object : SideBarView.SideBarListener {
            override fun onLetterSelected(
                view: SideBarView,
                position: Int,
                currentY: Float,
                selectedValue: String?
            ) {
                // A null letter becomes an empty string before lookup; NO_POSITION means no
                // matching section, so nothing scrolls, otherwise the section is placed at the
                // list's top edge.
                val index = chooseFriendsAdapter.indexOfLetter(selectedValue.orEmpty())
                if (index != RecyclerView.NO_POSITION) {
                    (binding.friendsList.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(index, 0)
                }
            }

            override fun onTouchStateChanged(view: SideBarView, isTouch: Boolean) = Unit
        })
    }

    /**
     * Ids and names go into two parallel lists in the same order, so index i of one matches index
     * i of the other, bundled under "mention_targets"; navigateUp runs even when there is no
     * previous entry to receive them.
     */
    private fun setMentionResult(targets: List<Pair<String, String>>) {
        val handle = findNavController().previousBackStackEntry?.savedStateHandle
        handle?.let {
            val bundle = android.os.Bundle().apply {
                putStringArrayList("mention_user_ids", ArrayList(targets.map { it.first }))
                putStringArrayList("mention_names", ArrayList(targets.map { it.second }))
            }
            it["mention_targets"] = bundle
        }
        navigateUp()
    }

    private fun updateSelectionState(hasSelection: Boolean) {
        // Keeps repeated emissions with the same selection state from restarting the transition.
        if (this.hasSelection == hasSelection) {
            return
        }
        this.hasSelection = hasSelection
        if (hasSelection) {
            binding.motionRoot.transitionToEnd()
        } else {
            binding.motionRoot.transitionToStart()
        }
    }

    private fun updateFilteredList() {
        val state = viewModel.uiState.value
        // The keyword is trimmed, so whitespace-only input means no filter.
        val keyword = if (binding.searchBar.isVisible) {
            binding.searchBar.inputView.text?.toString()?.trim().orEmpty()
        } else {
            ""
        }
        // Example: items Section A, Alice, Amy, Section B, Bob and only Amy matching give Section
        // A, Amy; A's header waits until Amy matches, and B is dropped because Bob does not.
        val filteredItems = if (keyword.isEmpty()) {
            state.items
        } else {
            val filtered = mutableListOf<ListItem>()
            // A section header is kept only in front of its first matching contact.
            var pendingSection: ListItem.Section? = null
            state.items.forEach { item ->
                when (item) {
                    is ListItem.Section -> pendingSection = item
                    is ListItem.Contact -> {
                        // Case-insensitive match on the name, the user id, or the sort key
                        // IndexLetterUtil.toSortKey builds from the name.
                        val matches = item.name.contains(keyword, true) ||
                            item.userId.contains(keyword, true) ||
                            IndexLetterUtil.toSortKey(item.name).contains(keyword, true)
                        if (matches) {
                            pendingSection?.let { filtered.add(it) }
                            filtered.add(item)
                            // Clearing it stops later matches in the same section from repeating
                            // the header.
                            pendingSection = null
                        }
                    }
                }
            }
            filtered
        }
        chooseFriendsAdapter.submitItems(filteredItems)
        // Letters come from the section headers left after filtering, and the side bar is hidden
        // when none remain, such as when nothing matches.
        val letters = filteredItems.filterIsInstance<ListItem.Section>().map { it.letter }
        binding.sideBar.setLetters(letters)
        binding.sideBar.isVisible = letters.isNotEmpty()
    }

    private fun updateTitle() {
        // Each listed mode has its own title; DEFAULT and any other mode fall through to
        // titleChooseFriends.
        binding.countText.setText(
            getString(
                when (getMode()) {
                    ChooseFriendsViewModel.Mode.GROUP_MEMBER -> Strings.titleGroupMember
                    ChooseFriendsViewModel.Mode.REMOVE_GROUP_MEMBER -> Strings.titleRemoveGroupMember
                    ChooseFriendsViewModel.Mode.MUTE_GROUP_MEMBER -> Strings.titleMuteGroupMember
                    ChooseFriendsViewModel.Mode.MENTION_GROUP_MEMBER -> Strings.titleMentionGroupMember
                    ChooseFriendsViewModel.Mode.TRANSFER_GROUP_OWNER -> Strings.titleTransferGroupOwner
                    ChooseFriendsViewModel.Mode.ADD_GROUP_ADMIN -> Strings.titleAddGroupAdmin
                    ChooseFriendsViewModel.Mode.REMOVE_GROUP_ADMIN -> Strings.titleRemoveGroupAdmin
                    ChooseFriendsViewModel.Mode.CREATE_GROUP -> Strings.titleCreateGroup
                    else -> Strings.titleChooseFriends
                }
            )
        )
    }

    private fun getMode(): ChooseFriendsViewModel.Mode {
        // A missing or unknown name makes valueOf throw, which runCatching turns into DEFAULT; the
        // arguments are parsed again on every call.
        val raw = arguments?.getString("mode").orEmpty()
        return runCatching { ChooseFriendsViewModel.Mode.valueOf(raw) }
            .getOrDefault(ChooseFriendsViewModel.Mode.DEFAULT)
    }

    private fun getGroupId(): String {
        return arguments?.getString("group_id").orEmpty()
    }

    private fun getResultKey(): String {
        // A missing or blank key falls back to "selected_user_ids", the same default
        // createArguments uses.
        return arguments?.getString("result_key").orEmpty().ifBlank { "selected_user_ids" }
    }

    private fun setupAdapter() {
        // A row click only toggles the id in the view model; the list changes when the resulting
        // state is collected.
        chooseFriendsAdapter = ChooseFriendsAdapter { item ->
            viewModel.toggleSelection(item.userId)
        }
        binding.friendsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = chooseFriendsAdapter
            // With no item animator, resubmitted lists update without change animations.
            itemAnimator = null
        }
    }

    private fun setupMentionAll() {
        // Ignored unless showMentionAll is set, the same flag that controls this container's
        // visibility; it returns one target with a fixed id string and the localized mention-all
        // text as its name.
        binding.listContainer.setDebouncedClickListener {
            val state = viewModel.uiState.value
            if (!state.showMentionAll) {
                return@setDebouncedClickListener
            }
            setMentionResult(
                listOf(
                    "__kImSDK_MesssageAtALL__" to getString(Strings.mentionAll)
                )
            )
        }
    }

    private fun setupAvatarAdapter() {
        selectedAvatarAdapter = SelectedFriendAvatarAdapter()
        binding.selectedList.apply {
            // Horizontal strip of selected avatars, filled from selectedItems on each state
            // emission.
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = selectedAvatarAdapter
            itemAnimator = null
        }
    }
}
