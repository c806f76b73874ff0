/*
 * Shows a contacts list with a search box, an alphabetical side bar and a header that animates
 * between two states as the outer container scrolls. initViews saves the views' base paddings
 * first, then wires search, the adapter, the side bar, view-model state, system-bar insets and
 * scrolling. Each emitted state fills both the list and the side bar letters. The searchAtBottom
 * flag holds the header's current state, so a transition only starts when scrolling crosses the
 * end of the search layout.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.ShowContactsAdapter
import com.dx.show.app.core.base.BaseFragment
import app.model.ContactUserActionItem
import com.dx.show.app.viewmodel.ShowContactsViewModel
import com.dx.show.databinding.FragmentShowContactsBinding
import com.dx.show.ui.widgets.SideBarView
import insets.WindowInsets as SystemBarInsets
import kotlinx.coroutines.launch
import app.resources.ResourceIds

class ShowContactsFragment : BaseFragment<ShowContactsViewModel, FragmentShowContactsBinding>() {

    private var headerPaddingTop = 0
    private var scrollPaddingBottom = 0
    private var listPaddingBottom = 0
    private var searchAtBottom = false
    private lateinit var showContactsAdapter: ShowContactsAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // Base paddings are read once, before any inset is applied, so later inset events are
        // combined with the layout's own values.
        headerPaddingTop = requireBinding().emptyFrame.paddingTop
        scrollPaddingBottom = requireBinding().scrollContainer.paddingBottom
        listPaddingBottom = requireBinding().contactsList.paddingBottom

        setupClickListeners()
        setupSearch()
        setupRecyclerView()
        setupSideBar()
        observeViewModel()
        setupInsetsListener()
        setupScrollListener()
    }

    private fun setupInsetsListener() {

        // The top inset goes to the header and the bottom inset to both scrolling views, each
        // paired with its saved base padding.
        collectEventFlow {insets: SystemBarInsets ->
            val header = requireBinding().emptyFrame
            applyHeaderPadding(header, headerPaddingTop, insets.top)

            applyNavigationBarPadding(insets.bottom, requireBinding().scrollContainer, scrollPaddingBottom)
            applyNavigationBarPadding(insets.bottom, requireBinding().contactsList, listPaddingBottom)
        }
    }

    private fun setupRecyclerView() {
        // A user tap and an action tap both open the same profile screen, keyed by nickname.
        showContactsAdapter = ShowContactsAdapter(
            onUserClick = { user ->
                navigateCurrent(ResourceIds.userProfileFragment, UserProfileFragment.createArgs(user.nickname))
            },
            onActionClick = { item ->
                handleActionClick(item)
            }
        )

        requireBinding().contactsList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@ShowContactsFragment.showContactsAdapter
            // The list sits inside scrollContainer. The outer container's scrollY is what drives
            // the header transition.
            isNestedScrollingEnabled = false
        }
    }

    fun handleActionClick(item: ContactUserActionItem) {
        navigateCurrent(ResourceIds.userProfileFragment, UserProfileFragment.createArgs(item.nickname))
    }

    private fun setupSearch() {
        bindSearchLayout(requireBinding().sideMotionLayout, requireBinding().searchInput) { keyword ->
            viewModel.search(keyword)
        }
    }

    private fun setupSideBar() {
        requireBinding().sideBar.apply {
            // The side bar starts empty and disabled. Letters arrive with each state, and it is
            // enabled only after the search layout scrolls out of view.
            setLetters(emptyList())
            isEnabled = false
            setSideBarListener(object : SideBarView.SideBarListener {
                override fun onLetterSelected(
                    sideBarView: SideBarView,
                    position: Int,
                    currentY: Float,
                    selectedValue: String?
                ) {
                    val letter = selectedValue.orEmpty()
                    val sectionPosition = showContactsAdapter.findSectionPosition(letter)
                    // A result of -1 means no section matches the letter, so the list stays where
                    // it is. Otherwise offset 0 puts the section at the top.
                    if (sectionPosition == -1) return
                    (requireBinding().contactsList.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(sectionPosition, 0)
                }

                override fun onTouchStateChanged(s: SideBarView, isTouch: Boolean) {}
            })
        }
    }

    private fun setupScrollListener() {
        requireBinding().root.setTransition(ResourceIds.contactsHeaderStart, ResourceIds.contactsHeaderEnd)
        // Resetting progress and the flag together makes the first updateTransitionByScroll
        // compare against the start state.
        requireBinding().root.progress = 0f
        searchAtBottom = false
        requireBinding().scrollContainer.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateTransitionByScroll(scrollY)
        }
        // Posting defers the first check until after layout, so sideMotionLayout.bottom and
        // scrollY hold measured values.
        requireBinding().scrollContainer.post {
            updateTransitionByScroll(requireBinding().scrollContainer.scrollY)
        }
    }

    private fun setupClickListeners() {
        requireBinding().contentFrame.setOnClickListener { navigateUp() }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so the
            // latest state is submitted again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state ->
                    showContactsAdapter.submitList(state.items)
                    requireBinding().sideBar.setLetters(state.letters)
                    // New items can change the content height and scroll position, so the header
                    // state is re-checked after layout.
                    requireBinding().scrollContainer.post {
                        updateTransitionByScroll(requireBinding().scrollContainer.scrollY)
                    }
                }
            }
        }
    }

    // Switches the header state and enables the side bar once the search layout has scrolled out of view.
    private fun updateTransitionByScroll(scrollY: Int) {
        // With sideMotionLayout.bottom at 300, a scrollY of 299 keeps the start state and 300
        // moves to the end state.
        val shouldStayAtEnd = scrollY >= requireBinding().sideMotionLayout.bottom
        // Returning early when the state is unchanged keeps transitionToState from firing on every
        // scroll step.
        if (shouldStayAtEnd == searchAtBottom) return
        searchAtBottom = shouldStayAtEnd
        requireBinding().sideBar.isEnabled = shouldStayAtEnd
        if (shouldStayAtEnd) {
            requireBinding().root.transitionToState(ResourceIds.contactsHeaderEnd)
        } else {
            requireBinding().root.transitionToState(ResourceIds.contactsHeaderStart)
        }
    }
}
