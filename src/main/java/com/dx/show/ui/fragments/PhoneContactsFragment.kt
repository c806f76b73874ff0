/*
 * Runs a phone contacts screen: it wires a back button, a search input, a contact list and a
 * letter side bar, then keeps them in step with the view model and with scroll position. Each
 * uiState emission fills the list and the side bar letters, then rechecks whether the search
 * layout is pinned. The pinned state is set from scrollContainer's scrollY. It moves motionOverlay
 * between two states and enables the side bar only while pinned. initViews reads the layout
 * paddings before it registers the insets handler.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.PhoneContactsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.PhoneContactsViewModel
import com.dx.show.databinding.FragmentPhoneContactsBinding
import com.dx.show.ui.widgets.SideBarView
import insets.WindowInsets as SystemBarInsets
import kotlinx.coroutines.launch
import app.resources.ResourceIds

class PhoneContactsFragment : BaseFragment<PhoneContactsViewModel, FragmentPhoneContactsBinding>() {
    /**
     * These hold the layout's own paddings, read once in initViews. Each insets event passes them
     * to the padding helpers as base values.
     */
    private var headerPaddingTop: Int = 0
    private var contentPaddingBottom: Int = 0
    private var listPaddingBottom: Int = 0
    /**
     * This holds the last pin state that was applied, so updateSearchPinned acts only when the
     * state changes.
     */
    private var searchPinned = false

    private lateinit var phoneContactsAdapter: PhoneContactsAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // These paddings are read before setupWindowInsets runs, so no inset has yet touched them.
        headerPaddingTop = requireBinding().secondFrame.paddingTop
        contentPaddingBottom = requireBinding().scrollContainer.paddingBottom
        listPaddingBottom = requireBinding().contactList.paddingBottom

        setupActionButton()
        setupSearch()
        setupContactList()
        setupSideBar()
        observeViewModel()
        setupWindowInsets()
        setupScrollTransition()
    }

    private fun setupWindowInsets() {
        collectEventFlow { insets: SystemBarInsets ->
            val header = requireBinding().secondFrame
            applyHeaderPadding(header, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, requireBinding().scrollContainer, contentPaddingBottom)
            applyNavigationBarPadding(insets.bottom, requireBinding().contactList, listPaddingBottom)
        }
    }

    private fun setupContactList() {
        // handleActionClick returns Unit and ignores the action string it is given.
        phoneContactsAdapter = PhoneContactsAdapter(::handleActionClick)
        requireBinding().contactList.layoutManager = LinearLayoutManager(requireContext())
        requireBinding().contactList.adapter = phoneContactsAdapter
        requireBinding().contactList.isNestedScrollingEnabled = false
    }

    private fun setupSearch() {
        val layoutSearch = requireBinding().motionContent
        val etSearch = requireBinding().searchInput
        bindSearchLayout(layoutSearch, etSearch) { query ->
            viewModel.launchSearch(query)
        }
    }

    private fun setupSideBar() {
        // The side bar starts with no letters and disabled. Letters come with each uiState
        // emission, and it is enabled only when the search layout is pinned.
        requireBinding().sideBar.setLetters(emptyList())
        requireBinding().sideBar.isEnabled = false
        requireBinding().sideBar.setSideBarListener(object : SideBarView.SideBarListener {
            override fun onLetterSelected(sideBarView: SideBarView, position: Int, currentY: Float, selectedValue: String?) {
                val letter = selectedValue.orEmpty()
                // A null selection becomes an empty string here. A result of -1 means no match,
                // and the list does not scroll.
                val targetPosition = phoneContactsAdapter.findSectionPosition(letter)
                if (targetPosition != -1) {
                    val layoutManager = requireBinding().contactList.layoutManager as? LinearLayoutManager
                    // An offset of 0 puts the first row of the matched section at the top of the
                    // list.
                    layoutManager?.scrollToPositionWithOffset(targetPosition, 0)
                }
            }

            override fun onTouchStateChanged(sideBarView: SideBarView, isTouch: Boolean) = Unit
        })
    }

    private fun setupActionButton() {
        requireBinding().firstFrame.setOnClickListener {
            navigateUp()
        }
    }

    private fun observeViewModel() {
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            // The state is collected only while the view is at least STARTED, and collection
            // restarts each time the view returns to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    phoneContactsAdapter.submitList(state.items)
                    requireBinding().sideBar.setLetters(state.letters)
                    // The check is posted to the view's queue, so it reads scrollY after the new
                    // list is handled rather than before.
                    requireBinding().scrollContainer.post {
                        updateSearchPinned(requireBinding().scrollContainer.scrollY)
                    }
                }
            }
        }
    }

    private fun handleActionClick(action: String) = Unit

    fun setupScrollTransition() {
        requireBinding().motionOverlay.setTransition(ResourceIds.start, ResourceIds.end)
        // Progress 0 puts the overlay at its start state, which matches searchPinned being false.
        requireBinding().motionOverlay.setProgress(0f)
        searchPinned = false
        requireBinding().scrollContainer.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateSearchPinned(scrollY)
        }
        // The first check is posted because the scroll listener fires only on change, so a
        // starting scrollY would otherwise not be checked.
        requireBinding().scrollContainer.post {
            updateSearchPinned(requireBinding().scrollContainer.scrollY)
        }
    }

    // Once the search layout has scrolled out of view, the overlay switches state and the side bar becomes usable.
    private fun updateSearchPinned(scrollY: Int) {
        // For example, if motionContent's bottom is 300, a scrollY of 299 unpins and a scrollY of
        // 300 pins.
        val shouldPin = scrollY >= requireBinding().motionContent.getBottom()
        // Returning early on an unchanged state stops every scroll event from starting the
        // transition again.
        if (shouldPin == searchPinned) {
            return
        }
        searchPinned = shouldPin
        requireBinding().sideBar.isEnabled = shouldPin
        if (shouldPin) {
            requireBinding().motionOverlay.transitionToState(ResourceIds.end)
        } else {
            requireBinding().motionOverlay.transitionToState(ResourceIds.start)
        }
    }
}
