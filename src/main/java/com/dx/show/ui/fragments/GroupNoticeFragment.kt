/*
 * Shows the group notice list and passes user actions to GroupNoticeViewModel: tapping the header
 * navigates up, tapping the empty text marks everything read, and agreeing on an item accepts that
 * application. initViews saves the layout's own paddings first, then wires clicks, the adapter,
 * the item and event collectors and the inset handling, and only then calls register. That
 * register call is paired with unregister in onDestroyView.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.NewContactsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.GroupNoticeViewModel
import com.dx.show.databinding.FragmentGroupNoticeBinding
import kotlinx.coroutines.launch
import app.toast.ToastHelper

class GroupNoticeFragment : BaseFragment<GroupNoticeViewModel, FragmentGroupNoticeBinding>() {
    private lateinit var contactsAdapter: NewContactsAdapter
    /**
     * Read from the inflated layout in initViews before any inset is applied, then passed as the
     * base padding on every inset update.
     */
    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = requireBinding().contentLayout.paddingTop
        listPaddingBottom = requireBinding().noticeList.paddingBottom

        setupClickListeners()
        setupRecyclerView()
        observeData()
        observeInsets()

        // Runs after the collectors are launched and is matched by unregister in onDestroyView.
        viewModel.register()
    }

    private fun setupClickListeners() {
        requireBinding().headerLayout.setOnClickListener {
            navigateUp()
        }

        requireBinding().emptyText.setOnClickListener {
            viewModel.markAllAsRead()
        }
    }

    private fun setupRecyclerView() {
        contactsAdapter = NewContactsAdapter(
            onAgreeClick = { item ->
                viewModel.acceptApplication(item.id)
            },
            onProfileClick = {},
        )
        requireBinding().noticeList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = contactsAdapter
            // Turns off item animations, so lists passed to submitItems are shown without them.
            itemAnimator = null
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on each return
            // to STARTED. Being tied to viewLifecycleOwner, it ends with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.items.collect { items ->
                    contactsAdapter.submitItems(items)
                }
            }
        }

        // A second coroutine is needed because collect on items suspends and never returns.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is GroupNoticeViewModel.UiEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }
                    }
                }
            }
        }
    }

    private fun observeInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(
                headerView = requireBinding().contentLayout,
                basePaddingTop = headerPaddingTop,
                statusBarTop = insets.top
            )
            applyNavigationBarPadding(
                insets.bottom,
                requireBinding().noticeList,
                listPaddingBottom
            )
        }
    }

    override fun onDestroyView() {
        // Called before super, while the view still exists.
        viewModel.unregister()
        super.onDestroyView()
    }
}
