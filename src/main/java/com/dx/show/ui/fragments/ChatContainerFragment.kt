/*
 * Runs the messages tab as a two-page pager whose title texts double as tabs and follow the
 * current page through selectTitle. The pager starts on the conversations page. A QR launcher is
 * registered once in onCreate and serves both the scan icon and the add menu's scan action. A
 * scanned value switches to the conversations page and goes to that page's fragment. The add menu
 * popup is built on first use, kept in actionMenu for later taps and dismissed with the view. Both
 * unread badges follow ConversationRepository.strangerStateFlow only while the view is started.
 */
package com.dx.show.ui.fragments

import android.app.Activity
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.model.BridgeRequest
import app.resources.ResourceIds
import com.dx.show.R
import com.dx.show.app.adapter.ChatContainerPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.QrScanHelper
import com.dx.show.app.data.repository.ConversationRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentChatContainerBinding
import com.dx.show.ui.activities.QrScanActivity
import com.dx.show.ui.widgets.ActionMenuPopup
import kotlinx.coroutines.launch
import com.dx.show.app.viewmodel.ChooseFriendsViewModel

/**
 * The messages tab: a pager with the contacts (page 0) and the conversations (page 1), the two
 * page titles (the conversations one with its unread badge), the add menu (create group, add friend, scan),
 * the friend search and the strangers' messages (with their unread badge).
 */
class ChatContainerFragment : BaseFragment<BaseViewModel, FragmentChatContainerBinding>() {

    /**
     * Built lazily on the first tap of the add icon and cleared in onDestroyView, so each view
     * gets its own popup.
     */
    private var actionMenu: ActionMenuPopup? = null
    private lateinit var scanLauncher: ActivityResultLauncher<android.content.Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in onCreate, before the fragment starts, as the activity result API
        // requires; the same launcher is shared by the scan icon and the menu's scan action.
        scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val rawValue = if (result.resultCode == Activity.RESULT_OK) QrScanActivity.getScanResult(result.data) else null
            if (!rawValue.isNullOrBlank()) {
                // The page is switched first so the user sees the conversations page that handles
                // the value.
                binding.pager.currentItem = PAGE_CONVERSATIONS
                // The pager's pages are looked up among the child fragments; if no
                // ConversationListFragment is there, the scanned value is not handled.
                childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().firstOrNull()
                    ?.let { ConversationListRawValueHandler(it).handleRawValue(rawValue) }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding.pager.adapter = ChatContainerPagerAdapter(this)
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = selectTitle(position)
        })
        // The second argument false jumps without the slide animation, and the titles are set
        // directly here as well.
        binding.pager.setCurrentItem(PAGE_CONVERSATIONS, false)
        selectTitle(PAGE_CONVERSATIONS)
        // The title texts act as tabs: the first selects the contacts page, the second the
        // conversations page.
        binding.titleText.setOnClickListener { binding.pager.currentItem = PAGE_CONTACTS }
        binding.subtitleText.setOnClickListener { binding.pager.currentItem = PAGE_CONVERSATIONS }
        binding.scanIcon.setOnClickListener { QrScanHelper.scanWithPermission(this, scanLauncher) }
        binding.searchIcon.setOnClickListener { navigateMainWithDefaultAnim(R.id.searchFriendsFragment) }
        binding.menuIcon.setOnClickListener { navigateMainWithDefaultAnim(R.id.strangerMessageFragment) }
        binding.addIcon.setOnClickListener { anchor ->
            val menu = actionMenu ?: ActionMenuPopup(requireActivity(), ::onAddAction).also { actionMenu = it }
            menu.showActionMenu(anchor)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view goes below STARTED and restarts from the flow's
            // current state when it comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                ConversationRepository.strangerStateFlow.collect { state ->
                    binding.secondBadge.showCount(state.communicationUnreadCount)
                    binding.thirdBadge.showCount(state.strangerUnreadCount)
                }
            }
        }
    }

    /**
     * Exactly one title is selected for the two known pages; for example, position 1 selects
     * subtitleText and clears titleText.
     */
    private fun selectTitle(position: Int) {
        binding.titleText.isSelected = position == PAGE_CONTACTS
        binding.subtitleText.isSelected = position == PAGE_CONVERSATIONS
    }

    private fun onAddAction(request: BridgeRequest) {
        // Only the three menu requests handled here have an effect; any other BridgeRequest is
        // ignored.
        when (request) {
            BridgeRequest.CREATE_GROUP -> navigateMainWithDefaultAnim(
                ResourceIds.chooseFriendsDestination,
                ChooseFriendsFragment.createArguments(ChooseFriendsViewModel.Mode.CREATE_GROUP)
            )
            BridgeRequest.ADD_FRIEND -> navigateMainWithDefaultAnim(R.id.addFriendFragment)
            BridgeRequest.SCAN -> QrScanHelper.scanWithPermission(this, scanLauncher)
            else -> Unit
        }
    }

    override fun onDestroyView() {
        // The popup is dismissed before the reference is dropped, so it does not stay on screen
        // after the view is gone.
        actionMenu?.dismissPopups()
        actionMenu = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Page indices of the pager; the titles, the initial page and the scan handling all rely
         * on these two values.
         */
        const val PAGE_CONTACTS = 0
        const val PAGE_CONVERSATIONS = 1
    }
}
