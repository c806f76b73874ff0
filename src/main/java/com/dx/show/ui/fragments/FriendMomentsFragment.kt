/*
 * Shows the signed-in user's friends' moments in a list where each post can be liked, commented
 * on, or have its comment thread extended, and own replies can be deleted. The view model's UI
 * state is rendered into adapter items, and adapter clicks come back through small forwarding
 * objects to private handlers that call the view model. The handlers share three pieces of
 * fragment state: the open action menu, the reply target of the comment bar, and the tracker of
 * new-moment notices. While the view is started, an IM message listener feeds the tracker, and a
 * reload clears it.
 */
package com.dx.show.ui.fragments

import app.moments.model.FriendMomentItem
import app.moments.model.FriendMomentReplyItem
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.resources.ResourceIds
import com.dx.show.R
import com.dx.show.app.adapter.FriendMomentsAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.SocialMomentNotificationParser.ParsedSocialMomentNotification
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.model.SocialPostItem
import com.dx.show.app.viewmodel.SocialViewModel
import com.dx.show.databinding.DialogBottomConfirmActionBinding
import com.dx.show.databinding.FragmentFriendMomentsBinding
import kotlinx.coroutines.launch
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.viewmodel.SocialViewModel.SocialEvent
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.awaitCancellation
import app.model.SocialImageItem
import app.toast.ToastHelper

/**
 * Friends' moments: their posts with likers and comment threads, liking and replying in place, and a tip
 * when a friend publishes (a new-moment notice from IM) that reloads the list.
 */
class FriendMomentsFragment : BaseFragment<SocialViewModel, FragmentFriendMomentsBinding>() {

    /** The moment the comment bar writes to, and the reply it answers (null for a comment on the moment). */
    private data class ReplyTarget(val postId: String, val reply: FriendMomentReplyItem?)

    /** New-moment notices since the last reload, one per message; the newest publisher is shown. */
    private class NewMomentTracker {
        /**
         * Keyed by message id, or by the moment id when the message has none. Insertion order is
         * kept, and re-putting a key does not move it. After notices A and B, a second A replaces
         * its value but leaves B as latest, with a count of 2.
         */
        private val notices = LinkedHashMap<String, ParsedSocialMomentNotification>()
        val count: Int get() = notices.size
        val latest: ParsedSocialMomentNotification? get() = notices.values.lastOrNull()

        /** False for a notice already counted (the same message delivered again). */
        fun record(messageId: String?, notification: ParsedSocialMomentNotification): Boolean =
            notices.put(messageId ?: notification.momentId, notification) == null

        fun clear() = notices.clear()
    }

    private var replyTarget: ReplyTarget? = null
    private val newMomentTracker = NewMomentTracker()
    private val momentsCallbacks = MomentsCallbacks()
    /** The post whose like/comment menu is open. */
    private var openMenuPostId: String? = null
    private lateinit var momentsAdapter: FriendMomentsAdapter

    /**
     * Scoped to this fragment, so the state survives view recreation but is not shared with other
     * screens.
     */
    override fun createViewModel(): SocialViewModel = ViewModelProvider(this)[SocialViewModel::class.java]

    override fun initViews(savedInstanceState: Bundle?) {
        // Each callback is an object holding this fragment and forwarding to one private handler
        // below.
        momentsAdapter = FriendMomentsAdapter(
            onImageClick = OpenImagePreviewRef(this),
            onMoreClick = ToggleMomentMenuRef(this),
            onLikeClick = ToggleMomentLikeRef(this),
            onCommentClick = ShowReplyInputRef(this),
            onLoadMoreCommentsClick = LoadMoreCommentsRef(this),
            onReplyClick = ShowReplyInputWithReplyRef(this),
            onUserClick = HandleUserClickRef(this)
        )
        binding.momentsList.layoutManager = LinearLayoutManager(requireContext())
        binding.momentsList.adapter = momentsAdapter
        // Without a login result, the header keeps its layout defaults.
        AuthSessionManager.getLoginResult()?.let { user ->
            binding.userAvatar.setAvatar(user.displayAvatar())
            binding.titleText.text = user.displayNickname()
        }
        binding.refreshLayout.setOnRefreshListener { reload() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMore() }
        // The avatar view doubles as the new-moment tip, so tapping it reloads like a
        // pull-to-refresh.
        binding.avatarView.setOnClickListener { reload() }
        // Returns true only for the send action, so other IME actions keep their default handling.
        binding.commentInputBar.inputView.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) SubmitReplyRef(this).invoke() }
        }
        // Starts with the bar hidden, no reply target and the tip matching the tracker.
        closeCommentBar()
        updateNewMomentTip()
        viewLifecycleOwner.lifecycleScope.launch {
            // All three collectors stop when the view drops below STARTED and restart when it
            // returns, so the message listener is registered only while started.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeUiState() }
                launch { observeEvents() }
                launch { registerMomentsListener() }
            }
        }
    }

    override fun initData() {
        viewModel.refreshFriends()
    }

    /**
     * Clears the notices first so the tip hides at once instead of waiting for the refreshed list.
     */
    private fun reload() {
        newMomentTracker.clear()
        updateNewMomentTip()
        viewModel.refreshFriends()
    }

    private fun renderState(state: SocialViewModel.UiState) {
        // Rebuilds every item on each render, since showActionMenu comes from openMenuPostId
        // rather than from the view model state.
        momentsAdapter.submitItems(state.posts.map(::toMomentItem))
        // Hidden until the first load finishes, so an empty list during loading does not show the
        // empty view.
        binding.emptyState.isVisible = state.initialLoaded && state.posts.isEmpty()
        // An error only replaces the empty view's text; its visibility still follows the check
        // above.
        state.errorMessage?.let { binding.emptyState.setText(it) }
        // The refresh and load-more indicators are finished whenever their flag is off, and
        // load-more is passed hasMore.
        if (!state.isRefreshing) binding.refreshLayout.finishRefresh()
        if (!state.isLoadingMore) binding.refreshLayout.finishLoadMore(state.hasMore)
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
    }

    private fun toMomentItem(post: SocialPostItem) = FriendMomentItem(
        post = post,
        likedUsers = post.likedUsers.map { it.nickname },
        replies = post.commentPreviews.map {
            // Keeps parentId and replyToCommentId so a reply tap can thread the new comment under
            // the right top-level comment.
            FriendMomentReplyItem(it.id, it.senderUserId, it.senderNickname, it.parentId, it.replyToCommentId,
                it.targetUserId, it.targetNickname, it.content)
        },
        showLoadMoreComments = post.hasMoreCommentPreviews,
        moreCommentCursorTime = post.commentPreviewCursorTime,
        moreCommentCursorId = post.commentPreviewCursorId,
        showActionMenu = post.id == openMenuPostId
    )

    private fun isCurrentUser(userId: String): Boolean = AuthSessionManager.isCurrentUser(userId)

    /** The tip shows the newest publisher's avatar while unread notices wait; tapping it reloads. */
    private fun updateNewMomentTip() {
        // Does nothing before the view exists or after it is destroyed.
        val view = view ?: return
        view.post {
            // Checked again because the posted block can run after the view is gone. Posting also
            // moves the update onto the main thread, since the IM callback calls this method.
            if (this.view == null) return@post
            val latest = newMomentTracker.latest
            binding.avatarView.isVisible = latest != null
            binding.badgeImage.isVisible = latest != null
            latest?.let { binding.avatarView.setAvatar(it.publisherAvatar) }
        }
    }

    private fun toggleMomentMenu(item: FriendMomentItem) {
        // Tapping the same post closes its menu; tapping another post moves the menu there.
        openMenuPostId = if (openMenuPostId == item.post.id) null else item.post.id
        // Re-renders from the current state value because the menu flag lives only in this
        // fragment.
        renderState(viewModel.uiState.value)
    }

    private fun toggleMomentLike(item: FriendMomentItem) {
        // The menu flag is cleared now and disappears on the next render.
        openMenuPostId = null
        viewModel.toggleLike(item.post)
    }

    /**
     * A comment on the moment itself, with an empty hint.
     */
    private fun showReplyInput(item: FriendMomentItem) = openCommentBar(ReplyTarget(item.post.id, null), "")

    /** A tap on one's own reply offers to delete it; on another's, answers it. */
    private fun showReplyInput(item: FriendMomentItem, reply: FriendMomentReplyItem) {
        if (isCurrentUser(reply.senderUserId)) {
            val dialogBinding = DialogBottomConfirmActionBinding.inflate(LayoutInflater.from(requireContext()))
            dialogBinding.thirdText.text = reply.content
            dialogBinding.secondText.setText(R.string.feed_comment_delete_confirm)
            dialogBinding.firstText.setText(R.string.cancel)
            // If no dialog is returned, no listeners are attached and nothing else happens.
            val dialog = showBottomContentDialog(dialogBinding.root) ?: return
            // The reply's own id is what gets deleted, even though the listener's field is named
            // postId.
            dialogBinding.secondText.setOnClickListener(ConfirmClickListener(dialog, this, item, reply.id))
            dialogBinding.firstText.setOnClickListener(DismissClickListener(dialog))
            return
        }
        openCommentBar(ReplyTarget(item.post.id, reply), reply.senderNickname)
    }

    /**
     * Any open menu is closed. The bar keeps its current text, so switching targets does not
     * discard a draft.
     */
    private fun openCommentBar(target: ReplyTarget, hint: String) {
        openMenuPostId = null
        replyTarget = target
        binding.commentInputBar.isVisible = true
        binding.commentInputBar.inputView.hint = hint
        binding.commentInputBar.inputView.requestFocus()
        renderState(viewModel.uiState.value)
    }

    private fun closeCommentBar() {
        replyTarget = null
        // Clears the draft, and hides the bar, the emoji picker and the keyboard.
        binding.commentInputBar.inputView.setText("")
        binding.commentInputBar.isVisible = false
        binding.emojiPicker.isVisible = false
        hideIme(binding.commentInputBar.inputView)
    }

    private fun submitReply() {
        // Ignored when the bar has no target or the trimmed text is empty.
        val target = replyTarget ?: return
        val content = binding.commentInputBar.inputView.text?.toString().orEmpty().trim()
        if (content.isEmpty()) return
        val reply = target.reply
        // Replies are flattened to one level. Answering top-level c1 gives replyId c1 and parentId
        // c1; answering r2 under c1 gives replyId r2 and parentId c1. A comment on the moment
        // passes null for both.
        viewModel.addComment(target.postId, content, replyId = reply?.id, parentId = reply?.let { it.parentId ?: it.id })
    }

    private fun loadMoreMomentComments(item: FriendMomentItem) = viewModel.loadMoreComments(item.post.id)

    private fun openImagePreview(index: Int, images: List<SocialImageItem>) {
        navigateMainWithDefaultAnim(ResourceIds.mediaPreview, ConversationMediaPreviewFragment.createArgs(images, index))
    }

    private fun handleUserClick(userId: String) {
        if (userId.isBlank()) return
        // The first profile argument is left empty; only the user id identifies the profile.
        navigateMainWithDefaultAnim(ResourceIds.userProfile, UserProfileFragment.createArgs("", userId))
    }

    private suspend fun observeEvents() {
        viewModel.events.collect { event ->
            when (event) {
                is SocialEvent.ErrorEvent -> ToastHelper.showToast(event.message, event.duration)
                is SocialEvent.CommentEvent -> if (replyTarget?.postId == event.postId) {
                    closeCommentBar()
                }
            }
        }
    }
    private suspend fun observeUiState() {
        viewModel.uiState.collect { state -> renderState(state) }
    }

    // Keeps the message listener registered until the coroutine is cancelled.
    private suspend fun registerMomentsListener() {
        MessageRepository.addAdvancedMsgListener(momentsCallbacks)
        try {
            awaitCancellation()
        } finally {
            MessageRepository.removeAdvancedMsgListener(momentsCallbacks)
        }
    }

    private inner class MomentsCallbacks : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(message: V2TIMMessage?) {
            // Messages that are not moment notices return null here and are ignored.
            val notification = MessageRepository.parseMomentNotification(message) ?: return
            // The user's own publications never raise the tip.
            if (isCurrentUser(notification.publisherUid)) return
            // Runs for every notice from others, including a duplicate that record rejects.
            MessageRepository.handleMomentNotification()
            // The tip is refreshed only when the notice is new to the tracker.
            if (newMomentTracker.record(message?.msgID, notification)) {
                updateNewMomentTip()
            }
        }
    }



    /**
     * These forwarding objects each keep a strong reference to the fragment for as long as the
     * adapter holds them.
     */
    private class ToggleMomentMenuRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeToggleMomentMenu(p0: FriendMomentItem) = receiver.toggleMomentMenu(p0)
        override fun invoke(p1: FriendMomentItem) = invokeToggleMomentMenu(p1)
    }
    private class ToggleMomentLikeRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeToggleMomentLike(p0: FriendMomentItem) = receiver.toggleMomentLike(p0)
        override fun invoke(p1: FriendMomentItem) = invokeToggleMomentLike(p1)
    }
    private class ShowReplyInputRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeShowReplyInput(p0: FriendMomentItem) = receiver.showReplyInput(p0)
        override fun invoke(p1: FriendMomentItem) = invokeShowReplyInput(p1)
    }
    private class LoadMoreCommentsRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeLoadMoreComments(p0: FriendMomentItem) = receiver.loadMoreMomentComments(p0)
        override fun invoke(p1: FriendMomentItem) = invokeLoadMoreComments(p1)
    }
    private class ShowReplyInputWithReplyRef(private val receiver: FriendMomentsFragment) : Function2<FriendMomentItem, FriendMomentReplyItem, Unit> {
        @Suppress("unused")
        fun invokeShowReplyInputWithReply(p0: FriendMomentItem, p1: FriendMomentReplyItem) = receiver.showReplyInput(p0, p1)
        override fun invoke(p0: FriendMomentItem, p1: FriendMomentReplyItem) = invokeShowReplyInputWithReply(p0, p1)
    }
    private class OpenImagePreviewRef(private val receiver: FriendMomentsFragment) : Function2<Int, List<SocialImageItem>, Unit> {
        @Suppress("unused")
        fun invokeOpenImagePreview(p0: Int, p1: List<SocialImageItem>) = receiver.openImagePreview(p0, p1)
        override fun invoke(p0: Int, p1: List<SocialImageItem>) = invokeOpenImagePreview(p0, p1)
    }
    private class HandleUserClickRef(private val receiver: FriendMomentsFragment) : Function1<String, Unit> {
        @Suppress("unused")
        fun invokeHandleUserClick(p0: String) = receiver.handleUserClick(p0)
        override fun invoke(p0: String) = invokeHandleUserClick(p0)
    }
    /**
     * A new instance is created on every send action and invoked at once.
     */
    private class SubmitReplyRef(private val receiver: FriendMomentsFragment) : Function0<Unit> {
        @Suppress("unused")
        fun invokeSubmitReply() = receiver.submitReply()
        override fun invoke() = invokeSubmitReply()
    }

    private class ConfirmClickListener(
        private val dialog: Dialog,
        private val fragment: FriendMomentsFragment,
        private val item: FriendMomentItem,
        private val postId: String
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Dismisses before deleting, so the dialog closes whatever the delete outcome.
            dialog.dismiss()
            // The moment's id comes from the item, and the comment id comes from the postId field,
            // which holds the reply id.
            fragment.viewModel.deleteComment(item.post.id, postId)
        }
    }

    private class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) { dialog.dismiss() }
    }
}
