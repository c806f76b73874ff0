/*
 * Shows a short video's comment panel as a three-page ViewPager2 (comments, likers, viewers), each
 * page a RecyclerView inside a panel page layout. initViews reads the note id, counts and optional
 * target comment from the arguments, wires tabs, pull-to-refresh, load-more and the input bar,
 * then hands the note to the view model and starts collecting its state and events while the view
 * is at least STARTED. Refresh and load-more go to a different view model call depending on which
 * page is in front. The inner adapter keeps each page's list and a per-page loaded flag, and
 * redraws only the empty text through a payload when rows or flags change. A reply is aimed by
 * replyTo, which stores the target that invokeSubmitComment passes to publishComment, and
 * hideInputDefault clears it after a successful publish.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.FeedLikeUserItem
import app.model.FeedViewUserItem
import app.model.SocialDetailCommentItem
import app.toast.ToastHelper
import app.ui.common.FeedActionListener
import com.dx.show.R
import com.dx.show.app.adapter.FeedLikeAdapter
import com.dx.show.app.adapter.FeedViewAdapter
import com.dx.show.app.adapter.SocialDetailCommentAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.CommentLoadAction
import com.dx.show.app.core.util.CommentTarget
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.FeedCommentUiState
import com.dx.show.app.viewmodel.FeedCommentViewModel
import com.dx.show.app.viewmodel.SocialDetailReplyTarget
import com.dx.show.databinding.FragmentFeedCommentBinding
import com.dx.show.databinding.ItemFeedCommentPanelPageBinding
import kotlinx.coroutines.launch

/**
 * The comment panel of a short video, shown over the feed page: three pages (comments, who liked,
 * who viewed) with their counts as tabs, and the input bar that publishes a comment or a reply.
 */
class FeedCommentFragment : BaseFragment<FeedCommentViewModel, FragmentFeedCommentBinding>() {

    /**
     * Assigned in initViews; currentListView and every setter reached through it throw if used
     * before that.
     */
    lateinit var pagerAdapter: PanelPagerAdapter
    /**
     * onReplyItemClick searches this list for a reply's root comment, so a reply whose root is not
     * in it gets no reply target.
     */
    var commentItems: List<SocialDetailCommentItem> = emptyList()
    var replyUsers: List<FeedLikeUserItem> = emptyList()
    var likeUsers: List<FeedLikeUserItem> = emptyList()
    var browseUserItems: List<FeedViewUserItem> = emptyList()
    var browseUsers: List<FeedViewUserItem> = emptyList()
    var lastScrollOffset = 0
    var replyText: String? = null

    /**
     * Non-null only when a positive target comment id was passed in; markDismissed clears it.
     */
    private var commentTarget: CommentTarget? = null
    /**
     * Null means the next publish is a top-level comment; replyTo sets it and hideInputDefault
     * clears it.
     */
    private var replyTarget: SocialDetailReplyTarget? = null
    /**
     * Once set, getCommentTarget returns null for the rest of this fragment's life.
     */
    private var dismissed = false

    /**
     * Falls back to the empty string, never null, when arguments or the key are absent.
     */
    private val noteId: String get() = arguments?.getString(ARG_NOTE_ID).orEmpty()

    /** The list of the page in front. */
    val currentListView: RecyclerView?
        get() = pagerAdapter.listAt(bindingForCallback("currentListView")?.viewPager?.currentItem ?: 0)

    override fun initViews(savedInstanceState: Bundle?) {
        val args = requireArguments()
        // newInstance stores 0 for "no id", so only positive values count; for example target 42
        // with reply 0 gives CommentTarget("42", null).
        commentTarget = args.getLong(ARG_TARGET_COMMENT_ID).takeIf { it > 0L }?.let { targetId ->
            CommentTarget(targetId.toString(), args.getLong(ARG_REPLY_TO_COMMENT_ID).takeIf { it > 0L }?.toString())
        }
        pagerAdapter = PanelPagerAdapter()
        binding.viewPager.adapter = pagerAdapter
        // A limit equal to the page count keeps all three pages bound, so listAt can return a list
        // even for pages not in front.
        binding.viewPager.offscreenPageLimit = PAGE_COUNT
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The callback can still fire when no view binding is available; it then does
                // nothing.
                bindingForCallback("onPageSelected") ?: return
                updateTabs(position)
                invokeLoadTabDataIfNeeded(position)
                invokeUpdateRefreshLayoutTarget()
                // Each page has its own loaded and has-more flags, so load-more is re-evaluated on
                // every page switch.
                viewModel.uiState.value.let { binding.refreshLayout.setLoadMoreEnabled(invokeCanLoadMoreForTab(it)) }
            }
        })
        // Tab order must match the page indices (0 comments, 1 likes, 2 views); updateTabs uses
        // the same list and order.
        listOf(binding.titleText, binding.countText, binding.tabText).forEachIndexed { index, tab ->
            tab.setOnClickListener { binding.viewPager.setCurrentItem(index, true) }
        }
        binding.overlayView.setOnClickListener { invokeCloseFragment() }
        binding.refreshLayout.setOnRefreshListener { refreshCurrentTab() }
        binding.refreshLayout.setOnLoadMoreListener { loadMoreCurrentTab() }
        binding.commentInputBar.configureInputField()
        // Any editor action submits, and returning true consumes it so the IME does not act on it
        // further.
        binding.commentInputBar.inputView.setOnEditorActionListener { _, _, _ ->
            FeedCommentSubmitReference(this).invoke()
            true
        }
        // The initial counts reach the view model before the collectors start and before the first
        // refresh is requested.
        viewModel.bindNote(
            noteId,
            args.getInt(ARG_COMMENT_COUNT),
            args.getInt(ARG_LIKE_COUNT),
            args.getInt(ARG_BROWSE_COUNT),
        )
        // repeatOnLifecycle cancels both collectors when the view drops below STARTED and
        // relaunches them when it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { FeedCommentStateCoroutine(this@FeedCommentFragment) }
                launch { FeedCommentEventCoroutine(this@FeedCommentFragment) }
            }
        }
        viewModel.refreshNote()
        viewModel.refreshVideoDetail()
        // Marks the comments tab as selected from the start.
        updateTabs(0)
    }

    /** The panel is being closed by its host; late results no longer move it. */
    fun markDismissed() {
        // Dropping the target keeps a late result from scrolling to or expanding a comment on a
        // closing panel.
        dismissed = true
        commentTarget = null
    }

    fun getCommentTarget(): CommentTarget? = commentTarget.takeUnless { dismissed }

    /**
     * Only reaches the parent when it implements FeedActionListener; otherwise the count is
     * dropped.
     */
    fun invokeApplyCommentCount(count: Int) {
        (parentFragment as? FeedActionListener)?.onCommentCountChanged(noteId, count)
    }

    /**
     * With no binding the current item is null and the comment flags decide; a page not yet loaded
     * never offers load-more, since both flags must hold.
     */
    fun invokeCanLoadMoreForTab(state: FeedCommentUiState): Boolean = when (bindingForCallback("loadMore")?.viewPager?.currentItem) {
        PAGE_LIKES -> state.hasLoadedLikeUsers && state.hasMoreLikeUsers
        PAGE_VIEWS -> state.hasLoadedViewUsers && state.hasMoreViewUsers
        else -> state.hasLoadedComments && state.hasMoreComments
    }

    fun invokeUpdateLoadMoreState(state: FeedCommentUiState) {
        // Load-more is only finished after loading stops, and its argument says whether the page
        // still has more.
        if (!state.isLoadingMore) binding.refreshLayout.finishLoadMore(invokeCanLoadMoreForTab(state))
    }

    /** The like and view lists load the first time their page is shown. */
    fun invokeLoadTabDataIfNeeded(position: Int) {
        val state = viewModel.uiState.value
        when (position) {
            // The isRefreshing check keeps a first-time load from starting while a refresh is in
            // flight; the same force calls serve pull-to-refresh.
            PAGE_LIKES -> if (!state.hasLoadedLikeUsers && !state.isRefreshing) viewModel.forceLikeNote()
            PAGE_VIEWS -> if (!state.hasLoadedViewUsers && !state.isRefreshing) viewModel.forceRecordView()
        }
    }

    fun invokeUpdateRefreshLayoutTarget() {
        val binding = bindingForCallback("refreshTarget") ?: return
        // May be null if the page in front has not been bound yet.
        binding.refreshLayout.setContentScrollTarget(currentListView)
        binding.refreshLayout.setLoadMoreOnScrollEnd(currentListView)
    }

    /** Does what the comment target still needs. */
    fun invokeHandleAction(action: CommentLoadAction?) {
        // A null action, or any case not listed, does nothing; Missing picks the reply or comment
        // message by isReply.
        when (action) {
            CommentLoadAction.LoadComments -> viewModel.loadMoreComments()
            is CommentLoadAction.ExpandReplies -> viewModel.onCommentClicked(action.commentId)
            is CommentLoadAction.LoadReplies -> viewModel.loadRepliesFor(action.commentId)
            is CommentLoadAction.Missing -> ToastHelper.showToast(
                getString(if (action.isReply) R.string.feed_comment_reply_missing else R.string.feed_comment_missing),
                ToastType.Confirmation
            )
            else -> Unit
        }
    }

    /** After a successful publish the input empties and the reply target is dropped. */
    fun hideInputDefault() {
        replyTarget = null
        // Clearing the text and resetting the hint undoes what replyTo set up.
        binding.commentInputBar.inputView.setText("")
        binding.commentInputBar.setHintText(R.string.feed_comment_hint)
        hideIme(binding.commentInputBar.inputView)
    }

    fun invokeSubmitComment() {
        // Input is trimmed, so whitespace-only text publishes nothing; a null replyTarget
        // publishes a top-level comment.
        val content = binding.commentInputBar.inputView.text?.toString().orEmpty().trim()
        if (content.isEmpty()) return
        viewModel.publishComment(content, replyTarget)
    }

    fun invokeToggleFollowUser(item: FeedLikeUserItem) = viewModel.toggleFollow(item)

    fun invokeOpenLikeUserProfile(item: FeedLikeUserItem) = openProfile(item.nickname, item.userId, item.avatarUrl)

    fun invokeOpenBrowseUserProfile(item: FeedViewUserItem) = openProfile(item.nickname, item.userId, item.avatarUrl)

    /**
     * Only closes when the parent implements FeedActionListener.
     */
    fun invokeCloseFragment() {
        (parentFragment as? FeedActionListener)?.dismissCommentPanel()
    }

    private fun openProfile(nickname: String, userId: String, avatarUrl: String) {
        // Comment profile clicks pass an empty avatar URL; a blank user id opens nothing.
        if (userId.isBlank()) return
        navigateTo(R.id.userProfileFragment, UserProfileFragment.createArgs(nickname, userId, avatarUrl))
    }

    private fun refreshCurrentTab() {
        when (binding.viewPager.currentItem) {
            // Pull-to-refresh uses the force calls for likes and views, while loadMoreCurrentTab
            // uses the plain ones.
            PAGE_LIKES -> viewModel.forceLikeNote()
            PAGE_VIEWS -> viewModel.forceRecordView()
            else -> viewModel.refreshNote()
        }
    }

    private fun loadMoreCurrentTab() {
        when (binding.viewPager.currentItem) {
            PAGE_LIKES -> viewModel.likeNote()
            PAGE_VIEWS -> viewModel.recordView()
            else -> viewModel.loadMoreComments()
        }
    }

    private fun updateTabs(selected: Int) {
        listOf(binding.titleText, binding.countText, binding.tabText).forEachIndexed { index, tab: TextView ->
            tab.isSelected = index == selected
        }
    }

    private fun replyTo(comment: SocialDetailCommentItem, replyToCommentId: String, nickname: String) {
        // A blank rootCommentId marks a top-level comment, which is then its own parent; for a
        // reply "7" under root "3" the target is (3, 7). A non-numeric id leaves both the target
        // and the hint unchanged.
        val parentId = comment.rootCommentId.ifBlank { comment.id }.toLongOrNull() ?: return
        val replyId = replyToCommentId.toLongOrNull() ?: return
        replyTarget = SocialDetailReplyTarget(parentId, replyId)
        binding.commentInputBar.inputView.hint = getString(R.string.feed_comment_reply_hint, nickname)
        binding.commentInputBar.inputView.requestFocus()
    }

    private fun confirmDelete(commentId: String) {
        // The dialog has no buttons: tapping the message is the confirmation, handled by
        // ConfirmCommentClickListener with the dialog and id.
        val dialog = Dialog(requireContext())
        val message = TextView(requireContext()).apply {
            setText(R.string.feed_comment_delete_confirm)
            // These paddings are raw pixels, not dp.
            setPadding(48, 48, 48, 48)
        }
        dialog.setContentView(message)
        message.setOnClickListener(ConfirmCommentClickListener(dialog, this, commentId))
        dialog.show()
    }

    /** The three pages of the panel, each a list in a panel page. */
    inner class PanelPagerAdapter : RecyclerView.Adapter<PanelPagerAdapter.PageHolder>() {
        inner class PageHolder(val page: ItemFeedCommentPanelPageBinding) : RecyclerView.ViewHolder(page.root)

        /**
         * Replying to a top-level comment passes its own id as the reply id; delete is offered
         * only for items created by the current user.
         */
        private val comments = SocialDetailCommentAdapter(
            items = emptyList(),
            onProfileClick = { userId, nickname -> openProfile(nickname, userId, "") },
            onReplyClick = { comment, _, _ -> replyTo(comment, comment.id, comment.nickname) },
            onReplyToggleClick = { comment, _ -> viewModel.onCommentClicked(comment.id) },
            onReplyLoadMoreClick = { comment, _ -> viewModel.loadRepliesFor(comment.id) },
            onReplyItemClick = { reply, _, _ ->
                commentItems.firstOrNull { it.id == reply.rootCommentId }?.let { replyTo(it, reply.id, reply.nickname) }
            },
            onCommentDeleteClick = { comment ->
                if (AuthSessionManager.isCurrentUser(comment.creatorId)) confirmDelete(comment.id)
            },
            onReplyDeleteClick = { reply ->
                if (AuthSessionManager.isCurrentUser(reply.creatorId)) confirmDelete(reply.id)
            },
        )
        private val likes = FeedLikeAdapter(
            onActionClick = { ToggleLikeUserReference(this@FeedCommentFragment).invoke(it) },
            onProfileClick = { OpenLikeUserProfileReference(this@FeedCommentFragment).invoke(it) },
        )
        private val views = FeedViewAdapter(
            onProfileClick = { OpenViewUserProfileReference(this@FeedCommentFragment).invoke(it) },
        )
        /**
         * lists is filled as pages bind; loaded mirrors the flags last passed to setLoadedStates,
         * indexed like the pages.
         */
        private val lists = arrayOfNulls<RecyclerView>(PAGE_COUNT)
        private val loaded = BooleanArray(PAGE_COUNT)

        override fun getItemCount(): Int = PAGE_COUNT

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
            PageHolder(ItemFeedCommentPanelPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        /**
         * A full bind sets the layout manager and adapter again each time, then records the list
         * and its empty state.
         */
        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            val list = holder.page.recyclerView
            list.layoutManager = LinearLayoutManager(list.context)
            list.adapter = when (position) {
                PAGE_LIKES -> likes
                PAGE_VIEWS -> views
                else -> comments
            }
            lists[position] = list
            showEmptyState(holder.page, position)
        }

        fun listAt(position: Int): RecyclerView? = lists.getOrNull(position)

        fun setComments(items: List<SocialDetailCommentItem>, onCommitted: Runnable?) {
            // The list is diffed off the main thread: its empty text follows the committed rows, not the old ones.
            comments.submitItems(items) {
                // Runs after the diff is committed, so the empty text reads the new item count;
                // onCommitted follows it.
                notifyItemChanged(PAGE_COMMENTS, PAYLOAD_EMPTY)
                onCommitted?.run()
            }
        }

        fun setLikeUsers(items: List<FeedLikeUserItem>) {
            likes.submitItems(items)
            // Unlike comments, the like and view pages re-evaluate their empty text right after
            // submitting, without a commit callback.
            notifyItemChanged(PAGE_LIKES, PAYLOAD_EMPTY)
        }

        fun setViewUsers(items: List<FeedViewUserItem>) {
            views.submitItems(items)
            notifyItemChanged(PAGE_VIEWS, PAYLOAD_EMPTY)
        }

        fun setLoadedStates(comments: Boolean, likes: Boolean, views: Boolean) {
            val states = booleanArrayOf(comments, likes, views)
            // Unchanged flags skip the redraw; any change re-evaluates the empty text on all three
            // pages.
            if (states.contentEquals(loaded)) return
            states.copyInto(loaded)
            notifyItemRangeChanged(0, PAGE_COUNT, PAYLOAD_EMPTY)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int, payloads: MutableList<Any>) {
            // Only the empty-state payload takes the partial path; any other payload falls back to
            // a full bind.
            if (PAYLOAD_EMPTY in payloads) showEmptyState(holder.page, position) else onBindViewHolder(holder, position)
        }

        /** A loaded page without rows shows its empty text instead of the list. */
        private fun showEmptyState(page: ItemFeedCommentPanelPageBinding, position: Int) {
            val count = when (position) {
                PAGE_LIKES -> likes.itemCount
                PAGE_VIEWS -> views.itemCount
                else -> comments.itemCount
            }
            // Empty only when loaded with zero rows; with loaded [true, false, false] and no
            // comments, the comments page shows its text while the likes page keeps its list.
            val empty = loaded[position] && count == 0
            page.layout.isVisible = empty
            page.recyclerView.isVisible = !empty
            page.title.setText(
                when (position) {
                    PAGE_LIKES -> R.string.feed_comment_no_likes
                    PAGE_VIEWS -> R.string.feed_comment_no_views
                    else -> R.string.feed_comment_no_comments
                }
            )
        }
    }

    companion object {
        private const val ARG_NOTE_ID = "arg_note_id"
        private const val ARG_COMMENT_COUNT = "arg_comment_count"
        private const val ARG_LIKE_COUNT = "arg_like_count"
        private const val ARG_BROWSE_COUNT = "arg_browse_count"
        private const val ARG_TARGET_COMMENT_ID = "arg_target_comment_id"
        private const val ARG_REPLY_TO_COMMENT_ID = "arg_reply_to_comment_id"
        private const val ARG_IS_HOST = "arg_is_host"
        /**
         * Page indices must match the tab order, the adapter branches and the order of the loaded
         * flags.
         */
        private const val PAGE_COUNT = 3
        private const val PAGE_COMMENTS = 0
        private const val PAGE_LIKES = 1
        private const val PAGE_VIEWS = 2
        private const val PAYLOAD_EMPTY = "empty"

        fun newInstance(
            noteId: String,
            commentCount: Int,
            likeCount: Int,
            browseCount: Int,
            targetCommentId: Long?,
            replyToCommentId: Long?,
            isHost: Boolean,
        ): FeedCommentFragment = FeedCommentFragment().apply {
            arguments = bundleOf(
                ARG_NOTE_ID to noteId,
                ARG_COMMENT_COUNT to commentCount,
                ARG_LIKE_COUNT to likeCount,
                ARG_BROWSE_COUNT to browseCount,
                ARG_TARGET_COMMENT_ID to (targetCommentId ?: 0L),
                ARG_REPLY_TO_COMMENT_ID to (replyToCommentId ?: 0L),
                ARG_IS_HOST to isHost,
            )
        }
    }
}
