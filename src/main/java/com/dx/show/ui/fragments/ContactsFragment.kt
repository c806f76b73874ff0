/*
 * Shows the contacts page of the messages tab as a fixed header built in code above a list driven
 * by ContactsViewModel.uiState. Each state is rendered into the adapter, the side bar's letters,
 * the empty text and the refresh header. The side bar maps a picked letter to a section position
 * in the adapter and scrolls the list to it. Two further counts from the view model feed the
 * header badges. Loading starts in initData and runs again on each pull to refresh.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources.ResourceIds
import app.resources.StringIds
import com.dx.show.R
import com.dx.show.databinding.ItemContactsShortcutBinding
import com.dx.show.databinding.LayoutContactsHeaderBinding
import com.dx.show.app.adapter.ContactsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.ContactsViewModel
import com.dx.show.databinding.FragmentContactsBinding
import com.dx.show.ui.widgets.SideBarView
import kotlinx.coroutines.launch

/**
 * The contacts page of the messages tab: a header with new friends and group notices (with their
 * unread badges), my groups and add friend; then the friends grouped by index letter, with a side bar
 * that jumps to a letter. A tap opens the friend's contact page; pull to refresh reloads.
 */
class ContactsFragment : BaseFragment<ContactsViewModel, FragmentContactsBinding>() {

    /**
     * Created in initViews; the setter is private, so other classes can read the adapter but
     * cannot replace it.
     */
    lateinit var contactsAdapter: ContactsAdapter
        private set

    override fun initViews(savedInstanceState: Bundle?) {
        // The adapter is seeded with the items already in uiState, so a recreated view shows them
        // before the first collected state. A tap opens the contact page with the contact's id as
        // both userId and showId, marked as a friend.
        contactsAdapter = ContactsAdapter(viewModel.uiState.value.items) { contact ->
            navigateMainWithDefaultAnim(
                ResourceIds.contactDetailDestination,
                ContactDetailFragment.createArguments(
                    userId = contact.id,
                    showId = contact.id,
                    nickname = contact.name,
                    avatarUrl = contact.avatarUrl,
                    isFriend = true
                )
            )
        }
        // The header is inflated with attachToParent false and then added by hand, so header keeps
        // the binding to its badges for the collectors below.
        val header = LayoutContactsHeaderBinding.inflate(layoutInflater, binding.headerLayout, false)
        binding.headerLayout.addView(header.root)
        header.rowOne.setOnClickListener { navigateMainWithDefaultAnim(R.id.newContactsFragment) }
        header.rowTwo.setOnClickListener { navigateMainWithDefaultAnim(R.id.groupNoticeFragment) }
        header.rowThree.setOnClickListener { navigateMainWithDefaultAnim(R.id.myGroupsFragment) }
        // Here attachToParent is true, so the shortcut row becomes a child of rowFour straight
        // away. Its badge is hidden because this row has no count.
        val addFriend = ItemContactsShortcutBinding.inflate(layoutInflater, header.rowFour, true)
        addFriend.label.setText(StringIds.addFriend)
        addFriend.badge.visibility = View.GONE
        addFriend.root.setOnClickListener { navigateMainWithDefaultAnim(R.id.addFriendFragment) }
        binding.contactRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.contactRecyclerView.adapter = contactsAdapter
        // Only pull to refresh is used; loading more at the bottom is turned off.
        binding.recyclerRefresh.setLoadMoreEnabled(false)
        binding.recyclerRefresh.setOnRefreshListener { viewModel.loadContacts() }
        binding.sidebarView.setSideBarListener(object : SideBarView.SideBarListener {
            override fun onLetterSelected(sideBarView: SideBarView, position: Int, currentY: Float, selectedValue: String?) {
                // A null letter becomes the empty string. When the adapter has no section for the
                // letter it returns -1 and nothing scrolls.
                val sectionPosition = contactsAdapter.indexOfLetter(selectedValue.orEmpty())
                if (sectionPosition == -1) return
                (binding.contactRecyclerView.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(sectionPosition, 0)
            }

            override fun onTouchStateChanged(sideBarView: SideBarView, isTouching: Boolean) = Unit
        })
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Both badge collectors are launched before the uiState collect, because that
                // collect never returns and would block any code after it. badgeOne follows
                // pendingApplyCount and badgeTwo follows newFriendCount.
                launch { viewModel.pendingApplyCount.collect { header.badgeOne.showCount(it) } }
                launch { viewModel.newFriendCount.collect { header.badgeTwo.showCount(it) } }
                viewModel.uiState.collect { render(it) }
            }
        }
    }

    override fun initData() {
        // Runs the first load; later loads come from the refresh listener.
        viewModel.loadContacts()
    }

    private fun render(state: ContactsViewModel.ContactsUiState) {
        contactsAdapter.submitList(state.items)
        binding.sidebarView.setLetters(state.letters)
        // The empty text shows only after a load has finished, outside a refresh, with no items.
        // This way a first load or a refresh in progress never flashes it.
        binding.emptyTextView.visibility =
            if (state.hasLoaded && !state.isRefreshing && state.items.isEmpty()) View.VISIBLE else View.GONE
        if (state.isRefreshing) binding.recyclerRefresh.showRefreshing() else binding.recyclerRefresh.finishRefresh()
        // The refresh header shows the time stored in the state, so it survives a new view.
        binding.recyclerRefresh.setLastRefreshTime(state.lastRefreshTime)
    }

    companion object {
        /**
         * Plain constructor with no arguments; the pager builds the page through this call.
         */
        fun newInstance(): ContactsFragment = ContactsFragment()
    }
}
