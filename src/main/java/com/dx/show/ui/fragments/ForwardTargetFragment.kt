/*
 * Shows a pickable list of forward targets and drives every view from ForwardTargetViewModel's
 * uiState flow, sending user input (keyword, selection, source changes) back to the view model.
 * The view model's loaded source and search keyword decide what the list, search box and alphabet
 * side bar show. Both the back icon and system back first return to the RECENT source, and only
 * leave the screen from RECENT. Done writes the selected targets into the previous back stack
 * entry's savedStateHandle under "forward_selected_targets", then navigates up. Listeners and the
 * state collector are set up before the initial loadTargets call at the end of initViews.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.R
import com.dx.show.app.adapter.ForwardTargetAdapter
import com.dx.show.app.core.base.BaseFragment
import app.model.ForwardSource
import app.model.ForwardListItem
import com.dx.show.app.viewmodel.ForwardTargetViewModel
import com.dx.show.databinding.FragmentForwardTargetBinding
import com.dx.show.ui.widgets.SideBarView
import app.logging.setDebouncedClickListener as setOnDebouncedClickListener
import kotlinx.coroutines.launch

class ForwardTargetFragment :
    BaseFragment<ForwardTargetViewModel, FragmentForwardTargetBinding>() {

    private fun setupSearchBar() {
        // The search box is a plain frame here (no MotionLayout to expand), so only the keyword is bound.
        binding.etSearch.doAfterTextChanged { viewModel.setKeyword(it?.toString().orEmpty()) }
        // Search and done IME actions, or a hardware Enter key-up, hide the keyboard and push the
        // current text again; any other action returns false so the default handling runs.
        binding.etSearch.setOnEditorActionListener { _, actionId, event ->
            val shouldSearch = actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP)
            if (!shouldSearch) return@setOnEditorActionListener false

            hideIme(binding.etSearch)
            viewModel.setKeyword(binding.etSearch.text?.toString().orEmpty())
            true
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding.selectedTargetsView.onRemoveTarget = viewModel::deselectKey
        binding.selectedTargetsView.onExpandedChange = viewModel::setSelectionExpanded
        // The adapter gets two callbacks: one that loads targets for the value it passes, and
        // toggleSelection for a row.
        val adapter = ForwardTargetAdapter({ viewModel.loadTargets(it) }, viewModel::toggleSelection)
        binding.rvTargets.layoutManager = LinearLayoutManager(requireContext())
        binding.rvTargets.adapter = adapter
        binding.rvTargets.itemAnimator = null
        setupSearchBar()
        binding.sideBar.setSideBarListener(object : SideBarView.SideBarListener {
            override fun onLetterSelected(
                sideBarView: SideBarView,
                index: Int,
                currentY: Float,
                selectedLetter: String?
            ) {
                // A null letter becomes an empty string, and a negative index means no row
                // matches, so nothing scrolls; a match is scrolled to the very top with offset 0.
                val position = adapter.indexOfLetter(selectedLetter.orEmpty())
                if (position >= 0) {
                    (binding.rvTargets.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                }
            }

            override fun onTouchStateChanged(sideBarView: SideBarView, isTouching: Boolean) = Unit
        })
        // From any non-RECENT source this returns to RECENT instead of leaving, matching the
        // system back callback below.
        binding.ivBack.setOnDebouncedClickListener {
            if (viewModel.uiState.value.source != ForwardSource.RECENT) {
                viewModel.loadTargets(ForwardSource.RECENT)
            } else {
                navigateUp()
            }
        }
        binding.tvDone.setOnDebouncedClickListener {
            val selectedTargets = viewModel.getSelectedTargets()
            // Nothing is sent when the selection is empty; the button is also disabled in that
            // state by the collector.
            if (selectedTargets.isEmpty()) return@setOnDebouncedClickListener
            findNavController()
                .previousBackStackEntry
                ?.savedStateHandle
                ?.set("forward_selected_targets", selectedTargets)
            navigateUp()
        }
        binding.tvStatus.setOnDebouncedClickListener {
            // A tap only retries after a failed load, forcing a reload.
            if (viewModel.uiState.value.loadFailed) {
                viewModel.loadTargets(force = true)
            }
        }
        // Starts disabled and is enabled by the collector whenever the source is not RECENT; while
        // disabled, system back falls through to normal navigation. Registering with
        // viewLifecycleOwner removes it with the view.
        val backCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                viewModel.loadTargets(ForwardSource.RECENT)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // The layout's own paddings are read once and used as the base for each inset emission, so
        // repeated emissions do not add up.
        val initialHeaderTop = binding.layoutHeader.paddingTop
        val initialListBottom = binding.rvTargets.paddingBottom
        collectEventFlow {
            applyHeaderPadding(binding.layoutHeader, initialHeaderTop, it.top)
            applyNavigationBarPadding(it.bottom, binding.rvTargets, initialListBottom)
        }
        val rvTargets = binding.rvTargets
        // Source and keyword of the list that was last scrolled back to the top.
        var pendingScrollKey: Pair<ForwardSource, String>? = null
        var previousSource = viewModel.uiState.value.source
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    binding.selectedTargetsView.updateTargets(state.selectedItems, state.isSelectionExpanded)
                    val listKey = state.source to state.keyword
                    adapter.submitItems(state.items) {
                        // Runs after the adapter applies the list and resets to the top only once
                        // per new (source, keyword) pair; for example typing "a" then "ab" scrolls
                        // up twice, while toggling a selection keeps the same pair and the scroll
                        // position.
                        if (pendingScrollKey != listKey) {
                            rvTargets.scrollToPosition(0)
                            pendingScrollKey = listKey
                        }
                    }
                    // When the source changes, hide the keyboard and clear focus from the search input.
                    if (previousSource != state.source) {
                        hideIme(binding.etSearch)
                        binding.etSearch.clearFocus()
                        previousSource = state.source
                    }
                    val isFriends = state.source == ForwardSource.FRIENDS
                    binding.layoutSearch.isVisible = isFriends
                    // setText runs only when the text differs, since it would move the cursor and
                    // fire doAfterTextChanged again; the cursor is then put at the end.
                    if (binding.etSearch.text?.toString() != state.keyword) {
                        binding.etSearch.setText(state.keyword)
                        binding.etSearch.setSelection(state.keyword.length)
                    }
                    binding.sideBar.setLetters(state.letters)
                    // The side bar appears only for FRIENDS with a blank keyword and at least one
                    // letter, and it accepts touches only while visible.
                    binding.sideBar.isVisible = isFriends && state.keyword.isBlank() && state.letters.isNotEmpty()
                    binding.sideBar.isEnabled = binding.sideBar.isVisible
                    backCallback.isEnabled = state.source != ForwardSource.RECENT
                    binding.tvDone.text = if (state.selectedCount > 0) {
                        getString(R.string.forward_done_count, state.selectedCount)
                    } else {
                        getString(R.string.forward_done)
                    }
                    binding.tvDone.isEnabled = state.selectedCount > 0
                    // Dims the button when nothing is selected.
                    binding.tvDone.alpha = if (state.selectedCount > 0) 1f else 0.4f
                    // Visible whenever no TargetItem is present, even if other item kinds are
                    // shown; loading wins over failure, then an empty search, then a plain empty
                    // list.
                    binding.tvStatus.isVisible = state.items.none { it is ForwardListItem.TargetItem }
                    binding.tvStatus.setText(
                        when {
                            state.isLoading -> R.string.forward_loading
                            state.loadFailed -> R.string.forward_load_failed
                            state.keyword.isNotBlank() -> R.string.forward_search_empty
                            else -> R.string.forward_empty
                        },
                    )
                }
            }
        }
        // The initial load uses the view model's default arguments.
        viewModel.loadTargets()
    }

    companion object
}
