/*
 * Shows a three-column grid of short dramas fetched page by page from DramaRepository with a
 * time-and-id cursor, offering skeleton placeholders, pull-to-refresh and load-more. Every fetch
 * goes through loadDramas, which bumps requestId, cancels the previous job, maps the page off the
 * main thread and applies it only if no newer request has started. A refresh replaces the list and
 * restarts the cursor; a load-more appends and advances it through updateCursor. updateLayoutState
 * derives empty-state visibility and load-more availability from the shared flags, so it runs
 * after they change. The first fetch is started from onResume through loadIfNeeded.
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
import app.resources.ResourceIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.ShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.mapCardModelPage
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.repository.DramaRepository
import app.model.DramaArgs
import app.model.ShortDramaItem
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaNewBinding
import insets.WindowInsets
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ShortDramaNewFragment : BaseFragment<BaseViewModel, FragmentShortDramaNewBinding>() {

    companion object {
        /**
         * Converted to pixels once, when the companion is initialized.
         */
        private val GRID_SPACING = 16.dpToPx()
        private val GRID_ROW_SPACING = 17.dpToPx()
    }

    private val dramaAdapter = ShortDramaAdapter { item, position ->
        openDramaPlayer(item, position)
    }
    private val skeletonAdapter = ShortDramaSkeletonAdapter()

    private var currentPage = 1
    private var dramas: List<ShortDramaItem> = emptyList()
    private var lastRefreshTime = 0L
    /**
     * The next-page cursor; fetchPage ignores it on refresh, and updateCursor sets it to null when
     * a page gives no usable value.
     */
    private var cursorTime: String? = null
    private var cursorId: Long? = null
    private var hasMore = false
    private var initialLoaded = false
    private var refreshRequested = false
    private var skeletonShowing = false
    private var loading = false
    // Incremented per request so that results of superseded loads are ignored.
    private var requestId = 0
    private var loadJob: Job? = null
    /**
     * Layout padding captured in initViews so inset handling adds to this base instead of to
     * already-inset padding.
     */
    private var basePaddingTop = 0
    private var basePaddingBottom = 0

    private fun applyWindowInsets() {
        // Top padding is recomputed from the stored base on every emission, so repeated inset
        // events do not stack.
        collectEventFlow { insets: WindowInsets ->
            requireBinding().bottomContainer.setPadding(
                requireBinding().bottomContainer.paddingLeft,
                basePaddingTop + insets.statusBarHeight(),
                requireBinding().bottomContainer.paddingRight,
                requireBinding().bottomContainer.paddingBottom
            )
            applyNavigationBarPadding(insets.navigationBarHeight(), requireBinding().listView, basePaddingBottom)
        }
    }

    /**
     * Both cursor parts must be present as well as the flag; for example hasNext true with a blank
     * nextCursorTime yields false and disables load-more.
     */
    private fun hasNextCursor(page: CursorPageVO<*>): Boolean {
        return page.hasNext && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null
    }

    private fun setupRecyclerView() {
        val recyclerView = requireBinding().listView
        val layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = null

        // Prevents a second decoration on the same RecyclerView, which would double the spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(GridSpacingDecoration())
        }
    }

    private fun setupBackButton() {
        requireBinding().topContainer.setDebouncedClickListener {
            navigateUp()
        }
    }

    private fun setupRefreshLayout() {
        requireBinding().refreshLayout.setContentScrollTarget(requireBinding().listView)
        requireBinding().refreshLayout.setLastRefreshTime(lastRefreshTime)
        requireBinding().refreshLayout.setOnRefreshListener {
            // A skeleton appears on pull-to-refresh only when nothing has loaded yet; otherwise
            // the current items stay visible.
            reloadWithSkeleton(showSkeleton = !initialLoaded && dramas.isEmpty())
        }
        requireBinding().refreshLayout.setOnLoadMoreListener {
            loadNextPage()
        }
    }

    private fun loadDramas(showSkeleton: Boolean, refresh: Boolean) {
        // The captured id is compared after the fetch, so any newer call or onDestroyView makes
        // this response be dropped.
        val currentRequestId = ++requestId
        // At most one load runs; the cancelled job's finally skips resetting loading because its
        // id is now stale.
        loadJob?.cancel()
        loading = true
        if (showSkeleton) {
            showSkeleton()
        }
        updateLayoutState()

        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = fetchPage(refresh)
                val page = withContext(Dispatchers.Default) {
                    response.mapCardModelPage()
                }
                if (currentRequestId == requestId) {
                    if (refresh) {
                        currentPage = 1
                        dramas = page.records
                        lastRefreshTime = System.currentTimeMillis()
                        requireBinding().refreshLayout.setLastRefreshTime(lastRefreshTime)
                        submitItems(dramas)
                        initialLoaded = true
                        requireBinding().listView.scrollToPosition(0)
                        // Passing whether a next page exists lets the refresh layout know if more
                        // can load.
                        requireBinding().refreshLayout.finishRefresh(hasNextCursor(page))
                    } else {
                        currentPage++
                        dramas = dramas + page.records
                        submitItems(dramas)
                        requireBinding().refreshLayout.finishLoadMore(hasNextCursor(page))
                    }
                    updateCursor(page)
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled load is not logged or toasted as a failure.
                throw e
            } catch (e: Throwable) {
                CrashLogger.error("ShortDramaNewFragment", "load new drama page failed", e)
                ToastHelper.showToast(e.getErrorMessage(), ToastType.Confirmation)
                if (!refresh) {
                    // hasMore is left unchanged, so the user can retry the same cursor.
                    requireBinding().refreshLayout.finishLoadMore(hasMore)
                } else {
                    // With nothing shown, an empty list replaces the skeleton so the empty state
                    // can appear; existing items survive a failed refresh.
                    if (dramas.isEmpty()) {
                        submitItems(emptyList())
                        initialLoaded = true
                    }
                    requireBinding().refreshLayout.finishRefresh(false)
                }
            } finally {
                // Only the current request may clear loading, since a superseding request owns the
                // flag; the view check avoids touching a destroyed binding.
                if (currentRequestId == requestId && view != null) {
                    loading = false
                    updateLayoutState()
                }
            }
        }
    }

    private fun loadNextPage() {
        if (loading) {
            // A gesture made during a running load is closed at once rather than queued.
            requireBinding().refreshLayout.finishLoadMore(hasMore)
            return
        }
        if (!initialLoaded) {
            // Before the first successful load, a load-more gesture starts the initial load
            // instead.
            requireBinding().refreshLayout.finishLoadMore(false)
            loadIfNeeded()
            return
        }
        val nextCursorTime = cursorTime
        // Reads the cursor time into a local so the blank check and later use see the same value.
        if (!hasMore || nextCursorTime.isNullOrBlank() || cursorId == null) {
            requireBinding().refreshLayout.finishLoadMore(false)
            updateLayoutState()
            return
        }
        loadDramas(showSkeleton = false, refresh = false)
    }

    private fun openDramaPlayer(item: ShortDramaItem, position: Int) {
        // With no loaded list, the player gets a one-item list holding the tapped drama.
        val sourceList = dramas.ifEmpty { listOf(item) }
        val itemIndex = sourceList.indexOfFirst { it.id == item.id }
        val startIndex = if (itemIndex >= 0) {
            itemIndex
        } else {
            // Fallback when the id is not found: position 7 with 5 items clamps to 4; the list is
            // never empty here, so the upper bound is at least 0.
            position.coerceIn(0, (sourceList.size - 1).coerceAtLeast(0))
        }
        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayerFragment,
            DramaArgs.toBundle(sourceList, startIndex)
        )
    }

    private fun reloadWithSkeleton(showSkeleton: Boolean) {
        loadDramas(showSkeleton = showSkeleton, refresh = true)
    }

    /**
     * Suspends until the adapter reports the submission finished, so the scroll to top and
     * finishRefresh run after the new items are in place.
     */
    private suspend fun submitItems(items: List<ShortDramaItem>) {
        skeletonShowing = false
        if (requireBinding().listView.adapter != dramaAdapter) {
            requireBinding().listView.adapter = dramaAdapter
        }
        suspendCancellableCoroutine { continuation ->
            dramaAdapter.submitItems(items) {
                // The continuation may already be cancelled with the job, so it is resumed only
                // while active.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
        }
    }

    private suspend fun fetchPage(isRefresh: Boolean): CursorPageVO<DramaCardVO> {
        // A refresh sends null cursors to get the first page; each page asks for 12 items.
        val pageCursorTime = if (isRefresh) null else cursorTime
        val pageCursorId = if (isRefresh) null else cursorId
        return DramaRepository.getDramaList(
            cursorTime = pageCursorTime,
            cursorId = pageCursorId,
            size = 12
        )
    }

    private fun loadIfNeeded() {
        // refreshRequested stops repeated onResume calls from starting duplicate initial loads; a
        // refresh already running from the layout is left alone.
        if (refreshRequested || initialLoaded) return
        refreshRequested = true
        if (requireBinding().refreshLayout.isRefreshing()) return
        reloadWithSkeleton(showSkeleton = true)
    }

    private fun showSkeleton() {
        skeletonShowing = true
        // Eighteen placeholder cells, six rows of three columns.
        skeletonAdapter.setItemCount(18)
        if (requireBinding().listView.adapter != skeletonAdapter) {
            requireBinding().listView.adapter = skeletonAdapter
        }
        updateLayoutState()
    }

    private fun updateCursor(page: CursorPageVO<ShortDramaItem>) {
        hasMore = hasNextCursor(page)
        // A blank time is stored as null so loadNextPage treats it as no cursor.
        cursorTime = page.nextCursorTime?.takeIf { it.isNotBlank() }
        cursorId = page.nextCursorId
    }

    private fun updateLayoutState() {
        // The empty state needs a finished load, no items and no skeleton; load-more further needs
        // no running load and a next page.
        val showEmpty = initialLoaded && dramas.isEmpty() && !skeletonShowing
        requireBinding().emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        requireBinding().listView.visibility = if (showEmpty) View.GONE else View.VISIBLE
        requireBinding().refreshLayout.setLoadMoreEnabled(
            initialLoaded &&
                dramas.isNotEmpty() &&
                !skeletonShowing &&
                !loading &&
                hasMore
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        basePaddingTop = requireBinding().bottomContainer.paddingTop
        basePaddingBottom = requireBinding().listView.paddingBottom
        // Restores the counters from saved state, defaulting to 1 and 0 on a fresh start.
        currentPage = savedInstanceState?.getInt("current_page") ?: 1
        lastRefreshTime = savedInstanceState?.getLong("last_refresh_time") ?: 0L
        setupBackButton()
        setupRecyclerView()
        setupRefreshLayout()
        applyWindowInsets()
        // The skeleton fills the grid until onResume starts the first load.
        showSkeleton()
    }

    override fun onDestroyView() {
        // Invalidates any in-flight response and resets the flags so loadIfNeeded loads again when
        // the view is recreated.
        requestId++
        loadJob?.cancel()
        loadJob = null
        loading = false
        refreshRequested = false
        initialLoaded = false
        // The adapters are fragment fields that outlive the view, so the destroyed RecyclerView is
        // detached from them.
        requireBinding().listView.adapter = null
        super.onDestroyView()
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

    class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return

            val spanCount = 3
            // Column c gets left S*c/3 and right S-(c+1)*S/3 with integer division; with S=48 the
            // columns get 0/32, 16/16 and 32/0, so each gap between neighbours is 48.
            val column = position % spanCount

            outRect.left = GRID_SPACING * column / spanCount
            outRect.right = GRID_SPACING - (column + 1) * GRID_SPACING / spanCount

            // The first row has no top offset; later rows are separated by the row spacing.
            outRect.top = if (position >= spanCount) {
                GRID_ROW_SPACING
            } else {
                0
            }
        }
    }
}
