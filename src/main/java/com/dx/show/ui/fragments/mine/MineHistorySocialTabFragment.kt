/*
 * Shows the social-post history tab as a refreshable, paged list backed by a MineHistoryViewModel
 * shared with the parent fragment. initViews sets up the RecyclerView, the refresh and load-more
 * handlers and the empty-state retry, then collects dynamicStateFlow while the view is STARTED.
 * renderState applies each emitted state to the refresh indicators, view visibility, empty or
 * error text, adapter items and a loading overlay. After each render and each inset change, the
 * bottom padding is recomputed so that the navigation-bar inset is added only when the list
 * content is taller than the view.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.NavBarInsetCallback
import com.dx.show.app.adapter.MineHistorySocialAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.model.SocialPostItem
import com.dx.show.app.viewmodel.MineHistorySocialUiState
import com.dx.show.app.viewmodel.MineHistoryViewModel
import com.dx.show.databinding.FragmentMineHistorySocialTabBinding
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.UserProfileFragment
import feed.PostFeedItem
import app.model.SocialImageItem
import kotlinx.coroutines.launch
import app.resources.ColorIds
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.logging.ClickUtils
import kotlin.math.roundToInt

class MineHistorySocialTabFragment :
    BaseFragment<MineHistoryViewModel,FragmentMineHistorySocialTabBinding>(),
    NavBarInsetCallback {

    /**
     * The adapter gets these click handlers: detail navigation uses only the post id, while
     * profile navigation passes the nickname, creatorId and avatarUrl.
     */
    private val openSocialDetail: (SocialPostItem) -> Unit = { item ->
        navigateMainWithDefaultAnim(ResourceIds.socialDetailPage, SocialDetailFragment.SocialDetailFactory.createArgs(id = item.id))
    }
    private val openSocialProfile: (SocialPostItem) -> Unit = { item ->
        navigateMainWithDefaultAnim(ResourceIds.userProfilePage,UserProfileFragment.createArgs(nickname = item.nickname, userId = item.creatorId, avatarUrl = item.avatarUrl ))
    }
    /**
     * Image clicks are passed to the adapter but do nothing here.
     */
    private val noOpImagePreview: (Int, List<SocialImageItem>) -> Unit = { _, _ -> }
    /**
     * Padding from the layout, captured once in initViews; the inset is always added to this base,
     * so repeated inset changes never pile up.
     */
    private var bottomPadding = 0
    /**
     * Remembered so that each state render can reapply padding with the latest inset.
     */
    private var lastBottomInset = 0
    /**
     * The last list sent to the adapter; an equal new list is not submitted again.
     */
    private var currentItems: List<PostFeedItem> = emptyList()

    private fun setupRefresh() {
        requireBinding().refreshLayout.setLastRefreshTime(0L)
        // Load-more stays off until renderState sees items and hasMore.
        requireBinding().refreshLayout.setLoadMoreEnabled(false)
        requireBinding().refreshLayout.setOnRefreshListener {
            viewModel.refreshDynamic(forceRefresh = true)
        }
        requireBinding().refreshLayout.setOnLoadMoreListener {
            // With no further pages, the load-more spinner is closed without calling the view
            // model.
            if (!viewModel.dynamicStateFlow.value.hasMore) {
                requireBinding().refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            viewModel.loadMoreDynamic()
        }
    }

    private fun setupEmptyState() {
        ClickUtils.setDebouncedClickListener(requireBinding().emptyStateView) {
            // A tap retries only when the state holds a non-blank error; renderState also disables
            // the view in the plain empty state.
            val shouldRetry = viewModel.dynamicStateFlow.value.errorMessage.orEmpty().isNotBlank()
            if (shouldRetry) {
                requireBinding().refreshLayout.startRefresh()
                viewModel.refreshDynamic(forceRefresh = true)
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops on STOP and restarts on START, so returning to the tab renders the
            // current state again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.dynamicStateFlow.collect { state ->
                    renderState(state)
                    // After each render, re-run the overflow check with the last known
                    // navigation bar inset.
                    requireBinding().recyclerView.post {
                        onNavigationBarBottomChanged(lastBottomInset)
                    }
                }
            }
        }
    }

    /**
     * Example: base padding 16 and inset 48 give 64 when content overflows and 16 when it fits;
     * the post runs the check after layout, once the scroll range and height are known.
     */
    override fun onNavigationBarBottomChanged(bottomInset: Int) {
        lastBottomInset = bottomInset
        requireBinding().recyclerView.post {
            val hasOverflow = requireBinding().recyclerView.computeVerticalScrollRange() >
                requireBinding().recyclerView.height
            val extraBottom = if (hasOverflow) bottomInset else 0
            requireBinding().recyclerView.setPadding(
                requireBinding().recyclerView.paddingLeft,
                requireBinding().recyclerView.paddingTop,
                requireBinding().recyclerView.paddingRight,
                bottomPadding + extraBottom
            )
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        bottomPadding = requireBinding().recyclerView.paddingBottom
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        requireBinding().recyclerView.adapter =
            MineHistorySocialAdapter(
                onItemClick = openSocialDetail,
                onProfileClick = openSocialProfile,
                onImageClick = noOpImagePreview
            )
        // Guards against adding a second divider decoration if initViews runs again for the same
        // view.
        if (requireBinding().recyclerView.itemDecorationCount == 0) {
            requireBinding().recyclerView.addItemDecoration(HistoryDividerDecoration())
        }
        setupRefresh()
        setupEmptyState()
        observeState()
    }

    override fun createViewModel(): MineHistoryViewModel {
        // Scoped to the parent fragment, so this tab shares the parent's view model instance.
        return ViewModelProvider(requireParentFragment())[MineHistoryViewModel::class.java]
    }

    private fun renderState(state: MineHistorySocialUiState) {
        if (state.isRefreshing) {
            requireBinding().refreshLayout.startRefresh()
        } else {
            requireBinding().refreshLayout.finishRefresh()
        }
        // The load-more indicator is finished only once loading has stopped, and it reports
        // whether more pages remain.
        if (!state.isLoadingMore) {
            requireBinding().refreshLayout.finishLoadMore(state.hasMore)
        }
        requireBinding().refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        requireBinding().refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
        val errorMessage = state.errorMessage.orEmpty()
        // Example: hasLoaded true, no items and error "timeout" make both showEmpty and showError
        // true, so the view shows the retry text and accepts taps; before the first load, only
        // showLoading is true.
        val showError = state.hasLoaded && state.items.isEmpty() && errorMessage.isNotBlank()
        val showLoading = !state.hasLoaded && state.items.isEmpty()
        val showEmpty = state.hasLoaded && state.items.isEmpty() && !showLoading
        requireBinding().recyclerView.isVisible = state.items.isNotEmpty()
        requireBinding().emptyStateView.isVisible = showEmpty
        requireBinding().emptyStateView.text = (getString(
            if (showError) ResourceIds2.errorRetryText else ResourceIds2.emptyText
        ))
        requireBinding().emptyStateView.isEnabled = showError
        // Relies on list equality, so a new list with equal items skips submitItems.
        var 是否需要刷新 : Boolean =   state.items != currentItems
            if (是否需要刷新) {
                currentItems = state.items
                (requireBinding().recyclerView.adapter as? MineHistorySocialAdapter)
                    ?.submitItems(state.items)
            }

        renderSnapshotLoading(requireBinding().frameLayout, LayoutIds2.loadingOverlay, showLoading)
    }

    override fun onDestroyView() {
        // The overlay is removed before super.onDestroyView, while the binding is still available.
        hideSnapshotView(requireBinding().frameLayout)
        super.onDestroyView()
    }

    /**
     * Reserves a thin gap above rows and fills it with a divider, skipping the first row and rows
     * of view type 0.
     */
    class HistoryDividerDecoration : RecyclerView.ItemDecoration() {
        private var dividerPaint: Paint? = null

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The rect is cleared first so a row that gets no gap ends with zero offsets; other
            // rows get density rounded, at least 1px, e.g. density 2.75 gives 3px.
            outRect.setEmpty()
            val density = view.resources.displayMetrics.density
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            if (parent.adapter?.getItemViewType(position) == 0) {
                return
            }
            if (position > 0) {
                outRect.top = density.roundToInt().coerceAtLeast(1)
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // The paint is created on the first draw and cached for later frames.
            val paint = dividerPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(parent.context, ColorIds.dividerColor)
                style = Paint.Style.FILL
            }.also { dividerPaint = it }
            val lineHeight = parent.resources.displayMetrics.density
                .roundToInt()
                .coerceAtLeast(1)
            parent.children.forEach { child ->
                val position = parent.getChildAdapterPosition(child)
                // Detached children (NO_POSITION) and the first row are skipped, matching
                // getItemOffsets, so lines are drawn only in the gaps reserved there.
                if (position <= 0) {
                    return@forEach
                }
                if (parent.adapter?.getItemViewType(position) == 0) {
                    return@forEach
                }
                // The rectangle fills the gap just above the child, across the child's width.
                val top = child.top - lineHeight
                val left = child.left.toFloat()
                val right = child.right.toFloat()
                canvas.drawRect(left, top.toFloat(), right, (top + lineHeight).toFloat(), paint)
            }
        }
    }
}
