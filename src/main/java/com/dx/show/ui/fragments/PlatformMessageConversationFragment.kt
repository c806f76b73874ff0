/*
 * Shows one platform message thread. createArguments packs a thread item's fields into a Bundle,
 * and initViews reads them back into the view model's showMessage. The view model's items flow
 * fills the list adapter. The adapter is handed loadDetail, whose outcome returns on the events
 * flow: a ready item opens the short-video or social detail screen, and an error becomes a toast.
 * Window insets pad the header top and the list bottom on top of the padding captured at setup.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.R
import com.dx.show.app.adapter.PlatformMessageAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import insets.WindowInsets as InsetsCompat
import app.model.ContentType
import app.model.EntrySource
import app.model.PlatformMessageItem
import app.model.PlatformMessageThreadItem
import app.toast.ToastHelper
import com.dx.show.app.viewmodel.LoadResult
import com.dx.show.app.viewmodel.PlatformMessageConversationViewModel
import com.dx.show.databinding.FragmentPlatformMessageConversationBinding
import kotlinx.coroutines.launch

class PlatformMessageConversationFragment :
    BaseFragment<PlatformMessageConversationViewModel, FragmentPlatformMessageConversationBinding>() {
    private lateinit var messageAdapter: PlatformMessageAdapter
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // Captured before any inset handling runs, so each inset update is applied to the layout's
        // own padding as the base.
        headerPaddingTop = binding.secondFrame.paddingTop
        listPaddingBottom = binding.messageList.paddingBottom
        setupBackButton()
        // Must run before observeMessages, because the collector writes to the lateinit adapter
        // and would throw if it were still unset.
        setupRecycler()
        observeMessages()
        observeInsets()
        // Observers are registered before this call so its output is collected. A missing string
        // argument becomes an empty string. The sub type falls back to 0 when the whole arguments
        // bundle is null, and getInt also returns 0 for a missing key.
        viewModel.showMessage(
            id = arguments?.getString(ARG_MESSAGE_ID).orEmpty(),
            contentId = arguments?.getString(ARG_MESSAGE_CONTENT_ID).orEmpty(),
            subType = arguments?.getInt(ARG_MESSAGE_SUB_TYPE) ?: 0,
            content = arguments?.getString(ARG_MESSAGE_CONTENT).orEmpty(),
            auditReason = arguments?.getString(ARG_MESSAGE_AUDIT_REASON).orEmpty(),
            workName = arguments?.getString(ARG_MESSAGE_WORK_NAME).orEmpty(),
            coverUrl = arguments?.getString(ARG_MESSAGE_COVER_URL).orEmpty(),
            notifyTime = arguments?.getString(ARG_MESSAGE_TIME).orEmpty()
        )
    }

    private fun setupBackButton() {
        binding.firstFrame.setOnClickListener {
            navigateUp()
        }
    }

    private fun setupRecycler() {
        // The adapter calls loadDetail directly, and its result arrives asynchronously through
        // viewModel.events, not as a return value here.
        messageAdapter = PlatformMessageAdapter(viewModel::loadDetail)
        binding.messageList.layoutManager = LinearLayoutManager(requireContext())
        binding.messageList.adapter = messageAdapter
    }

    private fun observeMessages() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view drops below STARTED and relaunched on
            // the next start, so no adapter or toast work happens while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.items.collect { items ->
                        messageAdapter.submitItems(items)
                    }
                }
                // A separate child coroutine keeps the events stream from waiting behind the items
                // collector, which never completes.
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            is LoadResult.Ready -> openMessageDetail(event.item)
                            is LoadResult.Error -> ToastHelper.showToast(
                                event.message,
                                ToastType.Confirmation
                            )
                        }
                    }
                }
            }
        }
    }

    private fun openMessageDetail(item: PlatformMessageItem) {
        // A null target means the item has no detail screen, so the tap result is silently
        // ignored.
        when (item.resolveJumpTarget()) {
            ContentType.SHORT_VIDEO -> navigateCurrent(
                R.id.feedDetailFragment,
                FeedDetailFragment.createNoteArgs(
                    noteId = item.contentId,
                    entrySource = EntrySource.PLATFORM_MESSAGE
                )
            )

            ContentType.SOCIAL -> navigateCurrent(
                R.id.socialDetailFragment,
                SocialDetailFragment.build(
                    postId = item.contentId,
                    entrySource = EntrySource.PLATFORM_MESSAGE
                )
            )

            null -> Unit
        }
    }

    private fun observeInsets() {
        // Runs on every inset change and uses top for the header and bottom for the list, each
        // added to the base captured in initViews.
        collectEventFlow { insets: InsetsCompat ->
            applyHeaderPadding(binding.secondFrame, headerPaddingTop, insets.top)
            applyNavigationBarPadding(insets.bottom, binding.messageList, listPaddingBottom)
        }
    }

    companion object {
        private const val ARG_MESSAGE_ID = "platform_message_id"
        private const val ARG_MESSAGE_CONTENT_ID = "platform_message_content_id"
        private const val ARG_MESSAGE_SUB_TYPE = "platform_message_sub_type"
        private const val ARG_MESSAGE_CONTENT = "platform_message_content"
        private const val ARG_MESSAGE_AUDIT_REASON = "platform_message_audit_reason"
        private const val ARG_MESSAGE_WORK_NAME = "platform_message_work_name"
        private const val ARG_MESSAGE_COVER_URL = "platform_message_cover_url"
        private const val ARG_MESSAGE_TIME = "platform_message_time"

        /**
         * The keys must match those read in initViews. subType is written with putInt because it
         * is read back with getInt, and any other type under that key would read as 0.
         */
        fun createArguments(item: PlatformMessageThreadItem): Bundle {
            val bundle = Bundle()
            bundle.putString(ARG_MESSAGE_ID, item.id)
            bundle.putString(ARG_MESSAGE_CONTENT_ID, item.contentId)
            bundle.putInt(ARG_MESSAGE_SUB_TYPE, item.subType)
            bundle.putString(ARG_MESSAGE_CONTENT, item.content)
            bundle.putString(ARG_MESSAGE_AUDIT_REASON, item.auditReason)
            bundle.putString(ARG_MESSAGE_WORK_NAME, item.workName)
            bundle.putString(ARG_MESSAGE_COVER_URL, item.coverUrl)
            bundle.putString(ARG_MESSAGE_TIME, item.notifyTime)
            return bundle
        }
    }
}
