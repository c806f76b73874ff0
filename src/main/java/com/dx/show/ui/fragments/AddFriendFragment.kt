/*
 * Runs the add-friend screen: the user types a keyword, starts a search, and sees matching users,
 * each of which can be added or opened in a contact detail screen. Typed text goes to the view
 * model through onKeywordChanged. A search starts from the keyboard's search or Enter action, from
 * a tap on the error state, or from an "initial_show_id" argument. The view model's uiState drives
 * the list, the empty state and the loading overlay through SearchStateSink, and its one-off
 * events become toasts through EventSink. startObserving in initViews is paired with stopObserving
 * in onDestroyView.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.AddFriendSearchResultAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.viewmodel.AddFriendViewModel
import com.dx.show.databinding.FragmentAddFriendBinding
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper

class AddFriendFragment : BaseFragment<AddFriendViewModel, FragmentAddFriendBinding>() {

    companion object

    /**
     * The two padding fields are read once in initViews before any inset callback runs, so the
     * padding helpers always get the layout's own values as their base.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    /**
     * Holds the last bottom inset from the first inset collector, so the keyboard collector can
     * compare against it.
     */
    private var imeHeight = 0
    private lateinit var searchResultAdapter: AddFriendSearchResultAdapter

    /**
     * Each flow gets its own coroutine because collect suspends until cancelled. repeatOnLifecycle
     * stops collection below STARTED and restarts it when the view starts again, so views are
     * never updated while the fragment is stopped.
     */
    private fun observeFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(SearchStateSink())
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect(EventSink)
            }
        }
    }

    /**
     * setupSearchInput runs before prefillSearchFromArguments, so the prefilled text already
     * reaches the view model through the TextWatcher when search is called.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.flHeader.paddingTop
        listPaddingBottom = binding.scrollView.paddingBottom
        setupBackButton()
        setupSearchInput()
        setupFriendActions()
        setupSearchResults()
        observeFlows()
        prefillSearchFromArguments()
        setupWindowInsets()
        viewModel.startObserving()
    }

    fun setupWindowInsets() {
        collectEventFlow { insets ->
            imeHeight = insets.bottom
            applyHeaderPadding(binding.flHeader, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.scrollView, listPaddingBottom)
        }
        // The keyboard may only push the list up further than the navigation bar does
        collectStateFlow { imeInsets ->
            applyNavigationBarPadding(maxOf(imeHeight, imeInsets.height), binding.scrollView, listPaddingBottom)
        }
    }

    /**
     * The argument is trimmed, and a missing or blank value skips the prefill. For example, "  abc
     * " becomes "abc", the cursor goes to index 3, and a search runs at once.
     */
    fun prefillSearchFromArguments() {
        val initialShowId = arguments?.getString("initial_show_id").orEmpty().trim()
        if (initialShowId.isEmpty()) return
        binding.searchBar.inputView.apply {
            setText(initialShowId)
            setSelection(initialShowId.length)
        }
        viewModel.search()
    }

    override fun onDestroyView() {
        // Stops the view model's observation before the view goes away, matching startObserving in
        // initViews.
        viewModel.stopObserving()
        super.onDestroyView()
    }

    fun setupFriendActions() {
        binding.clContacts.setOnClickListener { navigateTo(ResourceIds.contentLayout1Destination) }
        binding.llSearch.setOnClickListener { navigateTo(ResourceIds.emptyStateLayoutDestination) }
        binding.clQrCode.setOnClickListener { navigateTo(ResourceIds.contentLayout2Destination) }
    }

    fun setupSearchResults() {
        // The first callback adds the item as a friend. The second opens contact detail with the
        // item's ids, nickname, avatar and added flag.
        searchResultAdapter = AddFriendSearchResultAdapter(
            { item -> viewModel.addFriend(item) },
            { item ->
                navigateTo(
                    ResourceIds.contactDetailDestination,
                    ContactDetailFragment.createArguments(
                        item.userId,
                        item.showId,
                        item.nickname,
                        item.avatarUrl,
                        item.added
                    )
                )
            },
            false
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchResultAdapter
            isNestedScrollingEnabled = false
        }
        // A tap retries only after a failed search; any other tap does nothing. SearchStateSink
        // also clears isClickable in that case.
        binding.emptyStateView.setOnClickListener {
            if (viewModel.uiState.value.hasSearchError) {
                hideIme(binding.searchBar.inputView)
                viewModel.search()
            }
        }
    }

    fun setupSearchInput() {
        val input = binding.searchBar.inputView
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Each edit sends the whole current text, with null sent as an empty string.
            override fun afterTextChanged(s: Editable?) {
                viewModel.onKeywordChanged(s?.toString().orEmpty())
            }
        })
        // Returning false for other actions leaves them to default handling, and returning true
        // consumes the action.
        input.setOnEditorActionListener { _, actionId, event ->
            val isStandardEnter = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            // Hardware keyboards report Enter as a key event instead of an IME action
            val isHardwareEnter = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (!isStandardEnter && !isHardwareEnter) return@setOnEditorActionListener false
            hideIme(input)
            viewModel.search()
            true
        }
    }

    fun setupBackButton() {
        binding.ivBack.setOnClickListener { navigateUp() }
    }

    /**
     * Rebuilds every view from each state it receives. For example, with a submitted keyword, no
     * search running, no results and hasSearchError true, the empty view shows the error text and
     * is clickable so a tap retries. While a search runs, the empty view is hidden and not
     * clickable.
     */
    private inner class SearchStateSink : FlowCollector<AddFriendViewModel.AddFriendUiState> {
        override suspend fun emit(value: AddFriendViewModel.AddFriendUiState) {
            searchResultAdapter.submitList(value.searchResults)
            binding.clSearchResult.isVisible = value.hasSubmittedKeyword
            binding.tvSearchResult.isVisible = value.searchResults.isNotEmpty()
            binding.recyclerView.isVisible = value.searchResults.isNotEmpty()
            binding.emptyStateView.apply {
                isVisible = value.hasSubmittedKeyword && !value.isSearching && value.searchResults.isEmpty()
                text = (
                    getString(
                        if (value.hasSearchError) {
                            StringIds.searchErrorText
                        } else {
                            StringIds.noSearchResultText
                        }
                    )
                )
                isClickable = value.hasSearchError && !value.isSearching
            }
            // The loading overlay follows isSearching on every emission, so it is dismissed as
            // soon as a search ends, whether it succeeded or failed.
            if (value.isSearching) showFragmentLoading() else dismissFragmentLoading()
        }
    }

    /**
     * Holds no state, so a single object serves every collection restart. Toast is the only event
     * it handles.
     */
    private object EventSink : FlowCollector<AddFriendViewModel.UiEvent> {
        override suspend fun emit(value: AddFriendViewModel.UiEvent) {
            when (value) {
                is AddFriendViewModel.UiEvent.Toast -> ToastHelper.showToast(value.message, value.type)
            }
        }
    }
}
