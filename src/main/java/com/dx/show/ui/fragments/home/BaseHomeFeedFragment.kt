/*
 * Shows a home feed as a grid whose column count follows the available size, with a footer row,
 * pull-to-refresh and load-more, a skeleton and an empty or error message. Subclasses supply data
 * through the open hooks and push each ShortVideoFeedUiState into applyState, which either shows
 * the skeleton or submits items and updates the views once the adapter commits. setupFeed must run
 * before feedAdapter is used; it is reached lazily from clear and from the refresh, load-more and
 * retry listeners. A generation counter, refreshCount, is shared by showSkeleton, submitItems and
 * onDestroyView so that stale commit callbacks are ignored. The same grid also answers
 * requestTarget with a visible item view for a shared transition.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.app.adapter.HomeFeedAdapter
import com.dx.show.app.adapter.HomeFeedFooterAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.viewmodel.ShortVideoFeedUiState
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentHomeFeedListBinding
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.ui.fragments.attachNavigationScroll
import com.dx.show.ui.widgets.HomeFeedSkeletonView
import app.homefeed.HomeFeedItemTransitionTarget
import app.homefeed.HomeFeedTransitionCallback
import app.homefeed.Refreshable
import app.model.HomeFeedItem
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import app.logging.dpToPx
import kotlin.math.ceil

/**
 * Subclasses decide what loading, refreshing and item clicks do. The base owns the grid, the
 * footer and how the views switch between skeleton, list and message.
 */
abstract class BaseHomeFeedFragment<VM : BaseViewModel> :
    BaseFragment<VM, FragmentHomeFeedListBinding>(), Refreshable, HomeFeedTransitionCallback {

    private lateinit var feedAdapter: HomeFeedAdapter

    private lateinit var feedFooterAdapter: HomeFeedFooterAdapter

    private lateinit var feedContentAdapter: ConcatAdapter

    private lateinit var feedLayoutManager: GridLayoutManager

    /**
     * Guards setupFeed so the adapters and listeners are built once per view. initViews and
     * onDestroyView clear it so a recreated view gets fresh ones.
     */
    private var feedSetUp = false

    /**
     * Never reset, so the placeholder items are shown at most once per fragment instance, even
     * when the view is recreated.
     */
    private var defaultItemsShown = false

    /**
     * Holds the refresh time that last caused a scroll to the top, so applying the same state
     * again does not jump the list back up.
     */
    private var committedRefreshTime = 0L

    /**
     * Generation counter for item commits. It is bumped by showSkeleton, by each submitItems and
     * by onDestroyView. A commit callback whose captured value differs from it does nothing.
     */
    private var refreshCount = 0

    /**
     * Called once, when the first loaded state has been committed.
     */
    private var endListener: (() -> Unit)? = null

    private var firstLoaded = false

    protected var lazyLoadAllowed = false

    protected var teenModeAutoShow = false

    /**
     * Cover URLs already handed to Glide for preloading. This keeps duplicates out and is emptied
     * with the view.
     */
    private val preloadedCoverUrls = mutableSetOf<String>()

    /**
     * Applied in setupFeed. initViews also checks it so a loaded but empty state skips the
     * skeleton.
     */
    protected open fun getInitialState(): ShortVideoFeedUiState? {
        return null
    }

    protected open fun onFeedAdapterReady(adapter: HomeFeedAdapter) = Unit

    protected open fun isItemClickHandled(item: HomeFeedItem): Boolean = false

    protected open fun getPlaceholderItems(): List<HomeFeedItem> {
        return emptyList()
    }

    protected open fun buildDetailArgs(item: HomeFeedItem): Bundle {
        return FeedDetailFragment.createNoteArgs(item.id)
    }

    /**
     * When the placeholder list is empty, nothing is applied and the skeleton set up in initViews
     * stays visible.
     */
    protected open fun showDefaultItems(adapter: HomeFeedAdapter) {
        val placeholderItems = getPlaceholderItems()
        if (placeholderItems.isNotEmpty()) {
            applyState(
                adapter = adapter,
                state = ShortVideoFeedUiState(
                    items = placeholderItems,
                    hasLoaded = true
                )
            )
            return
        }
    }

    protected open fun onItemAction(item: HomeFeedItem) = Unit

    /**
     * The default only closes the load-more indicator, because there is nothing to load.
     */
    protected open fun onLoadMore(adapter: HomeFeedAdapter) {
        requireBinding().refreshLoadLayout.finishLoadMore(false)
    }

    /**
     * The default only ends the refresh indicator.
     */
    protected open fun onRefresh(adapter: HomeFeedAdapter) {
        requireBinding().refreshLoadLayout.finishRefresh()
    }

    private fun setupFeed() {
        if (feedSetUp) {
            return
        }
        feedSetUp = true
        // Starts with MIN_SPAN_COUNT (2) until the RecyclerView has a real size and
        // updateSpanCount can pick the count.
        feedLayoutManager = GridLayoutManager(requireContext(), FeedLayoutHelper.MIN_SPAN_COUNT)
        feedAdapter = HomeFeedAdapter(
            onItemClick = { item ->
                if (UploadEventHub.isLocalPublishId(item.id)) {
                    ToastHelper.showToast(getString(StringIds.localPublishPending), ToastType.Confirmation)
                    return@HomeFeedAdapter
                }
                if (isItemClickHandled(item)) return@HomeFeedAdapter
                navigateMainWithBottomAnim(
                    destinationId = ResourceIds.feedDetailDestination,
                    args = buildDetailArgs(item)
                )
            },
            onLikeClick = this::onItemAction
        )
        feedFooterAdapter = HomeFeedFooterAdapter()
        feedContentAdapter = ConcatAdapter(feedAdapter, feedFooterAdapter)
        // Rows at or past feedAdapter.itemCount belong to the footer and take the whole row. For
        // example, with 10 items and 3 spans, position 10 spans 3. This only applies while the
        // concat adapter is attached.
        feedLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (requireBinding().rvFeed.adapter == feedContentAdapter &&
                    position >= feedAdapter.itemCount
                ) {
                    feedLayoutManager.spanCount
                } else {
                    1
                }
            }
        }
        requireBinding().rvFeed.apply {
            clipToPadding = false
            setPadding(
                FeedLayoutHelper.HORIZONTAL_PADDING,
                FeedLayoutHelper.TOP_PADDING,
                FeedLayoutHelper.HORIZONTAL_PADDING,
                FeedLayoutHelper.BOTTOM_PADDING
            )
            layoutManager = feedLayoutManager
            itemAnimator = null
            // Keeps a single spacing decoration if setup runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingDecoration())
            }
            // If the size is already settled, spans are computed now. Otherwise a one-shot
            // listener waits for the first layout and then removes itself.
            if (isLaidOut && !isLayoutRequested) {
                updateSpanCount()
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View?,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view?.removeOnLayoutChangeListener(this)
                        updateSpanCount()
                    }
                })
            }
            // Stays attached and recomputes only when width or height change; a change of position
            // alone does nothing.
            addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return@addOnLayoutChangeListener
                updateSpanCount()
            }
        }
        // The initial state is applied before onFeedAdapterReady, so the subclass hook sees an
        // adapter that already holds it.
        getInitialState()?.let { applyState(feedAdapter, it) }
        onFeedAdapterReady(feedAdapter)
        // The navigation scroll behaviour is wired only for these three subclasses.
        if (this is VideoFragment || this is RecommendFragment || this is HomeLiveListFragment) {
            attachNavigationScroll(
                scrollView = requireBinding().rvFeed,
                refreshLayout = requireBinding().refreshLoadLayout
            )
        }
    }

    /**
     * Fires endListener once per view, on the first state with hasLoaded. A listener set later is
     * invoked straight away by setEndListener.
     */
    fun dispatchFirstLoaded(state: ShortVideoFeedUiState) {
        if (!firstLoaded && state.hasLoaded) {
            firstLoaded = true
            endListener?.invoke()
        }
    }

    protected fun applyState(
        adapter: HomeFeedAdapter,
        state: ShortVideoFeedUiState
    ) {
        // Only a state that is not loaded and has no items shows the skeleton. A loaded empty
        // state is still submitted, so its commit shows the empty or error text.
        val isInitialLoading = !state.hasLoaded && state.items.isEmpty()
        val isEmpty = state.items.isEmpty()
        if (isInitialLoading) {
            showSkeleton()
        } else {
            submitItems(
                adapter = adapter,
                items = state.items,
                lastRefreshTime = state.lastRefreshTime,
                attachAdapterAfterSubmit = requireBinding().rvFeed.adapter != feedContentAdapter,
                showNoMore = !state.hasMore,
                onCommitted = {
                    updateEmptyState(state)
                    dispatchFirstLoaded(state)
                })
        }
        updateRefreshLoadState(
            isRefreshing = state.isRefreshing,
            isLoadingMore = state.isLoadingMore,
            hasMore = state.hasMore,
            lastRefreshTime = state.lastRefreshTime,
            suppressRefreshIndicator = isInitialLoading
        )
        requireBinding().refreshLoadLayout.apply {
            isVisible = true
            // Load-more stays off while the list is empty or the source reports nothing more.
            setLoadMoreEnabled(!isEmpty && state.hasMore)
        }
    }

    private fun updateEmptyState(state: ShortVideoFeedUiState) {
        val isEmpty = state.items.isEmpty()
        // An error counts only when the list is empty and the message is not blank. layoutState is
        // enabled only then, so its click handler retries only on error.
        val hasError = isEmpty && !state.errorMessage.isNullOrBlank()
        requireBinding().feedSkeleton.isGone = true
        requireBinding().rvFeed.isVisible = !isEmpty
        requireBinding().layoutState.isGone = !isEmpty
        requireBinding().layoutState.isEnabled = hasError
        requireBinding().layoutState.text = getString(
            if (hasError) StringIds.feedLoadFailed else StringIds.feedEmpty
        )
    }

    private fun showSkeleton() {
        // Bumping the generation makes any pending commit skip, so it cannot hide the skeleton
        // just shown.
        refreshCount++
        if (feedSetUp) feedFooterAdapter.setFooterVisible(false)
        requireBinding().refreshLoadLayout.isVisible = true
        requireBinding().feedSkeleton.isVisible = true
        requireBinding().rvFeed.isGone = true
        requireBinding().layoutState.isGone = true
    }

    private fun submitItems(
        adapter: HomeFeedAdapter,
        items: List<HomeFeedItem>,
        lastRefreshTime: Long,
        attachAdapterAfterSubmit: Boolean,
        showNoMore: Boolean,
        onCommitted: (() -> Unit)?
    ) {
        // Example: submit A takes 5, then submit B takes 6 before A commits. A's callback sees 5 ≠
        // 6 and returns, so only B updates the views.
        val generation = ++refreshCount
        // A new nonzero refresh time scrolls once. For example, 1000 against a committed 0
        // scrolls, while 1000 applied again does not. A time of 0 never scrolls.
        val shouldScrollOnRefresh = lastRefreshTime > 0L && lastRefreshTime != committedRefreshTime
        val binding = requireBinding()
        preloadCovers(items)
        adapter.submitItems(items) {
            // Skip commits that a newer submit has superseded or whose view is gone.
            if (generation != refreshCount ||
                bindingForCallback("home_feed_commit", binding) == null
            ) {
                return@submitItems
            }
            // The "no more" footer appears only when nothing more is available and the list has
            // items.
            feedFooterAdapter.setFooterVisible(showNoMore && items.isNotEmpty())
            if (attachAdapterAfterSubmit && binding.rvFeed.adapter != feedContentAdapter) {
                binding.rvFeed.adapter = feedContentAdapter
            }
            if (shouldScrollOnRefresh) {
                committedRefreshTime = lastRefreshTime
                binding.rvFeed.stopScroll()
                (binding.rvFeed.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
            }
            onCommitted?.invoke()
        }
    }

    /**
     * Skips the work before setup or while either content dimension is zero. Decorations are
     * invalidated only when the count changes, since their offsets depend on it.
     */
    private fun updateSpanCount() {
        if (!::feedLayoutManager.isInitialized) return
        val recyclerView = requireBinding().rvFeed
        val contentWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        val contentHeight = recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom
        if (contentWidth <= 0 || contentHeight <= 0) return
        val spanCount = FeedLayoutHelper.calculateResponsiveSpanCount(contentWidth, contentHeight)
        if (feedLayoutManager.spanCount != spanCount) {
            feedLayoutManager.spanCount = spanCount
            recyclerView.invalidateItemDecorations()
            recyclerView.requestLayout()
        }
    }

    /**
     * Only the first 10 non-blank covers of the list are considered. Of those, add returns false
     * for URLs already seen, so each URL is preloaded once per view.
     */
    private fun preloadCovers(items: List<HomeFeedItem>) {
        items.asSequence()
            .map(HomeFeedItem::coverUrl)
            .filter(String::isNotBlank)
            .take(10)
            .filter(preloadedCoverUrls::add)
            .forEach { Glide.with(this).load(it).preload() }
    }

    protected fun updateRefreshLoadState(
        isRefreshing: Boolean,
        isLoadingMore: Boolean,
        hasMore: Boolean,
        lastRefreshTime: Long,
        suppressRefreshIndicator: Boolean = false
    ) {
        requireBinding().refreshLoadLayout.apply {
            // Starts the refresh indicator while refreshing and finishes it otherwise, but leaves
            // it untouched when suppressed.
            if (isRefreshing && !suppressRefreshIndicator) startRefresh() else if (!suppressRefreshIndicator) finishRefresh()
            // Load-more is closed only when no load is in progress, passing whether more items
            // remain.
            if (!isLoadingMore) finishLoadMore(hasMore)
            setLastRefreshTime(lastRefreshTime)
        }
    }

    /**
     * Returns null when no part of the view is visible on screen or the visible area has zero
     * width or height.
     */
    private fun View.computeVisibleRect(): Rect? {
        val rect = Rect()
        return rect.takeIf { getGlobalVisibleRect(it) && it.width() > 0 && it.height() > 0 }
    }

    /**
     * Finds the item, scrolls it to the top padding, waits for a pre-draw, then waits for its
     * cover. Finally it measures the visible rect on a later post. Each failure branch reports
     * null.
     */
    override fun requestTarget(
        itemId: String,
        onReady: (HomeFeedItemTransitionTarget?) -> Unit
    ) {
        if (!feedSetUp || view == null) {
            onReady(null)
            return
        }
        val position = feedAdapter.indexOfItem(itemId)
        if (position !in 0 until feedAdapter.itemCount) {
            onReady(null)
            return
        }

        // Stops any fling first so it cannot move the item away after the jump.
        requireBinding().rvFeed.stopScroll()
        feedLayoutManager.scrollToPositionWithOffset(
            position,
            FeedLayoutHelper.TOP_PADDING
        )

        // By the pre-draw the scroll has been laid out, so the holder for the position should be
        // bound.
        OneShotPreDrawListener.add(requireBinding().rvFeed) {
            val viewHolder = requireBinding().rvFeed.findViewHolderForAdapterPosition(position) as? HomeFeedAdapter.HomeFeedViewHolder
            if (viewHolder == null) {
                onReady(null)
                return@add
            }

            viewHolder.whenCoverReady(itemId) { loaded ->
                if (!loaded || view == null) {
                    onReady(null)
                    return@whenCoverReady
                }
                // Measuring is deferred, and the holder is looked up again because the earlier one
                // may have been rebound meanwhile.
                requireBinding().rvFeed.post {
                    val targetHolder = requireBinding().rvFeed.findViewHolderForAdapterPosition(position) as? HomeFeedAdapter.HomeFeedViewHolder
                    val targetView = targetHolder?.itemView
                    val visibleRect = targetView?.computeVisibleRect()
                    onReady(
                        if (targetView != null && visibleRect != null) {
                            HomeFeedItemTransitionTarget(
                                windowRect = visibleRect,
                                itemView = targetView
                            )
                        } else {
                            null
                        }
                    )
                }
            }
        }
        // Requests a redraw so a draw pass, and with it the pre-draw listener, follows the scroll.
        requireBinding().rvFeed.invalidate()
    }

    /**
     * Runs for each new view. It resets the per-view flags and chooses between the skeleton and a
     * ready empty state before any data arrives.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        firstLoaded = false
        feedSetUp = false
        Glide.with(this).load(DrawableIds.homeFeedBackground)
            .centerCrop()
            .dontAnimate()
            .into(requireBinding().imageView)
        applyContentTopMargin(requireBinding().refreshLoadLayout)
        FeedLayoutHelper.styleSkeleton(requireBinding().feedSkeleton)
        requireBinding().refreshLoadLayout.apply {
            setLastRefreshTime(0L)
            setLoadMoreEnabled(false)
            setOnRefreshListener {
                setupFeed()
                onRefresh(feedAdapter)
            }
            setOnLoadMoreListener {
                setupFeed()
                onLoadMore(feedAdapter)
            }
        }
        requireBinding().layoutState.setOnClickListener {
            if (!requireBinding().layoutState.isEnabled || requireBinding().refreshLoadLayout.isRefreshing()) return@setOnClickListener
            setupFeed()
            onRefresh(feedAdapter)
        }
        // A loaded but empty initial state shows its message at once. Any other initial state
        // waits for setupFeed, which applies it.
        getInitialState()?.takeIf { it.hasLoaded && it.items.isEmpty() }?.let {
            updateEmptyState(it)
            updateRefreshLoadState(
                isRefreshing = it.isRefreshing,
                isLoadingMore = it.isLoadingMore,
                hasMore = it.hasMore,
                lastRefreshTime = it.lastRefreshTime
            )
            dispatchFirstLoaded(it)
            return
        }
        showSkeleton()
    }

    /**
     * Builds the feed and shows placeholder items through clear.
     */
    override fun initData() {
        clear()
    }

    override fun isLazyLoadEnabled(): Boolean = lazyLoadAllowed

    override fun shouldAutoShowTeenMode(): Boolean = teenModeAutoShow

    /**
     * A listener set after the first load has committed is invoked immediately.
     */
    override fun setEndListener(listener: (() -> Unit)?) {
        endListener = listener
        if (firstLoaded && listener != null) listener()
    }

    /**
     * Does nothing without a view. Placeholders are shown only the first time per fragment
     * instance.
     */
    override fun clear() {
        if (view == null) return
        setupFeed()
        if (!defaultItemsShown) {
            defaultItemsShown = true
            showDefaultItems(feedAdapter)
        }
    }

    override fun refresh() {
        clear()
    }

    /**
     * Bumping the generation stops commits started for the old view from touching it. The flags
     * are reset so the next view rebuilds everything.
     */
    override fun onDestroyView() {
        refreshCount++
        firstLoaded = false
        feedSetUp = false
        preloadedCoverUrls.clear()
        super.onDestroyView()
    }

    /**
     * Splits the horizontal spacing so every cell gives up the same width. With 3 spans and
     * spacing 15, the left and right offsets are 0/10, 5/5 and 10/0. Each cell therefore loses 10,
     * and each gap between cells is 15.
     */
    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            outRect.set(0, 0, 0, 0)
            val holder = parent.getChildViewHolder(view)
            // The footer row gets no offsets.
            if (holder.bindingAdapter is HomeFeedFooterAdapter) return
            // Falls back to the layout position when the adapter position is unknown, and adds no
            // offset when both are missing.
            val position = parent.getChildAdapterPosition(view).takeIf { it != RecyclerView.NO_POSITION }
                ?: parent.getChildLayoutPosition(view).takeIf { it != RecyclerView.NO_POSITION }
                ?: return
            val layoutManager = parent.layoutManager as? GridLayoutManager
            val spanCount = layoutManager?.spanCount ?: FeedLayoutHelper.MIN_SPAN_COUNT
            val column = position % spanCount
            outRect.left = FeedLayoutHelper.GRID_SPACING_HORIZONTAL * column / spanCount
            outRect.right = FeedLayoutHelper.GRID_SPACING_HORIZONTAL -
                    (FeedLayoutHelper.GRID_SPACING_HORIZONTAL * (column + 1)) / spanCount
            // Adds top spacing to every row except the first.
            outRect.top = if (position >= spanCount) FeedLayoutHelper.GRID_SPACING_VERTICAL else 0
        }
    }

    /**
     * Sizes are in dp and converted to pixels once. The same values drive both the real grid and
     * the skeleton.
     */
    companion object FeedLayoutHelper {

        private const val TARGET_ASPECT_WIDTH = 131f
        private const val TARGET_ASPECT_HEIGHT = 86f
        private const val MIN_SPAN_COUNT = 2
        private const val MAX_SPAN_COUNT = 8
        private val HORIZONTAL_PADDING = dpToPx(13)
        private val TOP_PADDING = dpToPx(12)
        private val BOTTOM_PADDING = dpToPx(10)
        private val MAX_CONTENT_WIDTH = dpToPx(600)
        private val BOTTOM_INSET = dpToPx(48)
        private val MIN_TARGET_HEIGHT = dpToPx(132)
        private val MAX_TARGET_HEIGHT = dpToPx(190)
        private val GRID_SPACING_HORIZONTAL = dpToPx(5)
        private val GRID_SPACING_VERTICAL = dpToPx(5)

        /**
         * Gives the skeleton the grid's padding, spacing and span rule so the placeholders line up
         * with the real cards.
         */
        fun styleSkeleton(skeletonView: HomeFeedSkeletonView) {
            skeletonView.setPadding(HORIZONTAL_PADDING, TOP_PADDING, HORIZONTAL_PADDING, BOTTOM_PADDING)
            skeletonView.configure(
                horizontalSpacing = GRID_SPACING_HORIZONTAL,
                verticalSpacing = GRID_SPACING_VERTICAL,
                spanCountForSize = { width, height ->
                    calculateResponsiveSpanCount(width, height)
                }
            )
        }

        /**
         * Portrait or square uses 2 columns, or 3 from 600dp wide. In landscape, take dp as px for
         * this example: height 400 and width 900 give availableHeight 352 and targetHeight
         * 352×86/131 ≈ 231, clamped to 190. Then ceil(900/190) = 5 columns, kept within 3..8.
         */
        private fun calculateResponsiveSpanCount(contentWidth: Int, contentHeight: Int): Int {
            if (contentWidth <= contentHeight) {
                return if (contentWidth >= MAX_CONTENT_WIDTH) 3 else MIN_SPAN_COUNT
            }
            // In landscape, derive the card width from the available height and fill the row with such cards.
            val availableHeight = (contentHeight - BOTTOM_INSET).coerceAtLeast(MIN_TARGET_HEIGHT)
            // The clamped value serves as the target card width that the row is divided by.
            val targetHeight = (availableHeight * TARGET_ASPECT_HEIGHT / TARGET_ASPECT_WIDTH).toInt()
                .coerceIn(MIN_TARGET_HEIGHT, MAX_TARGET_HEIGHT)
            val minimumLandscapeSpans = MIN_SPAN_COUNT + 1
            return ceil(contentWidth.toFloat() / targetHeight).toInt()
                .coerceIn(minimumLandscapeSpans, MAX_SPAN_COUNT)
        }
    }
}
