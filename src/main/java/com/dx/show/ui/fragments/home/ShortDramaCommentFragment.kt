/*
 * Shows the comment panel for one short-drama episode: a comment list with a skeleton placeholder
 * and an empty state, paging as the user scrolls, a comment and reply input bar with keyboard and
 * emoji-panel handling, and drag-down to dismiss. initViews reads the arguments and wires the
 * input bar, then initData calls loadComments once per view; that call builds the adapter, starts
 * the flow collectors and asks the view model to refresh. The state collector drives everything
 * after that: the title count, the swap between skeleton and adapter, the actions from
 * CommentThreadResolver, the input reset after a successful submit, and error toasts. Count
 * changes go to a ParentCallback parent or to the previous back-stack entry, and always to
 * ContentEventBus; closing goes through the parent or navigateUp.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import com.dx.show.R
import com.dx.show.app.adapter.ShortDramaCommentSkeletonAdapter
import com.dx.show.app.adapter.SocialDetailCommentAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.CommentLoadAction
import com.dx.show.app.core.util.CommentThreadResolver
import com.dx.show.app.core.util.scrollAndHighlight
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.viewmodel.ShortDramaCommentUiState
import com.dx.show.app.viewmodel.ShortDramaCommentViewModel
import com.dx.show.app.viewmodel.SocialDetailReplyTarget
import com.dx.show.databinding.FragmentShortDramaCommentBinding
import com.dx.show.ui.widgets.PlaybackPanelBinding
import com.dx.show.ui.widgets.TuiEmojiInputPanelController
import app.ui.common.FeedActionListener
import kotlinx.coroutines.launch
import app.model.SocialDetailCommentItem
import app.model.SocialDetailReplyItem
import app.ui.state.NavigationBarStyle
import app.toast.ToastHelper

/**
 * 短剧评论页：展示评论列表并提供评论/回复输入。
 */
class ShortDramaCommentFragment : BaseFragment<ShortDramaCommentViewModel, FragmentShortDramaCommentBinding>(){
    /** 父容器回调接口。 */
    interface ParentCallback {
        /** 评论发生变化时同步外层剧集状态。 */
        fun onCommentsUpdated(dramaId: String, episodeNo: Int, episodeVideoId: Long, commentCount: Int)

        /** 请求关闭评论页，由宿主决定如何收起容器。 */
        fun onCloseRequested()
    }

    /** 创建评论页的入口。 */
    companion object {
        private const val ARG_DRAMA_ID = "arg_drama_id"
        private const val ARG_EPISODE_NO = "arg_episode_no"
        private const val ARG_EPISODE_VIDEO_ID = "arg_episode_video_id"
        private const val ARG_COMMENT_COUNT = "arg_comment_count"
        private const val ARG_TARGET_COMMENT_ID = "arg_target_comment_id"
        private const val ARG_REPLY_TO_COMMENT_ID = "arg_reply_to_comment_id"
        private const val KEY_COMMENT_COUNT_RESULT = "short_drama_comment_result_comment_count"
        private const val RESULT_DRAMA_ID = "result_drama_id"
        private const val RESULT_EPISODE_NO = "result_episode_no"
        private const val RESULT_EPISODE_VIDEO_ID = "result_episode_video_id"
        private const val RESULT_COMMENT_COUNT = "result_count"

        /** 构建评论页所需的最小入口参数。 */
        fun buildArguments(
            dramaId: String,
            episodeNo: Int,
            episodeVideoId: Long,
            commentCount: Int,
            targetCommentId: Long? = null,
            replyToCommentId: Long? = null
        ): Bundle = Bundle().apply {
            putString(ARG_DRAMA_ID, dramaId)
            putInt(ARG_EPISODE_NO, episodeNo)
            putLong(ARG_EPISODE_VIDEO_ID, episodeVideoId)
            putInt(ARG_COMMENT_COUNT, commentCount)
            // A target id of zero or less is left out of the bundle. Bundle.getLong then reads it
            // back as 0L, so the resolver gets 0 rather than a missing id.
            targetCommentId?.takeIf { it > 0L }?.let { putLong(ARG_TARGET_COMMENT_ID, it) }
            replyToCommentId?.takeIf { it > 0L }?.let { putLong(ARG_REPLY_TO_COMMENT_ID, it) }
        }

        /** 创建评论页 Fragment。 */
        fun newInstance(
            dramaId: String,
            episodeNo: Int,
            episodeVideoId: Long,
            commentCount: Int,
            targetCommentId: Long? = null,
            replyToCommentId: Long? = null
        ): ShortDramaCommentFragment = ShortDramaCommentFragment().apply {
            // Every factory argument goes into the fragment's arguments bundle and nowhere else,
            // so initViews can read them again when the view is rebuilt.
            arguments = buildArguments(dramaId, episodeNo, episodeVideoId, commentCount, targetCommentId, replyToCommentId)
        }
    }

    /**
     * Only isDarkStatusIcons reads this. Nothing in this class assigns it, so that override
     * returns false.
     */
    private var statusBarEnabled = false

    /**
     * Only shouldAutoShowTeenMode reads this, and nothing in this class assigns it.
     */
    private var navigationBarEnabled = false

    private val navStyle = NavigationBarStyle.create()

    override fun getNavStyle(): NavigationBarStyle = navStyle

    /** 是否启用懒加载。 */
    override fun isLazyLoadEnabled(): Boolean = true

    /** 入口参数。 */
    private var dramaId: String = ""
    /**
     * Together with dramaId, a positive episodeVideoId gates the skeleton, count reporting and
     * event-bus posts. A blank id or a zero video id turns all three off.
     */
    private var episodeNo: Int = 0
    private var episodeVideoId: Long = 0L
    /** 评论总数。 */
    private var commentCount = 0
    /**
     * Null means the next submit is a top-level comment. Otherwise it holds the root and
     * replied-to ids set by startReplyTo or startSubReplyTo.
     */
    private var replyTarget: SocialDetailReplyTarget? = null
    /** 当前输入框所属的锚点 View（评论/二级评论） */
    private var anchorView: View? = null
    /** 标记 Fragment 是否已关闭 */
    private var dismissed = false

    /** 下拉手势起点与面板起始偏移。 */
    private var touchStartY = 0f
    /**
     * The container's translationY when the finger went down, so a drag continues from an offset
     * the panel already had.
     */
    private var touchOffsetY = 0f

    /**
     * Base bottom padding of the list, captured in setupRecyclerView before any IME padding is
     * added. applyImeLayout adds the keyboard height on top of it.
     */
    private var listBottomPadding = 0
    /**
     * Base padding and height of the input bar, captured in setupInputBar before the
     * navigation-bar inset changes them.
     */
    private var inputBarPaddingBottom = 0
    private var inputBarHeight = 0
    /**
     * Latest bottom system-bar inset from observeSystemBarInsets, reapplied whenever the emoji
     * panel is shown or hidden.
     */
    private var navigationBarBottom = 0

    private var emojiController: TuiEmojiInputPanelController? = null

    /** 最近一次提示过的错误信息。 */
    private var lastMessage: String? = null

    /** 记录最近一次提交成功的版本号，防止重复重置输入框。 */
    private var lastCommentCount = 0
    /**
     * Created only when null, so it outlives view recreation on the same fragment instance and
     * keeps its scroll-target progress.
     */
    private var replyArgs: CommentThreadResolver? = null
    /** 上次上报的总数，防止重复触发。 */
    private var reportedCommentCount: Int = Int.MIN_VALUE

    /**
     * The list last handled by the state collector. Comparing against it skips a resubmit when
     * other state fields change.
     */
    private var comments: List<SocialDetailCommentItem> = emptyList()

    private val skeletonAdapter = ShortDramaCommentSkeletonAdapter()

    /**
     * True once loadComments has run for the current view. It guards submitComment against a view
     * model that has no drama set yet, and onDestroyView clears it.
     */
    private var initialized: Boolean = false
    private lateinit var commentAdapter: SocialDetailCommentAdapter

    /**
     * Detached both in prepareDismiss and in onDestroyView.
     */
    private var panelBinding: PlaybackPanelBinding? = null

    /** 构建页面视图与交互。 */
    override fun initViews(savedInstanceState: Bundle?) {
        // The panel binding wraps the container, and both prepareDismiss and onDestroyView detach
        // it.
        panelBinding = PlaybackPanelBinding(this, binding.container)
        dramaId = arguments?.getString(ARG_DRAMA_ID).orEmpty()
        episodeNo = arguments?.getInt(ARG_EPISODE_NO) ?: 0
        episodeVideoId = arguments?.getLong(ARG_EPISODE_VIDEO_ID) ?: 0L
        commentCount = arguments?.getInt(ARG_COMMENT_COUNT) ?: 0
        // The resolver is built from the arguments only the first time this instance creates a
        // view.
        if (replyArgs == null) {
            replyArgs = CommentThreadResolver(
                arguments?.getLong(ARG_TARGET_COMMENT_ID),
                arguments?.getLong(ARG_REPLY_TO_COMMENT_ID)
            )
        }
        // The count the host already knows is taken as reported, so no callback fires until the
        // count actually changes.
        reportedCommentCount = commentCount
        showInitialCommentCount()
        setupInputBar()
        setupClickListeners()
        // The setup methods here only touch views and listeners. Data loading waits for initData
        // so the view model is not started before the list exists.
        setupDragToDismiss()
    }

    /** 加载页面数据。 */
    override fun initData() {
        loadComments()
    }

    /** 设置下拉Dismiss。 */
    private fun setupDragToDismiss() {
        // Drag-to-dismiss is tracked only on the divider, so scrolling the list never moves the
        // panel.
        binding.dividerView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = event.rawY
                    touchOffsetY = binding.container.translationY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // The offset is the finger's travel plus the starting translation, clamped at
                    // 0 so the panel cannot go above its resting place. For example, start 800,
                    // now 950, initial 0 gives 150 px.
                    val nextOffset = (event.rawY - touchStartY + touchOffsetY).coerceAtLeast(0f)
                    binding.container.translationY = nextOffset
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Cancel settles the same way as a release, so an interrupted drag never
                    // leaves the panel stuck half-way.
                    settleDrag()
                    true
                }
                else -> false
            }
        }
    }

    /** 显示初始评论Count。 */
    private fun showInitialCommentCount() {
        showCommentCount(commentCount)
    }

    /** 清空输入。 */
    private fun resetInput(hideKeyboard: Boolean = true) {
        // The reply target and anchor are cleared first, so the next submit is top-level and IME
        // changes stop scrolling toward the old comment.
        replyTarget = null
        anchorView = null
        setEmojiPanelVisible(false)
        if (hideKeyboard) {
            hideIme(binding.commentInputBar.inputView)
        }
        binding.commentInputBar.inputView.setText("")
        // The hint goes back to the top-level prompt, replacing a reply hint set by
        // showReplyInput.
        binding.commentInputBar.inputView.hint = getString(R.string.commit_i)
    }

    /** 监听系统栏 Insets 变化。 */
    private fun observeSystemBarInsets() {
        // Each new inset updates the stored bottom inset and re-lays-out the input bar right away.
        collectEventFlow { insets ->
            navigationBarBottom = insets.bottom
            updateEmojiPanelLayout()
        }
    }

    /** 监听输入法Visibility变化。 */
    private fun observeImeState() {
        collectStateFlow { imeState ->
            emojiController?.onImeVisibilityChanged(
                visible = imeState.visible,
                bottom = imeState.height
            )
            // The list is padded by the keyboard height only while the keyboard is showing and the
            // input bar is visible; otherwise the padding is 0. The emoji controller may then
            // adjust that value.
            val basePadding =
                if (imeState.visible) {
                    if (binding.commentInputBar.isVisible) imeState.height else 0
                } else {
                    0
                }
            val adjustedPadding = emojiController?.adjustImeBottom(basePadding) ?: basePadding
            // The input bar is shifted by the adjusted amount, and the list keeps its captured
            // base padding plus that amount, so the last items stay reachable above the bar.
            applyImeLayout(
                imeBottom = adjustedPadding,
                offsetTarget = binding.commentInputBar,
                paddingTarget = binding.recyclerView,
                basePaddingBottom = listBottomPadding
            )
            if (imeState.visible) {
                // When the keyboard opens for a reply, the replied-to comment is kept above the
                // bar.
                anchorView?.let { scrollAnchorIntoView(it) }
            }
        }
    }

    /** 收集视图Model事件流。 */
    private fun collectViewModelFlows() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The run block runs when the left side yields null, which includes a parent that
                // is not a FeedActionListener. In that case the message is toasted and the panel
                // closes.
                viewModel.events.collect { event ->
                    (parentFragment as? FeedActionListener)?.showMessage(event)
                        ?: run {
                            ToastHelper.show(event, ToastType.Confirmation)
                            dismiss()
                        }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each state emission updates the title, reports count changes, picks skeleton or
                // list, then resolves scroll or load actions for the target comment.
                viewModel.state.collect { state ->
                    showCommentCount(state.commentCount)
                    notifyCommentCountChanged(state.commentCount)
                    // The skeleton is shown only for a valid episode that has not finished its
                    // first load and has no comments yet. A completed load with zero comments
                    // shows the empty state instead.
                    val shouldShowSkeleton =
                        dramaId.isNotBlank() &&
                            episodeVideoId > 0L &&
                            !state.hasLoadedComments &&
                            state.comments.isEmpty()
                    updateLoadingState(shouldShowSkeleton)

                    // The resolver gets a single busy flag built from refreshing, loading more and
                    // submitting, plus the paging cursors, to decide the next step toward the
                    // target comment.
                    val action = replyArgs?.resolveState(
                        state.comments,
                        state.hasLoadedComments,
                        state.isRefreshing || state.isLoadingMore || state.isSubmitting,
                        state.hasMoreComments,
                        state.commentNextCursorTime,
                        state.commentNextCursorId,
                        state.errorMessage
                    )
                    // The list is resubmitted even when unchanged if a scroll target is pending,
                    // because the scroll and highlight run only in the submit-completion callback.
                    if (state.comments != comments ||
                        action is CommentLoadAction.PendingScrollTarget
                    ) {
                        comments = state.comments
                        if (!shouldShowSkeleton) {
                            commentAdapter.submitItems(state.comments) {
                                // That callback can fire after the view is gone, so the view and
                                // attachment are checked before touching binding.
                                if (view != null && isAdded && action is CommentLoadAction.PendingScrollTarget) {
                                    binding.recyclerView.scrollAndHighlight(action)
                                }
                            }
                        }
                    }
                    if (!shouldShowSkeleton) {
                        updateEmptyState(state)
                    }
                    action?.let(::dispatchAction)
                    if (state.submitSuccessVersion > lastCommentCount) {
                        // shouldScrollToTop is computed before resetInput clears replyTarget.
                        // After a top-level comment the list jumps to the top; after a reply it
                        // stays put.
                        val shouldScrollToTop =
                            replyTarget == null && state.comments.isNotEmpty()
                        lastCommentCount = state.submitSuccessVersion
                        resetInput()
                        if (shouldScrollToTop) binding.recyclerView.scrollToPosition(0)
                    }
                    // Each distinct error value is shown once. A repeat of the same message in
                    // later states is not toasted again.
                    if (state.errorMessage != lastMessage) {
                        lastMessage = state.errorMessage
                        ToastHelper.show(state.errorMessage, ToastType.Confirmation)
                    }
                }
            }
        }
    }

    /** 显示评论Count。 */
    private fun showCommentCount(count: Int) {
        // Negative counts show as 0 in the title.
        binding.titleText.text = getString(R.string.intl_comment_count, count.coerceAtLeast(0))
    }

    /** 处理评论页面消失。 */
    private fun dismiss() {
        // prepareDismiss sets dismissed first, which blocks submitComment, loadComments and the
        // delayed keyboard callback during the close.
        prepareDismiss()
        hideIme(binding.commentInputBar.inputView)
        setEmojiPanelVisible(false)
        // The keyboard was already hidden just above, so resetInput is told not to hide it again.
        resetInput(hideKeyboard = false)
        (parentFragment as? ParentCallback)?.let { callback ->
            callback.onCloseRequested()
            // When a ParentCallback host exists it owns the close, and navigateUp is skipped.
            return
        }
        navigateUp()
    }

    /** 记录评论Count变化事件。 */
    private fun notifyCommentCountChanged(count: Int) {
        // Repeated emissions of the same count are dropped, and so are ids that cannot identify an
        // episode.
        if (count == reportedCommentCount) return
        if (dramaId.isBlank() || episodeVideoId <= 0L) return
        reportedCommentCount = count
        val callback = parentFragment as? ParentCallback
        if (callback != null) {
            callback.onCommentsUpdated(dramaId, episodeNo, episodeVideoId, count)
        } else {
            // Without a ParentCallback host, the count goes back through the navigation back
            // stack.
            publishCommentCountResult(count)
        }
        // The event-bus post happens in both branches, keyed by the video id as a string.
        ContentEventBus.postCommentCount(episodeVideoId.toString(), count)
    }

    /** 调度Action。 */
    private fun dispatchAction(action: CommentLoadAction) {
        when (action) {
            // Each resolver action maps to one view-model call. Missing shows a toast whose text
            // depends on whether the target was a reply, and other actions do nothing here.
            CommentLoadAction.LoadComments -> viewModel.loadMoreReplies()
            is CommentLoadAction.LoadReplies -> viewModel.toggleReplies(action.commentId)
            is CommentLoadAction.ExpandReplies -> viewModel.expandReplies(action.commentId)
            is CommentLoadAction.Missing -> ToastHelper.show(
                getString(if (action.isReply) R.string.intl_expand_reply else R.string.comment_expand),
                ToastType.Confirmation
            )
            else -> Unit
        }
    }

    /** 松手后按拖动距离关闭面板或回弹。 */
    private fun settleDrag() {
        // Release dismisses once the panel has been dragged 18% of its height, for example 180 px
        // on a 1000 px container; less than that springs back to 0 over 220 ms.
        val threshold = binding.container.height * 0.18f
        if (binding.container.translationY >= threshold) {
            dismiss()
            return
        }
        binding.container.animate().translationY(0f).setDuration(220L).start()
    }

    /** 滚动锚点Into视图。 */
    private fun scrollAnchorIntoView(anchor: View) {
        // Screen positions are meaningful only while both views are attached, so the method
        // returns otherwise.
        if (view == null || !anchor.isAttachedToWindow || !binding.commentInputBar.isAttachedToWindow) return
        // The anchor's bottom must sit 12 dp above the input bar's top. For example, density 3
        // gives 36 px; anchor top 1500 and height 200 give bottom 1700; bar top 1600 gives allowed
        // 1564, so the list scrolls by 136.
        val topSpacing = (12f * resources.displayMetrics.density).toInt()
        val anchorLocation = IntArray(2)
        val inputLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        binding.commentInputBar.getLocationOnScreen(inputLocation)
        val anchorBottom = anchorLocation[1] + anchor.height
        val allowedBottom = inputLocation[1] - topSpacing
        val delta = anchorBottom - allowedBottom
        if (delta > 0) {
            binding.recyclerView.smoothScrollBy(0, delta)
        }
    }

    /** 设置评论列表与滚动加载。 */
    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Item animations are turned off.
            itemAnimator = null
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Paging triggers only on downward scrolls, and only once the last visible row
                    // is within the last three items. For example, with 20 items it fires at
                    // position 17 or later.
                    if (dy <= 0) return
                    val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                    val itemCount = commentAdapter.itemCount
                    if (itemCount <= 0) return
                    val lastVisible = lm.findLastVisibleItemPosition()
                    if (lastVisible >= itemCount - 3) {
                        viewModel.loadMoreReplies()
                    }
                }
            })
        }
        // Captured here, before observeImeState starts adding keyboard padding, so it is the true
        // base value.
        listBottomPadding = binding.recyclerView.paddingBottom
        showSkeleton()
    }

    /** 绑定关闭相关的点击行为。 */
    private fun setupClickListeners() {
        binding.spacerView.setDebouncedClickListener { dismiss() }
        binding.image.setDebouncedClickListener { dismiss() }
    }

    /** 初始化输入栏与表情面板。 */
    private fun setupInputBar() {
        // The base padding and height are saved before any navigation-bar layout changes them.
        inputBarPaddingBottom = binding.commentInputBar.paddingBottom
        inputBarHeight = binding.commentInputBar.layoutParams.height
        binding.commentInputBar.setAtActionVisible(false)
        binding.commentInputBar.configureInputField()
        emojiController = TuiEmojiInputPanelController(
            fragment = this,
            inputBar = binding.commentInputBar,
            panel = binding.emojiPickerPanel,
            onPanelVisibilityChanged = {
                updateEmojiPanelLayout()
                anchorView?.let { scrollAnchorIntoView(it) }
            }
        ).also { controller ->
            controller.bindToLifecycle(viewLifecycleOwner, onSend = ::submitComment)
            controller.attachHost(binding.inputTouchLayout, binding.commentInputBar)
        }
        binding.commentInputBar.inputView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                submitComment()
                true
            } else {
                false
            }
        }
    }

    /** 提交评论。 */
    private fun submitComment() {
        // Submitting is ignored after dismissal, and before loadComments has given the view model
        // its drama. Blank input after trimming is also ignored.
        if (dismissed || !initialized) return
        val value = binding.commentInputBar.inputView.text?.toString().orEmpty().trim()
        if (value.isBlank()) return
        // A null replyTarget posts a top-level comment.
        viewModel.submitComment(value, replyTarget)
    }

    /** 切换骨架屏与评论列表适配器。 */
    private fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            showSkeleton()
            return
        }
        // commentAdapter is lateinit and exists only after loadComments, so the swap is skipped
        // before then.
        if (!this::commentAdapter.isInitialized) return
        if (binding.recyclerView.adapter !== commentAdapter) {
            binding.recyclerView.adapter = commentAdapter
        }
    }

    /** 控制表情面板显隐。 */
    private fun setEmojiPanelVisible(visible: Boolean) {
        // Only the hide request has an effect; a true value does nothing here.
        if (!visible) {
            emojiController?.hidePanel()
            return
        }
    }

    /** 根据导航栏与表情面板更新输入栏布局。 */
    private fun updateEmojiPanelLayout() {
        // While the emoji panel is visible the input bar gets no navigation-bar inset; the panel
        // receives that inset through applyPanelPadding instead.
        val navBarInset =
            if (binding.emojiPickerPanel.isVisible) {
                0
            } else {
                navigationBarBottom
            }
        applyNavigationBarLayout(
            navigationBarBottom = navBarInset,
            paddingTarget = binding.commentInputBar,
            basePaddingBottom = inputBarPaddingBottom,
            heightTarget = binding.commentInputBar,
            baseHeight = inputBarHeight
        )
        emojiController?.applyPanelPadding(navigationBarBottom)
    }

    /** 显示Skeleton。 */
    private fun showSkeleton() {
        binding.actionsLayout.isVisible = false
        binding.recyclerView.isVisible = true
        // Five placeholder rows are shown, and the empty-state layout is hidden so the two never
        // overlap.
        skeletonAdapter.setItemCount(5)
        if (binding.recyclerView.adapter !== skeletonAdapter) {
            binding.recyclerView.adapter = skeletonAdapter
        }
    }

    /** 更新空态展示。 */
    private fun updateEmptyState(state: ShortDramaCommentUiState) {
        // The empty state appears only after a load has completed with no comments, never while
        // the first load is still in flight.
        val isEmpty = state.hasLoadedComments && state.comments.isEmpty()
        binding.actionsLayout.isVisible = isEmpty
        binding.recyclerView.isVisible = !isEmpty
    }

    /** 显示SoftKeyboard。 */
    private fun showSoftKeyboard() {
        // The emoji panel is hidden before the keyboard is requested, so the two never show
        // together.
        setEmojiPanelVisible(false)
        val imm = requireContext().getSystemService(InputMethodManager::class.java)
        imm?.showSoftInput(binding.commentInputBar.inputView, InputMethodManager.SHOW_IMPLICIT)
    }

    /** 处理评论页面加载评论。 */
    private fun loadComments() {
        // This runs once per view and not after dismissal. onDestroyView clears initialized so a
        // recreated view loads again.
        if (initialized || dismissed || view == null || !isAdded) return
        initialized = true
        // The drama is set before any other call that uses the view model, and the refresh is the
        // last step.
        viewModel.setDrama(dramaId, episodeVideoId, commentCount)
        // The adapter is created before setupRecyclerView and the collectors, because the scroll
        // listener and the state collector both use it.
        commentAdapter =
            SocialDetailCommentAdapter(
                emptyList(),
                showLikeAction = false,
                onReplyClick = { item, _, anchorView -> startReplyTo(item, anchorView) },
                onReplyToggleClick = { item, _ -> viewModel.toggleReplies(item.id) },
                onReplyLoadMoreClick = { item, _ -> viewModel.expandReplies(item.id) },
                onReplyItemClick = { reply, _, anchorView -> startSubReplyTo(reply, anchorView) }
            )
        setupRecyclerView()
        collectViewModelFlows()
        observeSystemBarInsets()
        observeImeState()
        viewModel.refreshComments()
    }

    /** 开始回复到。 */
    private fun startReplyTo(item: SocialDetailCommentItem, anchorView: View) {
        // Both ids are parsed from strings. If either is not numeric the target is null, so the
        // text would post as a top-level comment even though the hint names a user.
        val rootCommentId = item.rootCommentId.toLongOrNull()
        val replyToCommentId = item.id.toLongOrNull()
        replyTarget = if (rootCommentId != null && replyToCommentId != null) {
            SocialDetailReplyTarget(
                parentId = rootCommentId,
                replyToCommentId = replyToCommentId
            )
        } else {
            null
        }
        showReplyInput(getString(R.string.evaluate_big_s, item.nickname), anchorView)
    }

    /** 开始二级回复到。 */
    private fun startSubReplyTo(item: SocialDetailReplyItem, anchorView: View) {
        // Same as startReplyTo, but for a reply row. The root comment id becomes the parent, and
        // the clicked reply is the one being replied to.
        val rootCommentId = item.rootCommentId.toLongOrNull()
        val replyToCommentId = item.id.toLongOrNull()
        replyTarget = if (rootCommentId != null && replyToCommentId != null) {
            SocialDetailReplyTarget(
                parentId = rootCommentId,
                replyToCommentId = replyToCommentId
            )
        } else {
            null
        }
        showReplyInput(getString(R.string.evaluate_big_s, item.nickname), anchorView)
    }

    private fun showReplyInput(hint: String, anchorView: View) {
        // The anchor is stored so that later keyboard and emoji-panel changes keep this comment
        // above the input bar.
        this.anchorView = anchorView
        binding.commentInputBar.inputView.hint = hint
        val inputView = binding.commentInputBar.inputView
        inputView.requestFocus()
        // 先弹出键盘并滚动，再延迟滚动确保评论项位于输入框上方 12dp
        anchorView.post {
            // The posted block checks again that the page is resumed, not dismissed, and that the
            // input still has focus, because the user may have left before it ran.
            if (isResumed && !dismissed && inputView.isShown && inputView.hasFocus()) {
                showSoftKeyboard()
                scrollAnchorIntoView(anchorView)
            }
        }
        // A second measurement runs after 220 ms, once the keyboard and panel layout have settled.
        // scrollAnchorIntoView does nothing if the anchor already fits.
        anchorView.postDelayed({
            scrollAnchorIntoView(anchorView)
        }, 220L)
    }

    private fun publishCommentCountResult(count: Int) {
        // With no previous back-stack entry, the result is dropped.
        val previousEntry = findNavController().previousBackStackEntry ?: return
        // The fields are bundled under one key, so the previous screen reads episode and count
        // from a single entry.
        previousEntry.savedStateHandle[KEY_COMMENT_COUNT_RESULT] = bundleOf(
            RESULT_DRAMA_ID to dramaId,
            RESULT_EPISODE_NO to episodeNo,
            RESULT_EPISODE_VIDEO_ID to episodeVideoId,
            RESULT_COMMENT_COUNT to count
        )
    }

    /** 清理评论页面，避免生命周期重复执行。 */
    fun prepareDismiss() {
        // The panel is detached before the flag is set. This method is public so a host can call
        // it before removing the fragment.
        panelBinding?.detachPanel()
        dismissed = true
    }

    /** 执行销毁清理。 */
    override fun onDestroyView() {
        panelBinding?.detachPanel()
        panelBinding = null
        // The adapter is cleared only when loadComments had set one. The flags and cached list are
        // then reset so a recreated view starts fresh.
        if (initialized) binding.recyclerView.adapter = null
        initialized = false
        comments = emptyList()
        // resetInput is called after the keyboard is already hidden, so it skips hiding it again.
        hideIme(binding.commentInputBar.inputView)
        resetInput(hideKeyboard = false)
        // The emoji controller is detached and dropped; setupInputBar builds a new one for the
        // next view.
        emojiController?.detach()
        emojiController = null
        super.onDestroyView()
    }

    override fun isDarkStatusIcons(): Boolean = statusBarEnabled

    override fun shouldAutoShowTeenMode(): Boolean = navigationBarEnabled
}
