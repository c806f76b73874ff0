/*
 * Shows a list of incoming contact requests and passes the user's actions on them to the view
 * model. initViews sets up click handlers, the list adapter, saved-state results, flow collectors
 * and inset handling, then calls startListening; onDestroyView calls stopListening. Items and
 * toast events from the view model are collected only while the view is at least STARTED. Accept
 * and reject results arrive as item ids in the current back stack entry's saved state handle.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.NewContactsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.NewContactsViewModel
import com.dx.show.databinding.FragmentNewContactsBinding
import kotlinx.coroutines.launch
import app.resources.ResourceIds
import app.toast.observeRevisions
import app.toast.ToastHelper

class NewContactsFragment : BaseFragment<NewContactsViewModel, FragmentNewContactsBinding>() {

    /**
     * Paddings read once from the layout in initViews; each inset event passes them along with the
     * inset value.
     */
    private var topPadding: Int = 0
    private var bottomPadding: Int = 0
    private lateinit var adapter: NewContactsAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        observeRevisions({ true }) {
            viewModel.startListening()
        }
        // Read before setupInsets starts collecting, so these hold the padding the layout had
        // before any inset was applied.
        topPadding = requireBinding().secondLayout.paddingTop
        bottomPadding = requireBinding().contactList.paddingBottom
        setupClickListeners()
        setupRecyclerView()
        observeSavedState()
        observeFlows()
        setupInsets()
        // startListening is also called from the observeRevisions callback, whose predicate always
        // returns true.
        viewModel.startListening()
    }

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(requireBinding().secondLayout, topPadding, insets.top)
            applyNavigationBarPadding(insets.bottom, requireBinding().contactList, bottomPadding)
        }
    }

    private fun setupRecyclerView() {
        // Agree and ignore send only the contact id to the view model; a profile tap opens the
        // friend request screen with the contact's fields as arguments.
        adapter = NewContactsAdapter(
            onAgreeClick = { contact -> viewModel.acceptRequest(contact.id) },
            onProfileClick = { contact ->
                navigateCurrent(
                    ResourceIds.friendRequestFragment,
                    FriendRequestFragment.createArguments(
                        itemId = contact.id,
                        avatarRes = contact.avatarRes,
                        avatarUrl = contact.avatarUrl,
                        nickname = contact.nickname,
                        gender = contact.gender,
                        content = contact.content
                    )
                )
            },
            onIgnoreClick = { contact -> viewModel.ignoreRequest(contact.id) }
        )

        requireBinding().contactList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@NewContactsFragment.adapter
            // With no item animator, list changes from submitItems appear without the default
            // animations.
            itemAnimator = null
        }
    }

    private fun setupClickListeners() {
        requireBinding().firstLayout.setOnClickListener {
            navigateUp()
        }
        requireBinding().titleText.setOnClickListener {
            viewModel.clearAllRequests()
        }
    }

    private fun observeFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns; it
            // is tied to the view's lifecycle, so it ends with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.items.collect { items ->
                    adapter.submitItems(items)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is NewContactsViewModel.ViewEvent.Toast -> {
                            // Each Toast event is shown with its own message and type.
                            ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }

    // Item ids placed in the saved state handle are handled once and then cleared.
    fun observeSavedState() {
        // Without a current back stack entry, nothing is observed.
        val entry = findNavController().currentBackStackEntry ?: return
        val savedStateHandle = entry.savedStateHandle

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each key gets its own child coroutine because collect never returns, so one
                // collector would block the other.
                launch {
                    savedStateHandle.getStateFlow<String?>(
                        "friend_request_accept_item_id",
                        null
                    ).collect { itemId ->
                        if (!itemId.isNullOrBlank()) {
                            // The key is cleared before acting, so a restart that re-collects sees
                            // null and skips it. For example, id "a" is accepted once, then the
                            // key is null and the next emission fails the blank check.
                            savedStateHandle["friend_request_accept_item_id"] = null
                            viewModel.acceptRequest(itemId)
                        }
                    }
                }

                launch {
                    savedStateHandle.getStateFlow<String?>(
                        "friend_request_reject_item_id",
                        null
                    ).collect { itemId ->
                        if (!itemId.isNullOrBlank()) {
                            savedStateHandle["friend_request_reject_item_id"] = null
                            // Reject results call rejectRequest, while the ignore button calls
                            // ignoreRequest.
                            viewModel.rejectRequest(itemId)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Listening stops here and starts again on the next initViews.
        viewModel.stopListening()
        super.onDestroyView()
    }
}
