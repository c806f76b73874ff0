/*
 * Screen for searching friends by keyword. Each keyword change and each submit goes to the view
 * model. Its UI state fills the result list and shows or hides the history layout, and its one-off
 * events show toasts. Tapping a result opens a one-to-one chat, and tapping its action button
 * opens a contact detail page. System-bar and IME insets pad the header and list on top of the
 * padding the layout itself declares.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.AddFriendSearchResultAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.SearchFriendsViewModel
import com.dx.show.databinding.FragmentSearchFriendsBinding
import insets.ImeInsets
import insets.WindowInsets as SystemBarInsets
import kotlinx.coroutines.launch
import app.model.ConversationType
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper

class SearchFriendsFragment : BaseFragment<SearchFriendsViewModel, FragmentSearchFriendsBinding>() {

    /**
     * Base paddings from the layout, captured once so each inset update is applied on top of the
     * layout's own value.
     */
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    /**
     * Last bottom inset from the system-bar flow. The IME collector uses it as a lower bound for
     * the list's bottom padding.
     */
    private var imeHeight = 0
    private lateinit var searchResultAdapter: AddFriendSearchResultAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // These reads happen before setupInsetsListeners starts, so they hold the layout's own
        // paddings rather than inset-adjusted ones.
        headerPaddingTop = binding.bottomFrame.paddingTop
        listPaddingBottom = binding.recyclerView.paddingBottom
        setupHintTexts()
        setupSearchInput()
        setupSearchResultList()
        // Runs after setupSearchResultList because the state collector writes to the lateinit
        // adapter.
        startFlowCollectors()
        setupInsetsListeners()
    }

    private fun setupHintTexts() {
        binding.titleText.text = getString(StringIds.search_friends)
        binding.topFrame.setOnClickListener {
            navigateUp()
        }
        // The same prompt string serves as both the input hint and the empty-list text.
        binding.searchInput.hint = getString(StringIds.qsrssearch)
        binding.emptyText.text = getString(StringIds.qsrssearch)
    }

    private fun setupSearchInput() {
        bindSearchLayout(binding.motionLayout, binding.searchInput) { keyword ->
            viewModel.onKeywordChanged(keyword)
        }
        // Both IME Search/Done and the key-up of a hardware Enter hide the keyboard and submit.
        // Returning true consumes the action. Enter key-down and other actions return false and
        // fall through to default handling.
        binding.searchInput.setOnEditorActionListener { _, actionId, event ->
            val handledByImeAction = actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE
            val handledByEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                event.action == KeyEvent.ACTION_UP
            if (handledByImeAction || handledByEnterKey) {
                hideIme(binding.searchInput)
                viewModel.submitKeyword()
                true
            } else {
                false
            }
        }
    }

    private fun setupSearchResultList() {
        // A row tap opens a C2C chat with the result's user. The action button opens contact
        // details, always with isFriend set to false.
        searchResultAdapter = AddFriendSearchResultAdapter(
            onItemClick = { item ->
                navigateTo(ResourceIds.toChat,
                    ConversationMessageFragment.createArgs(
                        conversationType = ConversationType.C2C,
                        targetId = item.userId,
                        showId = item.showId
                    )
                )
            },
            onActionClick = { item ->
                navigateTo(ResourceIds.toDetail,
                    ContactDetailFragment.createArguments(
                        userId = item.userId,
                        nickname = item.nickname,
                        showId = item.showId,
                        avatarUrl = item.avatarUrl,
                        isFriend = false
                    )
                )
            }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchResultAdapter
            isNestedScrollingEnabled = false
        }
    }

    private fun setupInsetsListeners() {
        collectEventFlow { insets: SystemBarInsets ->
            imeHeight = insets.bottom
            applyHeaderPadding(binding.bottomFrame, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.recyclerView, listPaddingBottom)
        }
        // The list's bottom padding follows whichever is larger: the system-bar bottom or the
        // keyboard height. With a bar of 48 and a closed keyboard (0), the padding uses 48. With
        // an 800 keyboard, it uses 800.
        collectStateFlow { insets: ImeInsets ->
            applyNavigationBarPadding(maxOf(imeHeight, insets.height), binding.recyclerView, listPaddingBottom)
        }
    }

    private fun startFlowCollectors() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on return, so
            // binding is touched only while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    searchResultAdapter.submitItems(state.searchResults)
                    binding.historyLayout.isVisible = state.hasSubmittedKeyword
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Toast is the only event type handled here. Its message and type are passed
                // straight to ToastHelper.
                viewModel.events.collect { event ->
                    when (event) {
                        is SearchFriendsViewModel.ViewEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }
}
