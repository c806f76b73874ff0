/*
 * Renders a moment's detail page from SocialDetailViewModel's state and turns taps into view-model
 * calls. initViews wires three lists: images in a three-column grid, likers in a horizontal row
 * and comments vertically. It also wires the toolbar icons and the input bar, starts the state and
 * effect collectors, and requests the post by the id in the arguments. renderDetailState draws
 * each state, clears the input once per successful submit, and scrolls once to a comment named in
 * the arguments. The reply target, post menu popup and share sheet are kept by the fragment
 * itself.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.deeplink.ShareDeepLinks
import app.logging.copyToClipboard
import app.model.EntrySource
import app.toast.setDialogContent
import app.ui.common.ShareHandler
import app.toast.ToastHelper
import com.dx.show.R
import app.resources.ResourceIds
import com.dx.show.app.adapter.SocialDetailCommentAdapter
import com.dx.show.app.adapter.SocialImageAdapter
import com.dx.show.app.adapter.SocialLikedUserAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.CommentLoadAction.PendingScrollTarget
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.model.ShareContentMapper
import app.model.SocialImageItem
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.viewmodel.SocialDetailReplyTarget
import com.dx.show.app.viewmodel.SocialDetailUiState
import com.dx.show.app.viewmodel.SocialDetailViewModel
import com.dx.show.databinding.DialogSocialBlockConfirmBinding
import com.dx.show.databinding.FragmentSocialDetailBinding
import com.dx.show.databinding.PopupSocialDetailMenuBinding
import com.dx.show.ui.widgets.ReportReasonDialog
import app.model.SocialDetailCommentItem
import app.model.SocialDetailReplyItem
import kotlinx.coroutines.launch

/**
 * One moment: the post with its images and likers, like/favourite, the comment thread (replies,
 * publishing, deleting), the owner/visitor menu (share, delete, report, copy link) and, for a visitor, blocking
 * the author. Share opens the share sheet over the page, as the video page does.
 */
class SocialDetailFragment : BaseFragment<SocialDetailViewModel, FragmentSocialDetailBinding>(), ShareHandler {

    private lateinit var commentAdapter: SocialDetailCommentAdapter
    private val likedUserAdapter = SocialLikedUserAdapter()
    private val imageAdapter = SocialImageAdapter(emptyList(), onItemClick = OpenImagePreviewFunction(this))
    /**
     * Set by startReply and passed to publishComment; cleared after a successful submit.
     */
    private var replyTarget: SocialDetailReplyTarget? = null
    /**
     * The last submitSuccessVersion already acted on. Starting at 0 means a state still at version
     * 0 does not clear the input.
     */
    private var handledSubmitVersion = 0
    /**
     * Becomes true only once the focused comment is found, so the scroll happens at most once per
     * fragment instance.
     */
    private var focusHandled = false
    /**
     * Kept so an open menu can be dismissed before a new one is shown, on back, and in
     * onDestroyView.
     */
    private var menuPopup: PopupWindow? = null

    /**
     * Empty when the argument is missing, and then sent to the view model as it is.
     */
    private val postId: String get() = arguments?.getString(ARG_POST_ID).orEmpty()

    override fun initViews(savedInstanceState: Bundle?) {
        // The like handler picks CommentDislikeAction for a comment already liked and
        // CommentLikeAction otherwise, calling either with index -1.
        commentAdapter = SocialDetailCommentAdapter(
            emptyList(),
            onProfileClick = UserProfileOpenAction(this),
            onReplyClick = CommentMenuAction(this),
            onReplyToggleClick = { item, _ -> viewModel.toggleReplies(item.id) },
            onReplyLoadMoreClick = { item, _ -> viewModel.expandReplies(item.id) },
            onReplyItemClick = ReplyMenuAction(this),
            onCommentDeleteClick = DeleteCommentAction(this),
            onReplyDeleteClick = DeleteReplyAction(this),
            onCommentLikeClick = { item -> (if (item.isLiked) CommentDislikeAction(this) else CommentLikeAction(this))(item, -1) },
            showLikeAction = true,
        )
        binding.thirdList.layoutManager = LinearLayoutManager(requireContext())
        binding.thirdList.adapter = commentAdapter
        binding.secondList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.secondList.adapter = likedUserAdapter
        // A liker's avatar opens everyone who liked the moment.
        likedUserAdapter.setOnItemClick { navigateTo(R.id.socialLikeUsersDestination, SocialLikeUsersFragment.createArgs(postId)) }
        binding.firstList.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.firstList.adapter = imageAdapter

        binding.firstIcon.setOnClickListener { handleBackPressed() }
        binding.secondIcon.setOnClickListener { showPostMenu(it) }
        binding.thirdIcon.setOnClickListener { viewModel.likePost() }
        binding.fourthIcon.setOnClickListener { viewModel.toggleCollect() }
        binding.fifthIcon.setOnClickListener { openShareScreen() }
        // A visitor blocks the author: the block list is asked first, then the confirm dialog.
        binding.actionText.setOnClickListener { viewModel.uiState.value.post?.let { viewModel.checkBlacklistStatus(it.creatorId) } }
        binding.refreshLayout.setOnRefreshListener { viewModel.refresh() }
        binding.refreshLayout.setOnLoadMoreListener { viewModel.loadMoreComments() }
        // Only the send action is consumed and submits; any other editor action returns false and
        // keeps its default handling.
        binding.commentInputBar.inputView.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) SubmitCommentReference(this).invoke() }
        }

        viewLifecycleOwner.lifecycleScope.launch { DetailStateCollectJob(this@SocialDetailFragment).run() }
        viewLifecycleOwner.lifecycleScope.launch { collectViewEffects() }
        // Requested on every initViews, so a recreated view loads the post again.
        viewModel.loadNoteDetail(postId)
    }

    internal fun renderDetailState(state: SocialDetailUiState) {
        val post = state.post
        // The status line shows only before a post exists, while loading or on error; when loading
        // without an error, its text is empty.
        binding.statusText.isVisible = post == null && (state.isLoading || state.errorMessage != null)
        binding.statusText.text = state.errorMessage.orEmpty()
        if (post != null) {
            binding.avatarView.setAvatar(post.avatarUrl)
            binding.nameText.text = post.nickname
            // The block action is offered only on posts by someone other than the signed-in user.
            binding.actionText.isVisible = !AuthSessionManager.isCurrentUser(post.creatorId)
            binding.timeText.text = post.displayPublishTime ?: post.publishTime
            binding.contentText.text = post.content
            binding.likeCountText.text = post.likeCount.toString()
            binding.commentCountText.text = post.commentCount.toString()
            binding.shareCountText.text = post.collectCount.toString()
            binding.thirdIcon.isActivated = post.isLiked
            binding.fourthIcon.isActivated = post.isCollected
            // An image grid gives one item per URL. A video cover gives a single item flagged as
            // video that also carries the video URL.
            val images = when (val media = post.mediaContent) {
                is SocialMediaContent.ImageGrid -> media.imageUrlList.map { SocialImageItem(imageUrl = it) }
                is SocialMediaContent.VideoCover -> listOf(SocialImageItem(imageUrl = media.coverUrl, isVideo = true, videoUrl = media.videoUrl))
            }
            binding.firstList.isVisible = images.isNotEmpty()
            imageAdapter.submitItems(images)
        }
        binding.secondList.post(RenderCommentsRunnable(binding.secondList, this, state.likedUsers))
        commentAdapter.submitList(state.comments)
        // The footer appears only when there are comments and no further page to load.
        binding.footerText.isVisible = state.comments.isNotEmpty() && !state.hasMoreComments
        if (!state.isRefreshing) binding.refreshLayout.finishRefresh()
        if (!state.isLoadingMore) binding.refreshLayout.finishLoadMore(state.hasMoreComments)
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // submitSuccessVersion changes once per successful publish. So the input text, reply
        // target and hint are reset once, and later emissions with the same version leave a new
        // draft alone.
        if (state.submitSuccessVersion != handledSubmitVersion) {
            handledSubmitVersion = state.submitSuccessVersion
            binding.commentInputBar.inputView.setText("")
            replyTarget = null
            binding.commentInputBar.inputView.hint = ""
        }
        scrollToFocusedComment(state.comments)
    }

    /** A detail opened for one comment (interaction messages) scrolls to it once it is loaded. */
    private fun scrollToFocusedComment(comments: List<SocialDetailCommentItem>) {
        if (focusHandled) return
        // getLong returns 0 for an absent key, so the takeIf turns a missing focus id into no
        // scroll.
        val focusId = arguments?.getLong(ARG_FOCUS_COMMENT_ID)?.takeIf { it > 0L }?.toString() ?: return
        val index = comments.indexOfFirst { it.id == focusId }
        // Nothing is marked until the comment is in the loaded list, so later states, for example
        // after more comments load, try again.
        if (index < 0) return
        focusHandled = true
        val replyId = arguments?.getLong(ARG_REPLY_COMMENT_ID)?.takeIf { it > 0L }?.toString()
        // Example: a focus comment at index 3 whose replies hold the reply id at index 1 gives
        // PendingScrollTarget(3, 1); a reply that is not found gives PendingScrollTarget(3, null).
        val replyIndex = replyId?.let { id -> comments[index].replies.indexOfFirst { it.id == id }.takeIf { it >= 0 } }
        binding.thirdList.post(CommentScrollRunnable(binding.thirdList, this, PendingScrollTarget(index, replyIndex)))
    }

    internal fun onLikedUsersChanged(items: List<Any>) {
        // Returns when there is no view, since binding is only usable while the view exists.
        if (view == null) return
        // Items of any other type are dropped before the row is shown.
        val users = items.filterIsInstance<SocialImageItem>()
        binding.secondList.isVisible = users.isNotEmpty()
        likedUserAdapter.submitLimitedList(users)
    }

    internal fun submitComment() {
        val content = binding.commentInputBar.inputView.text?.toString().orEmpty().trim()
        // Whitespace-only input is ignored. Sent text stays in the field until a successful submit
        // clears it.
        if (content.isEmpty()) return
        viewModel.publishComment(content, replyTarget)
    }

    internal fun showCommentMenu(item: SocialDetailCommentItem, index: Int, anchor: View) {
        // A top-level comment is both the root and the target of the reply; a non-numeric id
        // starts no reply.
        val id = item.id.toLongOrNull() ?: return
        startReply(SocialDetailReplyTarget(id, id), item.nickname)
    }

    internal fun showReplyMenu(item: SocialDetailReplyItem, index: Int, anchor: View) {
        // A reply is answered under its root comment, with the reply itself as the target. If
        // either id fails to parse, no reply starts.
        val rootId = item.rootCommentId.toLongOrNull() ?: return
        val id = item.id.toLongOrNull() ?: return
        startReply(SocialDetailReplyTarget(rootId, id), item.nickname)
    }

    private fun startReply(target: SocialDetailReplyTarget, nickname: String) {
        replyTarget = target
        binding.commentInputBar.inputView.hint = nickname
        binding.commentInputBar.inputView.requestFocus()
    }

    internal fun onDeleteConfirmed(commentId: String) {
        viewModel.deleteComment(commentId)
    }

    internal fun openImagePreview(index: Int, images: List<SocialImageItem>) {
        navigateMainWithDefaultAnim(ResourceIds.mediaPreview, ConversationMediaPreviewFragment.createArgs(images, index))
    }

    private fun showPostMenu(anchor: View) {
        val post = viewModel.uiState.value.post ?: return
        // Any earlier popup is closed first, so two menus are never open at once.
        menuPopup?.dismiss()
        val menu = PopupSocialDetailMenuBinding.inflate(LayoutInflater.from(requireContext()))
        val own = AuthSessionManager.isCurrentUser(post.creatorId)
        // The owner may delete the moment; anyone else may report it.
        menu.secondOption.isVisible = own
        menu.middleSeparator.isVisible = own
        menu.thirdOption.isVisible = !own
        // The last argument makes the popup focusable, and the transparent background set below
        // lets outside touches close it.
        val popup = PopupWindow(menu.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = true
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menu.firstOption.setOnClickListener(DismissAndShowDetailAction(popup, this))
        menu.secondOption.setOnClickListener(DismissAndShowLikeAction(popup, this))
        menu.thirdOption.setOnClickListener(DismissAndShowCommentAction(popup, this))
        menu.fourthOption.setOnClickListener(DismissAndShowReplyAction(popup, this))
        popup.showAsDropDown(anchor, 0, 0, Gravity.END)
        menuPopup = popup
    }

    internal fun openShareScreen() {
        val post = viewModel.uiState.value.post ?: return
        viewModel.sharePost()
        // sharePost runs before this guard, so it is called even when no sheet is added. The guard
        // avoids committing after the state is saved and adding a second sheet over one already
        // shown.
        if (childFragmentManager.isStateSaved || childFragmentManager.findFragmentByTag(SHARE_TAG) != null) return
        val sheet = FeedShareFragment().apply { arguments = FeedShareFragment.createPostArguments(post) }
        // The sheet is added as a child into rootLayout, over the page, and is found again by
        // SHARE_TAG when it is cancelled.
        childFragmentManager.beginTransaction().add(binding.rootLayout.id, sheet, SHARE_TAG).commit()
    }

    override fun onShareCancelled() {
        val sheet = childFragmentManager.findFragmentByTag(SHARE_TAG) ?: return
        childFragmentManager.beginTransaction().remove(sheet).commit()
    }

    internal fun onDeletePostClick() {
        showConfirmDialog(getString(R.string.delete_post_title), getString(R.string.delete_feed_confirm)) {
            // The moment is deleted only when the confirm dialog's action runs.
            viewModel.deleteMoment(postId)
        }
    }

    internal fun onReportClick() {
        ReportReasonDialog(this) { reason ->
            viewModel.reportContent(reason.violationType, getString(reason.contentRes))
        }.show()
    }

    internal fun onCopyLinkRequested() {
        val post = viewModel.uiState.value.post ?: return
        // Each step can yield null, and then nothing is copied and no toast is shown.
        val request = ShareDeepLinks.fromShareContent(ShareContentMapper.socialPostShareContent(post)) ?: return
        val url = ShareDeepLinks.buildLandingUrl(AppParamConfigManager.currentFlavor, request) ?: return
        requireContext().copyToClipboard(url, "link")
        ToastHelper.showToast(getString(R.string.copy_id_success_toast), ToastType.Notice)
    }

    internal fun onBlockConfirmed(userId: String) {
        val dialogBinding = DialogSocialBlockConfirmBinding.inflate(layoutInflater)
        val dialog = Dialog(requireContext())
        dialog.setDialogContent(dialogBinding.root)
        dialogBinding.cancelView.setOnClickListener { dialog.dismiss() }
        dialogBinding.confirmView.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before blocking; cancel dismisses it without calling the
            // view model.
            viewModel.blockUser(userId)
        }
        dialog.show()
    }

    internal fun handleBackPressed() {
        menuPopup?.dismiss()
        navigateUp()
    }

    override fun onDestroyView() {
        // Dismissed here so the popup window does not outlive the view it was anchored to.
        menuPopup?.dismiss()
        menuPopup = null
        super.onDestroyView()
    }

    companion object SocialDetailFactory {
        private const val ARG_POST_ID = "arg_post_id"
        private const val ARG_ENTRY_SOURCE = "arg_entry_source"
        private const val ARG_FOCUS_COMMENT_ID = "arg_focus_comment_id"
        private const val ARG_REPLY_COMMENT_ID = "arg_reply_comment_id"
        private const val SHARE_TAG = "feed_share_fragment"

        fun build(
            postId: String,
            focusCommentId: Long? = null,
            replyCommentId: Long? = null,
            entrySource: EntrySource = EntrySource.DEFAULT,
        ): Bundle = Bundle().apply {
            putString(ARG_POST_ID, postId)
            // The entry source is stored by its enum name.
            putString(ARG_ENTRY_SOURCE, entrySource.name)
            // Absent ids are not written, so readers get 0 from getLong and treat that as no
            // focus.
            focusCommentId?.let { putLong(ARG_FOCUS_COMMENT_ID, it) }
            replyCommentId?.let { putLong(ARG_REPLY_COMMENT_ID, it) }
        }

        /**
         * The video id is stored as the post id.
         */
        fun buildArgs(videoId: String, sourceType: EntrySource = EntrySource.DEFAULT): Bundle =
            build(postId = videoId, entrySource = sourceType)

        fun createArgs(id: String): Bundle = build(id)

        fun createArgs(postId: String, source: EntrySource): Bundle = build(postId, entrySource = source)
    }
}
