/*
 * Shows a paged list of comment interactions for one aggregate id taken from the fragment
 * arguments, and lets the user reply to an item through an inline input bar. initViews records the
 * original paddings and heights, then wires clicks, the list, refresh, the input bar, the state
 * observers and inset handling; initData then starts the first reload. The view model's state flow
 * drives the list, the refresh and load-more indicators and the empty view, while separate flows
 * report mark-read results, reply outcomes and detail loads. replyTarget ties the reply path
 * together: showReplyInput sets it, sendComment reads it, and resetCommentInput clears it and
 * hides the bar.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener as setOnDebouncedClick
import com.dx.show.R
import com.dx.show.app.adapter.InteractionCommentAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.decoration.ProfileSocialPostDecoration as InteractionListDecoration
import com.dx.show.app.viewmodel.InteractionCommentViewModel
import com.dx.show.app.viewmodel.LoadResult
import com.dx.show.app.viewmodel.MarkReadResult
import com.dx.show.app.viewmodel.Outcome
import com.dx.show.databinding.FragmentInteractionCommentBinding
import kotlinx.coroutines.launch
import app.model.InteractionCommentItem
import app.model.InteractionActor as InteractionMessageActor
import app.ui.state.NavigationBarStyle
import app.toast.ToastHelper

class InteractionCommentFragment : BaseFragment<InteractionCommentViewModel, FragmentInteractionCommentBinding>() {

    companion object {
        private const val ARG_AGGREGATE_ID = "interaction_aggregate_id"

        /**
         * Builds the bundle that initViews reads back. The key is private, so callers have to go
         * through this method to pass the aggregate id.
         */
        fun createArguments(aggregateId: String): Bundle {
            return Bundle().apply {
                putString(ARG_AGGREGATE_ID, aggregateId)
            }
        }
    }

    val showBottomBar: Boolean = false

    override fun isLazyLoadEnabled(): Boolean = true

    override fun shouldAutoShowTeenMode(): Boolean = false

    override fun getNavStyle(): NavigationBarStyle? = NavigationBarStyle.create()

    private lateinit var commentAdapter: InteractionCommentAdapter

    /**
     * These baseline values are read once in initViews, before setupInsets changes the layout.
     * Inset and keyboard updates can then be applied on top of the original values instead of
     * stacking on earlier adjustments.
     */
    private var headerPaddingTop: Int = 0

    private var listPaddingBottom: Int = 0

    private var inputBarPaddingBottom: Int = 0

    private var inputBarHeight: Int = 0

    /**
     * Holds the item currently being replied to. While it is null, sendComment does nothing.
     */
    private var replyTarget: InteractionCommentItem? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // Sets the keyword before any loading begins. It is null when the argument is missing.
        viewModel.setKeyword(arguments?.getString(ARG_AGGREGATE_ID))
        // The baselines must be captured before setupInsets runs, because the inset callbacks rely
        // on them.
        headerPaddingTop = binding.root.paddingTop
        listPaddingBottom = binding.rvComment.paddingBottom
        inputBarPaddingBottom = binding.commentInputBar.paddingBottom
        inputBarHeight = binding.commentInputBar.layoutParams.height
        setupClickListeners()
        setupCommentList()
        setupRefresh()
        setupInputBar()
        observeState()
        setupInsets()
    }

    override fun initData() {
        // Shows the refresh spinner right away, so the first reload is visible before any state
        // arrives.
        binding.layoutCommentRefresh.startRefreshing()
        viewModel.reload()
    }

    override fun onDestroyView() {
        // Hides the keyboard while the binding is still valid, before the base class tears down
        // the view.
        hideIme(binding.commentInputBar.inputView)
        super.onDestroyView()
    }

    private fun setupClickListeners() {
        binding.layoutCommentHeader.setOnClickListener {
            navigateUp()
        }
        // Tapping the count asks the view model to refresh. observeState disables this view while
        // all items are being marked read.
        binding.tvCommentCount.setOnClickListener {
            viewModel.refresh()
        }
    }

    private fun setupCommentList() {
        commentAdapter = InteractionCommentAdapter(
            onItemClick = { notifyMessage ->
                viewModel.loadDetail(notifyMessage)
            },
            onActorClick = { actor ->
                openActorProfile(actor)
            },
            onReplyClick = { item ->
                showReplyInput(item)
            },
            onLikeClick = { item ->
                viewModel.toggleLike(item.id)
            }
        )
        binding.rvComment.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = commentAdapter
            // The guard keeps exactly one decoration even if this setup runs again on the same
            // RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(InteractionListDecoration())
            }
        }
    }

    private fun setupRefresh() {
        binding.layoutCommentEmpty.setOnClickListener {
            // A tap on the empty view only retries when an error message is present. A plain empty
            // result ignores taps.
            if (viewModel.state.value.errorMessage.isNullOrBlank()) {
                return@setOnClickListener
            }
            binding.layoutCommentRefresh.autoRefresh()
        }
        // Starts with no last refresh time. observeState later replaces it with
        // state.lastRefreshTime.
        binding.layoutCommentRefresh.setLastRefreshTime(0L)
        binding.layoutCommentRefresh.setOnRefreshListener {
            viewModel.reload()
        }
        binding.layoutCommentRefresh.setOnLoadMoreListener {
            val currentState = viewModel.state.value
            // If a refresh or a page load is already running, or no pages remain, the footer is
            // closed immediately instead of spinning. For example, with hasMore false it calls
            // finishLoadMore(false) and never reaches loadMore.
            if (currentState.isRefreshing || currentState.isLoadingMore || !currentState.hasMore) {
                binding.layoutCommentRefresh.finishLoadMore(currentState.hasMore)
                return@setOnLoadMoreListener
            }
            viewModel.loadMore()
        }
    }

    private fun setupInputBar() {
        binding.commentInputBar.configureInputField()
        // Only the IME send action is consumed, by returning true. Any other editor action falls
        // through to the default handling.
        binding.commentInputBar.inputView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendComment()
                true
            } else {
                false
            }
        }
        binding.commentInputBar.atView.setOnDebouncedClick {
            // Re-runs showReplyInput for the current target, which refocuses the field and asks
            // for the keyboard again. It does nothing when no reply is in progress.
            replyTarget?.let(::showReplyInput)
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // These collectors run only while the view is at least STARTED, and they restart when
            // it is started again. Each flow gets its own child coroutine so that one suspended
            // collect cannot block the others.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state ->
                        binding.tvCommentCount.isEnabled = !state.isMarkingAllRead
                        // Dims the count to half opacity as a visual cue that it is disabled
                        // during mark-all-read.
                        binding.tvCommentCount.alpha = if (state.isMarkingAllRead) 0.5f else 1f
                        commentAdapter.submitItems(state.items)
                        if (state.isRefreshing) {
                            binding.layoutCommentRefresh.startRefreshing()
                        } else {
                            binding.layoutCommentRefresh.finishRefresh()
                        }
                        // The footer is only closed once no page load is running. The current
                        // hasMore value decides whether more pages can still be requested.
                        if (!state.isLoadingMore) {
                            binding.layoutCommentRefresh.finishLoadMore(state.hasMore)
                        }
                        // The empty view appears only after a load has finished with no items, so
                        // it never covers the first spinner. For example, hasLoaded true with zero
                        // items shows the empty view and hides the list.
                        val showEmpty = state.hasLoaded && state.items.isEmpty()
                        binding.layoutCommentEmpty.isVisible = showEmpty
                        // The text follows the same errorMessage check as the click handler in
                        // setupRefresh, so the retry text appears exactly when a tap will retry.
                        binding.layoutCommentEmpty.text = (
                            getString(
                                if (state.errorMessage.isNullOrBlank()) {
                                    R.string.interaction_empty
                                } else {
                                    R.string.interaction_retry
                                }
                            )
                        )
                        binding.rvComment.isVisible = showEmpty.not()
                        binding.layoutCommentRefresh.setLastRefreshTime(state.lastRefreshTime)
                        // Load-more is enabled only when items exist and the state reports more
                        // pages.
                        binding.layoutCommentRefresh.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
                    }
                }
                launch {
                    viewModel.events.collect { event ->
                        when (event) {
                            MarkReadResult.AllRead -> {
                                ToastHelper.showToast(getString(R.string.interaction_all_already_read), ToastType.Notice)
                            }

                            is MarkReadResult.Error -> {
                                ToastHelper.showToast(event.message, ToastType.Confirmation)
                            }
                        }
                    }
                }
                launch {
                    // The input is disabled while a reply is submitting, so the IME send action
                    // cannot start a second send.
                    viewModel.submitting.collect { submitting ->
                        binding.commentInputBar.inputView.isEnabled = !submitting
                    }
                }
                launch {
                    viewModel.eventsFlow.collect { result ->
                        when (result) {
                            Outcome.Success -> {
                                // A successful send clears the target and the text, hides the
                                // keyboard and collapses the input bar.
                                resetCommentInput()
                                ToastHelper.showDefaultToast(getString(R.string.comment_sent))
                            }

                            is Outcome.Error -> {
                                ToastHelper.showToast(result.message, ToastType.Confirmation)
                            }
                        }
                    }
                }
                launch {
                    viewModel.itemEventsFlow.collect { result ->
                        when (result) {
                            is LoadResult.Ready -> openItemDetail(result.item)
                            is LoadResult.Error -> {
                                ToastHelper.showToast(result.message, ToastType.Confirmation)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupInsets() {
        // Each inset update is applied using the baseline paddings and height captured in
        // initViews, together with the current top and bottom inset values.
        collectEventFlow { insets ->
            applyHeaderPadding(binding.root, headerPaddingTop, insets.top)
            applyNavigationBarLayout(
                insets.bottom,
                binding.commentInputBar,
                inputBarPaddingBottom,
                binding.commentInputBar,
                inputBarHeight
            )
        }
        collectStateFlow { imeState ->
            val keyboardHeight = if (imeState.isVisible && binding.commentInputBar.isVisible) imeState.height else 0
            applyImeLayout(
                keyboardHeight,
                binding.commentInputBar,
                binding.rvComment,
                listPaddingBottom
            )
            // If the keyboard closes while the field is empty, the reply is abandoned and reset.
            // If text is present, the bar stays open so the draft is kept.
            if (!imeState.isVisible && binding.commentInputBar.isVisible && binding.commentInputBar.inputView.text.isNullOrBlank()) {
                resetCommentInput()
            }
        }
    }

    private fun openActorProfile(actor: InteractionMessageActor) {
        // The id must parse to a positive Long. Values such as "abc" or "0" produce a toast
        // instead of navigation. The original string is what gets passed on.
        val userId = actor.userId.toLongOrNull()
        if (userId == null || userId <= 0L) {
            ToastHelper.showToast(getString(R.string.user_info_invalid), ToastType.Confirmation)
            return
        }
        navigateCurrent(
            R.id.userProfilePage,
            UserProfileFragment.createArgs(
                nickname = actor.nickname,
                userId = actor.userId,
                avatarUrl = actor.avatarUrl
            )
        )
    }

    private fun openItemDetail(item: InteractionCommentItem) {
        // A commentId or replyToCommentId that is missing or not numeric becomes null, so the
        // detail page opens without focusing that comment.
        val contentId = item.contentId.toString()
        val focusCommentId = item.commentId?.toLongOrNull()
        val replyCommentId = item.replyToCommentId?.toLongOrNull()
        // subType 1 opens the social detail page. Subtypes 2 and 4 open the feed detail page with
        // its comment panel open. Any other value only shows a not-supported toast.
        when (item.subType) {
            1 -> {
                navigateCurrent(
                    R.id.socialDetailPage,
                    SocialDetailFragment.build(contentId, focusCommentId, replyCommentId)
                )
            }

            2, 4 -> {
                navigateCurrent(
                    R.id.feedDetailPage,
                    FeedDetailFragment.createNoteArgs(
                        noteId = contentId,
                        openCommentPanel = true,
                        targetCommentId = focusCommentId,
                        replyToCommentId = replyCommentId
                    )
                )
            }

            else -> {
                ToastHelper.showToast(getString(R.string.interaction_go_work_not_supported), ToastType.Confirmation)
            }
        }
    }

    private fun showReplyInput(item: InteractionCommentItem) {
        replyTarget = item
        binding.commentInputBar.isVisible = true
        binding.commentInputBar.inputView.hint = getString(R.string.reply_hint_tag, item.nickname)
        binding.commentInputBar.inputView.apply {
            requestFocus()
            // Posting defers the keyboard request until focus and visibility have been applied.
            // The check skips the request if the fragment is no longer resumed, the field is
            // hidden, or focus has moved by the time it runs.
            post {
                if (isResumed && isShown && hasFocus()) {
                    context.getSystemService(InputMethodManager::class.java)
                        ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }

    private fun sendComment() {
        // There is nothing to send without a target. Surrounding whitespace is trimmed, so input
        // made only of spaces is ignored.
        val targetItem = replyTarget ?: return
        val text = binding.commentInputBar.inputView.text?.toString().orEmpty().trim()
        if (text.isBlank()) {
            return
        }
        viewModel.sendReply(targetItem, text)
    }

    private fun resetCommentInput() {
        replyTarget = null
        hideIme(binding.commentInputBar.inputView)
        // Clearing the text lets the default hint show again once the bar is reopened.
        binding.commentInputBar.inputView.setText("")
        binding.commentInputBar.inputView.hint = getString(R.string.reply_hint_default)
        binding.commentInputBar.isVisible = false
    }

}
