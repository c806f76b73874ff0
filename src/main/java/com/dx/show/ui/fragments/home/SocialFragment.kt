/*
 * Shows a paged social feed in a RecyclerView inside a pull-to-refresh/load-more layout, driven by
 * a SocialViewModel shared with the parent fragment. initViews builds the adapters, listeners and
 * flow collectors, and initData calls refresh, which opens the rendering gate and asks for the
 * first page once. Every UiState emission goes through renderState, which picks either the
 * skeleton placeholder adapter or the real post adapter, and sets the refresh indicator, load-more
 * availability and the empty/error view. The flags initialized, dataRequested and skeletonShown
 * set the order: nothing renders before refresh runs, and the post adapter replaces the skeleton
 * only after submitted items have been applied.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.app.adapter.SocialPostAdapter
import com.dx.show.app.adapter.SocialPostSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.data.repository.UploadEventHub
import app.homefeed.Refreshable
import app.model.SocialImageItem
import com.dx.show.app.model.SocialPostItem
import app.resources.ColorIds
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import com.dx.show.app.viewmodel.SocialViewModel
import com.dx.show.databinding.FragmentSocialBinding
import com.dx.show.ui.fragments.ConversationMediaPreviewFragment
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.UserProfileFragment
import com.dx.show.ui.fragments.attachNavigationScroll
import kotlinx.coroutines.launch
import kotlin.math.ceil
import kotlin.math.roundToInt

class SocialFragment : BaseFragment<SocialViewModel, FragmentSocialBinding>(), Refreshable {

    /**
     * Draws a solid divider band above every item except the first. getItemOffsets reserves the
     * gap and onDraw fills that same gap, so both must use the same height.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        private var dividerPaint: Paint? = null

        private fun dpToPx(density: Float): Int {
            // Example: at density 2.75, 3 dp gives 8.25, which rounds to 8 px. The floor of 1 px
            // keeps the divider visible at very low densities.
            return (DIVIDER_HEIGHT_DP * density).roundToInt().coerceAtLeast(1)
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The Rect is reused between calls, so it is cleared first; the first item and views
            // with no adapter position keep a zero offset.
            outRect.setEmpty()
            val decorationHeightPx = dpToPx(view.resources.displayMetrics.density)
            val adapterPosition = parent.getChildAdapterPosition(view)
            if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition > 0) {
                outRect.top = decorationHeightPx
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The Paint is created on the first draw, because the colour lookup needs the parent's
            // context, and is then cached for later frames.
            val paint = dividerPaint ?: run {
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = ContextCompat.getColor(
                        parent.context,
                        ColorIds.socialDivider
                    )
                    style = Paint.Style.FILL
                }.also { dividerPaint = it }
            }

            val decorationHeightPx = dpToPx(parent.resources.displayMetrics.density)
            parent.children.forEach { child ->
                val adapterPosition = parent.getChildAdapterPosition(child)
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition > 0) {
                    // child.top excludes the decoration offset, so the band from top to child.top
                    // exactly covers the space reserved by getItemOffsets.
                    val top = child.top - decorationHeightPx
                    canvas.drawRect(
                        child.left.toFloat(),
                        top.toFloat(),
                        child.right.toFloat(),
                        (top + decorationHeightPx).toFloat(),
                        paint
                    )
                }
            }
        }

        companion object {
            private const val DIVIDER_HEIGHT_DP = 3
        }
    }

    companion object {

        /**
         * The main-tab flag enables lazy loading, the status bar spacer and the status bar style
         * applied in onResume.
         */
        fun newMainTabInstance(): SocialFragment {
            return SocialFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("arg_main_tab", true)
                }
            }
        }
    }

    private val skeletonAdapter = SocialPostSkeletonAdapter()
    private lateinit var socialPostAdapter: SocialPostAdapter
    /**
     * Guards loadFirstPage so it runs once per fragment instance; unlike initialized, it is not
     * reset when the view is recreated.
     */
    private var dataRequested = false
    private var skeletonShown = false
    private var initialized = false
    private var teenModeAutoShow = false

    /**
     * A missing arguments bundle or an absent key both read as false.
     */
    private val isMainTabArg: Boolean
        get() = arguments?.getBoolean("arg_main_tab") == true

    override fun isLazyLoadEnabled(): Boolean {
        return isMainTabArg
    }

    override fun shouldAutoShowTeenMode(): Boolean {
        return teenModeAutoShow
    }

    override fun createViewModel(): SocialViewModel {
        // Scoped to the parent fragment, so the state outlives this fragment's view and is shared
        // with that parent; requireParentFragment throws if this fragment is not nested.
        return ViewModelProvider(requireParentFragment()).get(SocialViewModel::class.java)
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // Reset for each new view so that refresh renders into this view. Because dataRequested
        // stays set, a recreated view shows the existing state without reloading the first page.
        initialized = false
        Glide.with(this)
            .load(DrawableIds.socialHeaderBackground)
            .centerCrop()
            .dontAnimate()
            .into(binding.secondaryImage)

        // The scroll offset moves primaryImage and badgeView up together with the list.
        attachNavigationScroll(
            binding.recyclerView,
            refreshLayout = binding.refreshLayout,
            scrollListener = { scrollOffset ->
                binding.primaryImage.translationY = -scrollOffset.toFloat()
                binding.badgeView.translationY = -scrollOffset.toFloat()
            })

        applyStatusBarInsets()
        socialPostAdapter = SocialPostAdapter(
            mode = SocialPostAdapter.Mode.FEED,
            onPostClick = {
                if (UploadEventHub.isLocalPublishId(it.id)) {
                    ToastHelper.showToast(
                        getString(StringIds.postStillPublishing),
                        ToastType.Confirmation
                    )
                    return@SocialPostAdapter
                }
                navigateMainWithDefaultAnim(
                    ResourceIds.socialDetail,
                    SocialDetailFragment.createArgs(it.id)
                )
            },
            onCreatorClick = {
                navigateMainWithDefaultAnim(
                    ResourceIds.userProfile,
                    UserProfileFragment.createArgs(it.nickname, it.creatorId, it.avatarUrl)
                )
            },
            onZoom = { index, images ->
                openMediaPreview(index, images)
            },
            onToggleLike = {
                viewModel.toggleLike(it)
            },
            onOpenComments = {
                viewModel.openComments(it)
            }
        )

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            itemAnimator = null
            adapter = socialPostAdapter
            // Keeps the divider from being added twice to the same list.
            if (itemDecorationCount == 0) {
                addItemDecoration(SpacingItemDecoration())
            }

            // If the list already has a valid layout, the skeleton is sized now. Otherwise a
            // one-shot listener waits for the first layout pass and removes itself.
            if (isLaidOut && !isLayoutRequested) {
                refreshSkeletonCount()
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        refreshSkeletonCount()
                    }
                })
            }
            // Recompute the skeleton row count whenever the list size changes
            addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val nextWidth = right - left
                val nextHeight = bottom - top
                val oldWidth = oldRight - oldLeft
                val oldHeight = oldBottom - oldTop
                // Only real size changes resize the skeleton. Relayouts with unchanged bounds
                // return early.
                if (nextWidth == oldWidth && nextHeight == oldHeight) return@addOnLayoutChangeListener
                refreshSkeletonCount()
            }
        }

        // Starts at 0 until a state supplies lastRefreshTime.
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reload()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            val state = viewModel.uiState.value
            // Reads the current state at once; on the last page the footer is closed right away
            // and the ViewModel is not called.
            if (!state.hasMore) {
                binding.refreshLayout.finishLoadMore(false)
            } else {
                viewModel.loadMore()
            }
        }

        binding.primaryImage.setOnClickListener {
            MessageRepository.markAllRead()
            navigateMain(ResourceIds.messageCenter)
        }
        binding.emptyStateView.setOnClickListener {
            // renderState enables layoutState only when there is an error message to retry on.
            // Ignoring taps during a refresh keeps a second reload from starting.
            if (binding.emptyStateView.isEnabled && !binding.refreshLayout.isRefreshing()) {
                viewModel.reload()
            }
        }
        // The skeleton appears right away. renderState cannot undo it yet, because initialized is
        // still false.
        showSkeleton()
        launchFlowCollectors()
    }

    private fun applyStatusBarInsets() {
        applyContentTopMargin(binding.refreshLayout)
        // The spacer exists only on the main tab, and its height then follows the status bar
        // inset.
        binding.mainTabStatusBarSpacer.visibility = if (isMainTabArg) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (!isMainTabArg) {
            return
        }
        observeMainTabInsets { insets ->
            binding.mainTabStatusBarSpacer.updateLayoutParams<ViewGroup.LayoutParams> {
                height = insets.statusBarHeight
            }
        }
    }

    override fun initData() {

        refresh()
    }

    override fun onDestroyView() {
        // Cleared so that the next view installs the skeleton adapter afresh in showSkeleton.
        skeletonShown = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        if (isMainTabArg) {
            applyStatusBarStyle(showDivider = true)
        }
    }

    override fun refresh() {
        // Later calls are ignored until initViews resets the flag for a new view.
        if (initialized) {
            return
        }
        initialized = true
        // States collected while initialized was false were dropped, so the current value is
        // rendered now.
        renderState(viewModel.uiState.value)
        loadOnce()
    }

    private fun loadOnce() {
        if (dataRequested) return
        dataRequested = true
        viewModel.loadFirstPage()
    }


    private fun computeSkeletonCount(): Int {
        val height = binding.recyclerView.height
        // Before layout the height is 0, so a fixed 3 rows are used.
        if (height <= 0) return 3
        val averageItemHeight = resources
            .getDimensionPixelSize(DimenIds.socialPostItemHeight)
            .coerceAtLeast(1)
        // Example: height 1800 and item height 500 give ceil(3.6) = 4, which stays 4 after the
        // floor of 3, plus 1 makes 5. Height 600 gives 2, raised to 3, plus 1 makes 4.
        return ceil(height.toFloat() / averageItemHeight.toFloat())
            .toInt()
            .coerceAtLeast(3) + 1
    }

    private fun showSkeleton() {
        // The adapter is reassigned only when the skeleton is not already attached, which avoids a
        // needless reset.
        if (!skeletonShown || binding.recyclerView.adapter !== skeletonAdapter) {
            binding.recyclerView.adapter = skeletonAdapter
        }
        skeletonShown = true
        binding.refreshLayout.visibility = View.VISIBLE
        refreshSkeletonCount()
        binding.refreshLayout.startRefresh()
    }

    private fun refreshSkeletonCount() {
        if (!skeletonShown) return
        skeletonAdapter.submitCount(computeSkeletonCount())
    }

    /**
     * Returns true when the skeleton was just hidden, telling the caller to swap in the post
     * adapter once the data lands. With no skeleton showing it attaches the post adapter at once
     * and returns false.
     */
    private fun resetSkeletonAdapter(): Boolean {
        if (!skeletonShown) {
            if (binding.recyclerView.adapter !== socialPostAdapter) {
                binding.recyclerView.adapter = socialPostAdapter
            }
            return false
        }
        skeletonShown = false
        // Clears the placeholder rows while the skeleton adapter stays attached until submitItems
        // swaps it.
        skeletonAdapter.submitCount(0)
        return true
    }

    private fun submitItems(items: List<SocialPostItem>, switchAdapter: Boolean) {
        // The swap happens in the completion callback, so the list goes from skeleton to posts
        // without an empty frame. The view check covers a callback that arrives after the view is
        // destroyed.
        socialPostAdapter.submitData(items) {
            if (view == null) {
                return@submitData
            }
            if (!switchAdapter) {
                return@submitData
            }
            if (binding.recyclerView.adapter !== socialPostAdapter) {
                binding.recyclerView.adapter = socialPostAdapter
            }
        }
    }

    private fun launchFlowCollectors() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each collector runs only between STARTED and STOPPED and is cancelled with the view
            // lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    renderState(state)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is SocialViewModel.SocialEvent.ErrorEvent -> {
                            ToastHelper.showToast(event.message, event.duration)
                        }

                        is SocialViewModel.SocialEvent.CommentEvent -> Unit
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The badge is visible while messages are loading.
                MessageRepository.loadingState().collect { loading ->
                    if (loading) binding.badgeView.show()
                    else binding.badgeView.hide()
                }
            }
        }
    }

    private fun renderState(state: SocialViewModel.UiState) {
        if (!initialized) {
            return
        }
        // Three cases: no items and no error shows the skeleton; no items with an error shows the
        // empty view; any items show the list.
        val shouldShowSkeleton = !state.hasError && state.items.isEmpty()
        val isEmpty = state.items.isEmpty()
        val showEmpty = state.hasError && state.items.isEmpty() && !shouldShowSkeleton
        // Only a non-blank error message turns on the retry text and makes the empty view
        // tappable.
        val hasEmptyMessage = showEmpty &&
                state.errorMessage?.isNotBlank() == true
        // True only when this state ends skeleton mode, so the post adapter is attached after its
        // items are applied.
        val shouldSwitchAdapter = if (shouldShowSkeleton) {
            showSkeleton()
            false
        } else {
            resetSkeletonAdapter()
        }
        if (!shouldShowSkeleton) {
            submitItems(state.items, shouldSwitchAdapter)
        }
        updateRefreshState(
            isRefreshing = state.isRefreshing,
            isLoadingMore = state.isLoadingMore,
            hasMore = state.hasMore,
            lastRefreshTime = state.lastRefreshTime,
            isSkeletonMode = shouldShowSkeleton
        )
        binding.refreshLayout.visibility = View.VISIBLE
        // In the error-empty case the list is hidden so that layoutState shows alone.
        binding.recyclerView.visibility = if (!shouldShowSkeleton && isEmpty) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Load more is off for an empty list or on the last page.
        binding.refreshLayout.setLoadMoreEnabled(!isEmpty && state.hasMore)
        binding.emptyStateView.visibility = if (showEmpty) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.emptyStateView.isEnabled = hasEmptyMessage
        binding.emptyStateView.isClickable = hasEmptyMessage
        binding.emptyStateView.isFocusable = hasEmptyMessage

        val emptyText = getString(
            if (hasEmptyMessage) StringIds.emptyStateRetry
            else StringIds.emptyStateDefault
        )
        binding.emptyStateView.setText(emptyText)
    }

    private fun updateRefreshState(
        isRefreshing: Boolean,
        isLoadingMore: Boolean,
        hasMore: Boolean,
        lastRefreshTime: Long,
        isSkeletonMode: Boolean,
    ) {
        // In skeleton mode the indicator started by showSkeleton is left running until items or an
        // error arrive.
        if (isRefreshing && !isSkeletonMode) {
            binding.refreshLayout.startRefresh()
        } else if (!isSkeletonMode) {
            binding.refreshLayout.stopRefresh()
        }
        // The footer is finished only when no page load is in flight, and it is passed the current
        // hasMore.
        if (!isLoadingMore) {
            binding.refreshLayout.finishLoadMore(hasMore)
        }
        binding.refreshLayout.setLastRefreshTime(lastRefreshTime)
    }

    private fun openMediaPreview(index: Int, images: List<SocialImageItem>) {
        navigateMainWithDefaultAnim(
            ResourceIds.mediaPreview,
            ConversationMediaPreviewFragment.createArgs(images, index)
        )
    }
}
