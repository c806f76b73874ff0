/*
 * Shows a ranked list of short dramas that loads page by page from DramaRepository using a
 * time-and-id cursor. Each fetched page is sorted on a background dispatcher and mapped into rank
 * items, and refresh results replace the list while load-more results are appended. Until the
 * first result arrives, a skeleton adapter holds the RecyclerView, and submitRankItems later swaps
 * in the real adapter. All loads go through loadPage, which keeps one job and a generation counter
 * so that results from an older request or a destroyed view are dropped. Tapping a row opens the
 * player with the whole loaded list and the tapped row's index.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.CrashLogger
import app.logging.setDebouncedClickListener as debouncedClick
import app.logging.dpToPx
import app.logging.getErrorMessage
import app.model.DramaArgs
import app.model.ShortDramaItem
import app.model.ShortDramaRankItem
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.toast.ToastHelper
import com.dx.show.app.adapter.ShortDramaRankAdapter
import com.dx.show.app.adapter.ShortDramaRankSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.mapCardStatsPage
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaRankBinding
import com.dx.show.ui.widgets.EmbeddedRefreshLoadLayout
import insets.WindowInsets
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ShortDramaRankFragment : BaseFragment<BaseViewModel, FragmentShortDramaRankBinding>() {

    /**
     * The adapter calls openDramaPlayer with the tapped item and its adapter position.
     */
    private val rankAdapter = ShortDramaRankAdapter(::openDramaPlayer)
    private val skeletonAdapter = ShortDramaRankSkeletonAdapter()

    private var items: List<ShortDramaRankItem> = emptyList()
    private var currentPage = 1
    private var hasLoaded = false
    private var lastRefreshTime = 0L
    private var initialLoadRequested = false
    private var showingSkeleton = false
    private var isLoading = false
    /**
     * loadPage and onDestroyView both increment this, and a running load compares its captured
     * value against it before it touches any state.
     */
    private var generation = 0
    private var loadJob: Job? = null
    /**
     * The cursor pair comes from the last successful page. loadMore needs both values present, and
     * fetchPage sends them only for load-more requests.
     */
    private var nextCursorTime: String? = null
    private var nextCursorId: Long? = null
    private var hasMore = false

    /**
     * These hold the layout's original padding, so each insets emission adds to the base value
     * instead of stacking on the previous one.
     */
    private var topPaddingPx = 0
    private var bottomPaddingPx = 0

    override fun initViews(savedInstanceState: Bundle?) {
        topPaddingPx = binding.container.paddingTop
        bottomPaddingPx = binding.rankList.paddingBottom
        // The saved refresh time must be restored before setupRefresh, which passes it to the
        // refresh header.
        currentPage = savedInstanceState?.getInt(KEY_CURRENT_PAGE) ?: 1
        lastRefreshTime = savedInstanceState?.getLong(KEY_LAST_REFRESH_TIME) ?: 0L
        setupBackButton()
        setupRecycler()
        setupRefresh()
        bindInsets()
        // Placeholders appear at once, before onResume starts the first automatic load.
        showSkeletonFirst()
    }

    override fun onDestroyView() {
        // Bumping the generation makes an in-flight load skip its state updates, and the reset
        // flags let the next view run a fresh automatic load. The adapter is detached because the
        // adapters are fields that outlive this view.
        generation++
        loadJob?.cancel()
        loadJob = null
        isLoading = false
        initialLoadRequested = false
        hasLoaded = false
        binding.rankList.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        refreshIfNeeded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_PAGE, currentPage)
        outState.putLong(KEY_LAST_REFRESH_TIME, lastRefreshTime)
        super.onSaveInstanceState(outState)
    }

    private fun bindInsets() {
        collectEventFlow { insets: WindowInsets ->
            binding.container.updatePadding(top = topPaddingPx + insets.top)
            applyNavigationBarPadding(insets.bottom, binding.rankList, bottomPaddingPx)
        }
    }

    private fun setupBackButton() = with(binding) {
        frameLayout.debouncedClick { navigateUp() }
    }

    private fun setupRecycler() = with(binding) {
        rankList.layoutManager = LinearLayoutManager(requireContext())
        rankList.itemAnimator = null
        // This guard stops a second spacing decoration from being added on the same RecyclerView.
        if (rankList.itemDecorationCount == 0) {
            rankList.addItemDecoration(ItemSpacingDecoration())
        }
    }

    private fun setupRefresh() = with(binding) {
        refreshLoadLayout.setContentScrollTarget(rankList)
        refreshLoadLayout.setLastRefreshTime(lastRefreshTime)
        refreshLoadLayout.setOnRefreshListener { refresh() }
        refreshLoadLayout.setOnLoadMoreListener { loadMore() }
    }

    private fun refreshIfNeeded() {
        // Only one automatic load runs per fragment view, however often onResume is called.
        if (initialLoadRequested || hasLoaded) return
        initialLoadRequested = true
        // If a pull-to-refresh is already running, no extra load starts, and the flag still blocks
        // later automatic attempts.
        if (!binding.refreshLoadLayout.isRefreshing) refresh(showSkeleton = true)
    }

    /**
     * By default the skeleton appears only when nothing has been shown yet, so a pull-to-refresh
     * over existing data keeps the list visible.
     */
    private fun refresh(showSkeleton: Boolean = !hasLoaded && items.isEmpty()) {
        loadPage(showSkeleton = showSkeleton, isRefresh = true)
    }

    private fun loadMore() {
        // A request is already running, so the indicator is closed at once and no second request
        // starts.
        if (isLoading) {
            binding.refreshLoadLayout.finishRefresh(hasMore)
            return
        }
        // With no first page yet, a load-more gesture starts the initial load instead of paging.
        if (!hasLoaded) {
            binding.refreshLoadLayout.finishRefresh(false)
            refreshIfNeeded()
            return
        }
        // Without a complete cursor there is nothing further to request, and updateViews then
        // disables load-more.
        if (!hasMore || nextCursorTime.isNullOrBlank() || nextCursorId == null) {
            binding.refreshLoadLayout.finishRefresh(false)
            updateViews()
            return
        }
        loadPage(showSkeleton = false, isRefresh = false)
    }

    private fun loadPage(showSkeleton: Boolean, isRefresh: Boolean) {
        // Each request gets a generation; results of superseded requests are dropped.
        val requestGeneration = ++generation
        // The cancelled job rethrows its CancellationException. Its finally block sees a newer
        // generation and leaves isLoading to this request.
        loadJob?.cancel()
        isLoading = true
        if (showSkeleton) showSkeletonFirst()
        updateViews()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val page = fetchPage(isRefresh)
                // Sorting reorders records only within this page. A later page is appended after
                // earlier ones, even if its play counts are higher.
                val combined = withContext(Dispatchers.Default) { sortPage(page) }
                // This is checked after both suspensions, because another loadPage or
                // onDestroyView may have run in the meantime.
                if (requestGeneration != generation) return@launch
                if (isRefresh) {
                    currentPage = 1
                    items = combined.records
                    lastRefreshTime = System.currentTimeMillis()
                    binding.refreshLoadLayout.setLastRefreshTime(lastRefreshTime)
                    submitRankItems(items)
                    hasLoaded = true
                    binding.rankList.scrollToPosition(0)
                    binding.refreshLoadLayout.finishLoadMore(hasMorePages(combined))
                } else {
                    currentPage += 1
                    items = items + combined.records
                    submitRankItems(items)
                    binding.refreshLoadLayout.finishRefresh(hasMorePages(combined))
                }
                updatePagingState(combined)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                CrashLogger.error(TAG, "load drama rank page failed", e)
                ToastHelper.showToast(e.getErrorMessage(), ToastType.Confirmation)
                if (!isRefresh) {
                    binding.refreshLoadLayout.finishRefresh(hasMore)
                } else {
                    // On a failed refresh with nothing shown, an empty list replaces the skeleton
                    // so the empty state can appear. Items that are already shown are kept.
                    if (items.isEmpty()) {
                        submitRankItems(emptyList())
                        hasLoaded = true
                    }
                    binding.refreshLoadLayout.finishLoadMore(false)
                }
            } finally {
                // Only the latest request, and only while a view exists, clears isLoading and
                // refreshes visibility.
                if (requestGeneration == generation && view != null) {
                    isLoading = false
                    updateViews()
                }
            }
        }
    }

    private fun updatePagingState(page: CursorPageVO<ShortDramaRankItem>) {
        hasMore = hasMorePages(page)
        // A blank cursor time is stored as null, which loadMore treats as the end of the data.
        nextCursorTime = page.nextCursorTime?.takeIf { it.isNotBlank() }
        nextCursorId = page.nextCursorId
    }

    /**
     * All three conditions must hold. A null hasNext counts as false.
     */
    private fun hasMorePages(page: CursorPageVO<*>): Boolean =
        page.hasNext == true && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null

    private fun updateViews() = with(binding) {
        // The empty state appears only after a finished load that produced no items. Before that,
        // the list (showing the skeleton) stays visible.
        val showEmpty = hasLoaded && items.isEmpty() && !showingSkeleton
        emptyStateView.visibility = if (showEmpty) View.VISIBLE else View.GONE
        rankList.visibility = if (showEmpty) View.GONE else View.VISIBLE
        val shouldEnableLoadMore = hasLoaded && items.isNotEmpty() && !showingSkeleton && !isLoading && hasMore
        binding.refreshLoadLayout.setLoadMoreEnabled(shouldEnableLoadMore)
    }

    private fun showSkeletonFirst() {
        showingSkeleton = true
        // The skeleton shows five placeholder rows.
        skeletonAdapter.setItemCount(5)
        if (binding.rankList.adapter !== skeletonAdapter) binding.rankList.adapter = skeletonAdapter
        updateViews()
    }

    private fun openDramaPlayer(item: ShortDramaRankItem, position: Int) {
        // With no loaded items, only the tapped item is played, at index 0. If the id is not
        // found, the clicked position is clamped to the list, so position 7 in a 5-item list gives
        // index 4.
        val sourceItems = items.ifEmpty { listOf(item) }
        val startIndex = sourceItems.indexOfFirst { it.id == item.id }
            .takeIf { it >= 0 }
            ?: position.coerceIn(0, (sourceItems.size - 1).coerceAtLeast(0))
        val playItems = ArrayList(sourceItems.map { it.toDramaItem() })
        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayerFragment,
            DramaArgs.toBundle(playItems, startIndex)
        )
    }

    // Suspends until the adapter has applied the new list.
    private suspend fun submitRankItems(newItems: List<ShortDramaRankItem>) {
        showingSkeleton = false
        if (binding.rankList.adapter !== rankAdapter) binding.rankList.adapter = rankAdapter
        // The adapter's commit callback resumes the coroutine. The isActive check avoids resuming
        // a continuation that was cancelled while the list was being applied.
        suspendCancellableCoroutine { cont: CancellableContinuation<Unit> ->
            rankAdapter.submitItems(newItems) {
                if (cont.isActive) cont.resume(Unit)
            }
        }
    }

    private suspend fun fetchPage(isRefresh: Boolean): CursorPageVO<DramaCardVO> =
        DramaRepository.getDramaList(
            cursorTime = if (isRefresh) null else nextCursorTime,
            cursorId = if (isRefresh) null else nextCursorId,
            size = PAGE_SIZE
        )

    // Ranks by play count, then like count, then favorite count, all descending.
    private fun sortPage(page: CursorPageVO<DramaCardVO>): CursorPageVO<ShortDramaRankItem> {
        val sorted = page.records.sortedWith(compareByDescending<DramaCardVO> { item: DramaCardVO -> item.playCount }
            .thenByDescending { item: DramaCardVO -> item.likeCount }
            .thenByDescending { item: DramaCardVO -> item.favoriteCount })
        // copy keeps the page's other fields, such as the cursor and hasNext, which
        // updatePagingState and hasMorePages read later.
        return page.copy(records = sorted).mapCardStatsPage()
    }

    private fun ShortDramaRankItem.toDramaItem(): ShortDramaItem = ShortDramaItem(
        id = id,
        title = title,
        subtitle = subtitle,
        playCountText = playCountText,
        description = description,
        dramaRecordNumber = dramaRecordNumber,
        likeCountText = likeText.removeSuffix(getString(ResourceIds2.likeSuffix)).removeSuffix("人点赞"),
        coverUrl = coverUrl,
        coverRes = coverRes
    )

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position != RecyclerView.NO_POSITION) {
                // The first row gets no top gap and every later row gets ITEM_SPACING_PX. A view
                // with NO_POSITION keeps its rect unchanged.
                outRect.top = if (position > 0) ITEM_SPACING_PX else 0
            }
        }
    }

    companion object {
        private const val TAG = "ShortDramaRankFragment"
        private const val KEY_CURRENT_PAGE = "current_page"
        private const val KEY_LAST_REFRESH_TIME = "last_refresh_time"
        /**
         * This is the number of records requested per page, for both refresh and load-more.
         */
        private const val PAGE_SIZE = 12
        private const val SPACING_DP = 16
        /**
         * The dp value is converted to pixels once, when the companion is initialized.
         */
        private val ITEM_SPACING_PX = SPACING_DP.dpToPx()
    }
}
