/*
 * Shows the posts in the mine collections social tab as a list with pull-to-refresh and load-more,
 * using a view model taken from the parent fragment. The view model's momentState flow is
 * collected while the view is started, and each emission goes through renderState to update the
 * refresh header, empty or error view, adapter items and a blocking loading snapshot. Refreshes
 * are requested through refreshLayout, and pendingForceRefresh carries whether the next refresh
 * listener call should force. Bottom padding follows the navigation bar inset but is only added
 * when the list content overflows the view.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.NavBarInsetListener
import app.logging.setDebouncedClickListener as onSingleClick
import app.resources.ColorIds
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.StringIds
import com.dx.show.app.adapter.SocialPostAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.model.SocialPostItem
import com.dx.show.app.viewmodel.MineCollectionsViewModel
import com.dx.show.app.viewmodel.MineCollectionsSocialUiState
import com.dx.show.databinding.FragmentMineCollectionsSocialTabBinding
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.UserProfileFragment
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class MineCollectionsSocialTabFragment :
    BaseFragment<MineCollectionsViewModel, FragmentMineCollectionsSocialTabBinding>(),
    NavBarInsetListener {

    /**
     * Scoped to the parent fragment, so this tab shares the MineCollectionsViewModel instance held
     * by the parent rather than creating its own.
     */
    override fun createViewModel(): MineCollectionsViewModel {
        return ViewModelProvider(requireParentFragment())[MineCollectionsViewModel::class.java]
    }

    /**
     * Read and reset to true by the refresh listener, so only the refresh that follows
     * requestRefresh uses a non-forced value.
     */
    private var pendingForceRefresh: Boolean = true
    /**
     * Padding from the layout, captured once so inset updates add to it instead of accumulating.
     */
    private var defaultBottomPadding: Int = 0
    /**
     * Last inset received, replayed after each state emission.
     */
    private var lastNavBarBottom: Int = 0
    private var lastItems: List<SocialPostItem> = emptyList()

    override fun initViews(savedInstanceState: Bundle?) {
        defaultBottomPadding = requireBinding().recyclerView.paddingBottom
        val recyclerView = requireBinding().recyclerView
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = SocialPostAdapter(
            mode = SocialPostAdapter.Mode.PERSONAL,
            onCardClick = { post ->
                navigateMainWithDefaultAnim(
                    ResourceIds.socialDetailFragment,
                    SocialDetailFragment.SocialDetailFactory.createArgs(post.id),
                )
            },
            onAvatarClick = { post ->
                navigateMainWithDefaultAnim(
                    ResourceIds.userProfileFragment,
                    UserProfileFragment.createArgs(
                        post.nickname,
                        post.creatorId,
                        post.avatarUrl,
                    )
                )
            },
            // Image clicks are ignored on this tab
            onImageClick = { _, _ -> },
        )
        // Guard against stacking a second divider decoration on the same RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(PostDividerDecoration())
        }
        setupRefresh()
        setupEmptyState()
        observeState()
    }

    override fun onNavigationBarBottomChanged(bottom: Int) {
        lastNavBarBottom = bottom
        // Posted so height and scroll range reflect the latest layout.
        requireBinding().recyclerView.post {
            val recyclerView = requireBinding().recyclerView
            // Example: default padding 16, inset 48 gives 64 when content overflows, 16 when the
            // list fits, so short lists get no extra gap.
            val canScroll = recyclerView.computeVerticalScrollRange() > recyclerView.height
            recyclerView.updatePadding(
                bottom = defaultBottomPadding + if (canScroll) bottom else 0,
            )
        }
    }

    override fun onInsetsReset() {
        requestRefresh(forceRefresh = false)
    }

    private fun setupRefresh() {
        requireBinding().refreshLayout.setLastRefreshTime(0L)
        requireBinding().refreshLayout.setLoadMoreEnabled(false)
        requireBinding().refreshLayout.setOnRefreshListener {
            val forceRefresh = pendingForceRefresh
            pendingForceRefresh = true
            viewModel.refreshMoments(forceRefresh)
        }
        requireBinding().refreshLayout.setOnLoadMoreListener {
            // With no more pages, the load-more indicator is closed and the view model is not
            // called.
            if (!viewModel.momentState.value.hasMore) {
                requireBinding().refreshLayout.finishLoadMore(false)
                return@setOnLoadMoreListener
            }
            viewModel.loadMoreMoments()
        }
    }

    private fun setupEmptyState() {
        requireBinding().emptyStateView.onSingleClick {
            // Taps only retry when an error is present; the view is also disabled unless
            // renderState shows the error text.
            if (!viewModel.momentState.value.errorMessage.isNullOrBlank()) {
                requestRefresh(forceRefresh = true)
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.momentState.collect { state ->
                    renderState(state)
                    requireBinding().recyclerView.post {
                        // After every state emission, bottom padding is recomputed with the last
                        // navigation bar inset once the new items are laid out.
                        onNavigationBarBottomChanged(lastNavBarBottom)
                    }
                }
            }
        }
    }

    fun renderState(state: MineCollectionsSocialUiState) {
        val binding = requireBinding()
        // True only before the first load when no items exist; this drives the full snapshot
        // loading instead of the empty view.
        val blockingLoading = !state.hasLoaded && state.items.isEmpty()
        if (state.isRefreshing) {
            binding.refreshLayout.startRefresh()
        } else {
            binding.refreshLayout.finishRefresh()
        }
        // While a page is loading the footer is left running; otherwise it is closed, reporting
        // whether more pages exist.
        if (!state.isLoadingMore) {
            binding.refreshLayout.finishLoadMore(state.hasMore)
        }
        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
        // Load-more needs at least one item and another page.
        binding.refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
        // Error text is shown only after loading finished, with no items and a non-blank message;
        // otherwise the empty view says the content is empty.
        val showError = state.hasLoaded &&
            state.items.isEmpty() &&
            !state.errorMessage.isNullOrBlank()
        val isEmpty = state.items.isEmpty()
        val showEmptyState = state.hasLoaded && state.items.isEmpty() && !blockingLoading
        binding.recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.emptyStateView.visibility = if (showEmptyState) View.VISIBLE else View.GONE
        binding.emptyStateView.text = (getString(if (showError) StringIds.loadFailed else StringIds.emptyContent))
        binding.emptyStateView.isEnabled = showError
        // Structural list equality skips resubmitting when only flags such as isRefreshing
        // changed.
        if (state.items != lastItems) {
            lastItems = state.items
            (binding.recyclerView.adapter as? SocialPostAdapter)?.submitItems(state.items)
        }
        renderSnapshotLoading(requireBinding().frameLayout, LayoutIds2.layoutLoading, blockingLoading)
    }

    /**
     * Removes the loading snapshot from frameLayout before the base class teardown runs.
     */
    override fun onDestroyView() {
        hideSnapshotView(requireBinding().frameLayout)
        super.onDestroyView()
    }

    private fun requestRefresh(forceRefresh: Boolean) {
        val state = viewModel.momentState.value
        // Non-forced requests pass only before the first load, so onInsetsReset after data has
        // loaded does nothing.
        val shouldRefresh = forceRefresh || !state.hasLoaded
        if (!shouldRefresh) {
            return
        }
        // Stored even when a refresh is already running, so the next refresh listener call still
        // sees it.
        pendingForceRefresh = forceRefresh
        if (requireBinding().refreshLayout.isRefreshing) {
            return
        }
        requireBinding().refreshLayout.autoRefresh()
    }

    /**
     * Leaves a gap above every item except the first and paints that gap with the divider color.
     */
    class PostDividerDecoration : RecyclerView.ItemDecoration() {
        /**
         * Created on first draw and cached, since its color needs the parent's context.
         */
        private var paint: Paint? = null

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The Rect is reused across calls, so it is cleared first; items with no adapter
            // position get no offset.
            outRect.setEmpty()
            val density = view.resources.displayMetrics.density
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            if (position > 0) {
                // One dp rounded to pixels, never less than 1: density 2.75 gives 3, density 0.4
                // rounds to 0 and becomes 1.
                outRect.top = density.roundToInt().coerceAtLeast(1)
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val dividerPaint = paint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = ContextCompat.getColor(parent.context, ColorIds.divider)
                style = Paint.Style.FILL
            }.also { paint = it }
            val density = parent.resources.displayMetrics.density
            // Same height as in getItemOffsets, so the drawn rect exactly fills the reserved gap.
            val dividerHeight = density.roundToInt().coerceAtLeast(1)
            parent.children.forEach { child ->
                val position = parent.getChildAdapterPosition(child)
                // Skips the first item and NO_POSITION (-1), matching the items that got no
                // offset.
                if (position <= 0) {
                    return@forEach
                }
                // The rect ends at child.top, covering the strip reserved above the child.
                val top = child.top - dividerHeight
                val bottom = top + dividerHeight
                c.drawRect(
                    child.left.toFloat(),
                    top.toFloat(),
                    child.right.toFloat(),
                    bottom.toFloat(),
                    dividerPaint,
                )
            }
        }
    }
}
