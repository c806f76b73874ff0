/*
 * Shows recommended short dramas in a three-column grid, loading them page by page with a
 * time-and-id cursor from DramaRepository. A skeleton list covers the first load, and an
 * empty-state view appears once a load finishes with no items. The first load (from onResume) and
 * pull-to-refresh both go through reloadPage into requestPage, which replaces the list; load-more
 * goes through loadMoreOrRefresh into requestPage, which appends the next cursor page. Each
 * request increments requestId and cancels the previous job, so only the latest request applies
 * its result. updateLayoutVisibility then derives empty-state visibility and load-more enablement
 * from the shared flags.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.CrashLogger
import app.logging.dpToPx
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import app.model.DramaArgs
import app.model.ShortDramaItem
import app.resources.ResourceIds
import app.toast.showToast
import com.dx.show.app.adapter.ShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.toCardModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaRecommendBinding
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ShortDramaRecommendFragment : BaseFragment<BaseViewModel, FragmentShortDramaRecommendBinding>() {
    /**
     * Taps on a card call openDramaPlayer with the tapped item and its adapter position.
     */
    private val dramaAdapter = ShortDramaAdapter(::openDramaPlayer)
    private val skeletonAdapter = ShortDramaSkeletonAdapter()

    /**
     * Holds every record loaded since the last refresh, in page order. Each page is sorted on its
     * own, so the whole list is not globally sorted.
     */
    private var dramaList: List<ShortDramaItem> = emptyList()
    /**
     * Reset to 1 on refresh and incremented for each appended page. Requests use the cursor
     * fields, not this counter.
     */
    private var currentPage = 1
    private var lastRefreshTime = 0L
    private var hasMore = false
    private var hasLoaded = false
    /**
     * Set by loadIfNeeded so that the automatic first load starts at most once per view;
     * onDestroyView clears it.
     */
    private var loadMorePending = false
    private var showingSkeleton = false
    private var loading = false
    /**
     * Generation counter; a job whose captured id no longer matches must not touch the UI state.
     */
    private var requestId = 0
    private var loadJob: Job? = null
    private var nextCursorTime: String? = null
    private var nextCursorId: Long? = null
    /**
     * Base paddings are captured once so that inset updates add to the layout values instead of
     * stacking on earlier insets.
     */
    private var topPadding = 0
    private var bottomPadding = 0

    override fun initViews(savedInstanceState: Bundle?) {
        topPadding = binding.container.paddingTop
        bottomPadding = binding.recommendList.paddingBottom
        currentPage = savedInstanceState?.getInt("current_page") ?: 1
        lastRefreshTime = savedInstanceState?.getLong("last_refresh_time") ?: 0L

        setupBackButton()
        setupRecyclerView()
        setupRefreshListeners()
        setupInsets()
        // Fragment fields outlive the view, so when the view is recreated after a load, the
        // existing dramaAdapter is reattached instead of fetching again.
        if (hasLoaded) {
            showingSkeleton = false
            binding.recommendList.adapter = dramaAdapter
            updateLayoutVisibility()
        } else {
            showSkeletonList()
        }
    }

    override fun onDestroyView() {
        // Bumping the id makes the finally block of any in-flight job skip its UI updates.
        requestId++
        loadJob?.cancel()
        loadJob = null
        loading = false
        loadMorePending = false
        // The adapters are fragment fields, so detaching the adapter stops them from holding a
        // reference to the destroyed RecyclerView.
        binding.recommendList.adapter = null
        super.onDestroyView()
    }

    private fun setupBackButton() {
        binding.frameLayout.setDebouncedClickListener {
            navigateUp()
        }
    }

    private fun setupRecyclerView() {
        binding.recommendList.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recommendList.itemAnimator = null

        // Prevents a second decoration from doubling the spacing if setup runs again on the same
        // RecyclerView.
        if (binding.recommendList.itemDecorationCount == 0) {
            binding.recommendList.addItemDecoration(GridSpacingDecoration())
        }
    }

    private fun setupRefreshListeners() {
        binding.refreshLoadLayout.setContentScrollTarget(binding.recommendList)
        binding.refreshLoadLayout.setLastRefreshTime(lastRefreshTime)
        binding.refreshLoadLayout.setOnRefreshListener {
            refreshPage()
        }
        binding.refreshLoadLayout.setOnLoadMoreListener {
            loadMoreOrRefresh()
        }
    }

    private fun setupInsets() {
        // Padding is recomputed from topPadding on each event, so repeated inset events never
        // accumulate.
        collectEventFlow { insets ->
            binding.container.setPadding(
                binding.container.paddingLeft,
                topPadding + insets.top,
                binding.container.paddingRight,
                binding.container.paddingBottom,
            )
            applyNavigationBarPadding(insets.bottom, binding.recommendList, bottomPadding)
        }
    }

    override fun onResume() {
        super.onResume()
        loadIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("current_page", currentPage)
        outState.putLong("last_refresh_time", lastRefreshTime)
        super.onSaveInstanceState(outState)
    }

    /**
     * By default the skeleton is shown only before any load has succeeded and while nothing is
     * displayed.
     */
    private fun refreshPage(showSkeleton: Boolean = !hasLoaded && dramaList.isEmpty()) {
        reloadPage(showSkeleton)
    }

    private fun loadMoreOrRefresh() {
        // While a request runs, the footer is closed with the current hasMore rather than starting
        // a second request.
        if (loading) {
            binding.refreshLoadLayout.finishLoadMore(hasMore)
            return
        }
        // Before the first load, load-more falls back to the initial load.
        if (!hasLoaded) {
            binding.refreshLoadLayout.finishLoadMore(false)
            loadIfNeeded()
            return
        }
        // Appending needs a non-blank cursor time and a cursor id; otherwise there is nothing
        // further to fetch.
        if (hasMore && nextCursorTime.isNullOrBlank() == false && nextCursorId != null) {
            requestPage(showSkeleton = false, isRefresh = false)
            return
        }
        binding.refreshLoadLayout.finishLoadMore(false)
        updateLayoutVisibility()
    }

    private fun requestPage(showSkeleton: Boolean, isRefresh: Boolean) {
        val currentRequestId = ++requestId
        loadJob?.cancel()
        loading = true
        if (showSkeleton) {
            showSkeletonList()
        }
        updateLayoutVisibility()

        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                try {
                    val cleanedResult = fetchPage(isRefresh)
                    // Sorting and mapping run off the main thread, and apply only to this page's
                    // records.
                    val cleaned = withContext(Dispatchers.Default) { sortAndMapPage(cleanedResult) }

                    // Drop results of a superseded request
                    if (currentRequestId != requestId) return@launch
                    if (isRefresh) {
                        currentPage = 1
                        dramaList = cleaned.records
                        lastRefreshTime = System.currentTimeMillis()
                        binding.refreshLoadLayout.setLastRefreshTime(lastRefreshTime)
                        bindDramaItems(dramaList)
                        hasLoaded = true
                        // Scrolls back to the top so a refreshed list starts at its first item.
                        binding.recommendList.scrollToPosition(0)
                        binding.refreshLoadLayout.finishRefresh(hasMorePages(cleaned))
                    } else {
                        currentPage++
                        dramaList = dramaList + cleaned.records
                        bindDramaItems(dramaList)
                        binding.refreshLoadLayout.finishLoadMore(hasMorePages(cleaned))
                    }
                    // Runs after binding, so hasMore and the cursor advance only when the page was
                    // applied.
                    applyCursorPage(cleaned)
                } catch (cancellation: CancellationException) {
                    // Rethrown so that a cancelled request is neither logged nor shown as an error
                    // toast.
                    throw cancellation
                } catch (throwable: Throwable) {
                    CrashLogger.error("ShortDramaRecommendFragment", "load recommended drama page failed", throwable)
                    throwable.getErrorMessage().showToast(ToastType.Confirmation)
                    // On a load-more failure the cursor is left unchanged, so the next attempt
                    // asks for the same page.
                    if (!isRefresh) {
                        binding.refreshLoadLayout.finishLoadMore(hasMore)
                    } else {
                        // Replaces the skeleton so it does not stay up after a failed first load,
                        // and the empty-state layout can appear.
                        if (dramaList.isEmpty()) {
                            bindDramaItems(emptyList())
                            hasLoaded = true
                        }
                        binding.refreshLoadLayout.finishRefresh(false)
                    }
                }
            } finally {
                // Only the latest request clears loading, and only while its view exists; a
                // superseded job leaves that to the newer request.
                if (currentRequestId == requestId && view != null) {
                    loading = false
                    updateLayoutVisibility()
                }
            }
        }
    }

    private fun reloadPage(showSkeleton: Boolean) {
        requestPage(showSkeleton = showSkeleton, isRefresh = true)
    }

    /**
     * Suspends until the adapter reports its commit, so scrolling and finishing the refresh happen
     * after the new items are applied.
     */
    private suspend fun bindDramaItems(items: List<ShortDramaItem>) {
        showingSkeleton = false
        if (binding.recommendList.adapter != dramaAdapter) {
            binding.recommendList.adapter = dramaAdapter
        }

        suspendCancellableCoroutine { continuation ->
            dramaAdapter.submitItems(items) {
                // The isActive check avoids resuming a continuation that was already cancelled.
                if (continuation.isActive) continuation.resume(Unit)
            }
        }
    }

    private suspend fun fetchPage(isRefresh: Boolean): CursorPageVO<DramaCardVO> {
        // A refresh sends a null cursor to get the first page; load-more sends the stored cursor.
        return DramaRepository.getDramaList(
            cursorTime = if (isRefresh) null else nextCursorTime,
            cursorId = if (isRefresh) null else nextCursorId,
            size = RECOMMEND_DRAMA_PAGE_SIZE,
        )
    }

    private fun loadIfNeeded() {
        if (loadMorePending || hasLoaded) return
        loadMorePending = true
        // If a pull-to-refresh is already running, no second request starts; loadMorePending stays
        // true, so later calls do nothing either.
        if (!binding.refreshLoadLayout.isRefreshing()) {
            reloadPage(showSkeleton = true)
        }
    }

    private fun showSkeletonList() {
        showingSkeleton = true
        // 18 placeholders fill six rows of three columns.
        skeletonAdapter.setItemCount(MAX_ITEMS)
        if (binding.recommendList.adapter != skeletonAdapter) {
            binding.recommendList.adapter = skeletonAdapter
        }
        updateLayoutVisibility()
    }

    private fun openDramaPlayer(item: ShortDramaItem, position: Int) {
        // Passes the whole loaded list so the player can move between dramas. Example: if
        // dramaList is empty, playList is [item] and its index is 0. If the id is not found, the
        // adapter position is clamped to 0..lastIndex.
        val playList = dramaList.ifEmpty { listOf(item) }
        val playerPosition = playList.indexOfFirst { it.id == item.id }
            .takeIf { it >= 0 }
            ?: position.coerceIn(0, playList.lastIndex.coerceAtLeast(0))
        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayerFragment,
            DramaArgs.toBundle(playList, playerPosition),
        )
    }

    private fun applyCursorPage(page: CursorPageVO<ShortDramaItem>) {
        hasMore = hasMorePages(page)
        // A blank cursor time is stored as null so it counts as missing.
        nextCursorTime = page.nextCursorTime?.takeIf(String::isNotBlank)
        nextCursorId = page.nextCursorId
    }

    private fun hasMorePages(page: CursorPageVO<*>): Boolean {
        // Another page exists only when the server says so and both cursor parts are usable.
        return page.hasNext && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null
    }

    private fun updateLayoutVisibility() {
        // The empty state needs a finished load, so neither the skeleton nor the first fetch shows
        // it.
        val isEmpty = hasLoaded && dramaList.isEmpty() && !showingSkeleton
        binding.emptyStateView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        binding.recommendList.visibility = if (isEmpty) View.GONE else View.VISIBLE
        binding.refreshLoadLayout.setLoadMoreEnabled(
            hasLoaded && dramaList.isNotEmpty() && !showingSkeleton && !loading && hasMore,
        )
    }

    /**
     * Sorts by favorites plus likes plus comments, highest first; ties go to the higher playCount.
     * Example: totals 6 and 6 with plays 100 and 50 put the 100-play card first.
     */
    fun sortAndMapPage(page: CursorPageVO<DramaCardVO>): CursorPageVO<ShortDramaItem> {
        val sorted = page.records.sortedWith(
            compareByDescending<DramaCardVO> { it.favoriteCount + it.likeCount + it.commentCount }
                .thenByDescending { it.playCount },
        )
        return CursorPageVO(
            records = sorted.map(DramaCardVO::toCardModel),
            hasNext = page.hasNext,
            nextCursorTime = page.nextCursorTime,
            nextCursorId = page.nextCursorId,
        )
    }

    class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return

            // Splits the spacing so that adjacent cells are always one full spacing apart. Example
            // with 48px: column 0 gets left 0 and right 32, column 1 gets 16 and 16, and column 2
            // gets 32 and 0.
            val column = position % SPAN_COUNT
            outRect.left = (horizontalSpacing * column) / SPAN_COUNT
            outRect.right = horizontalSpacing - ((column + 1) * horizontalSpacing) / SPAN_COUNT
            // The first row has no top gap; each later row is separated by verticalSpacing.
            outRect.top = if (position >= SPAN_COUNT) verticalSpacing else 0
        }
    }

    companion object {
        /**
         * Number of records requested from the repository per page.
         */
        private const val RECOMMEND_DRAMA_PAGE_SIZE = 12
        private const val MAX_ITEMS = 18
        private const val SPAN_COUNT = 3
        private val horizontalSpacing = 16.dpToPx()
        private val verticalSpacing = 17.dpToPx()
    }
}
