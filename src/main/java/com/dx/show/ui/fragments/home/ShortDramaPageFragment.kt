/*
 * Shows a three-column grid of drama cards for one tab id and an optional search keyword. It loads
 * pages by cursor from DramaRepository and mirrors list, cursor and refresh time into a ViewModel,
 * so a recreated view restores them. The initial load and pull-to-refresh call loadDramaPage with
 * reset true; load-more calls it with reset false and appends using the stored cursor. Each
 * request takes a new requestVersion, and its result, error and finish steps touch state or views
 * only while that version is still current and the binding is alive. A skeleton adapter fills the
 * grid until renderDramaItems swaps in the real adapter and waits for the list to commit.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.CrashLogger
import app.logging.dpToPx
import app.logging.getErrorMessage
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
import com.dx.show.app.viewmodel.ShortDramaPageState
import com.dx.show.app.viewmodel.ShortDramaPageViewModel
import com.dx.show.databinding.FragmentShortDramaPageBinding
import com.dx.show.ui.fragments.attachNavigationScroll
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class ShortDramaPageFragment : BaseFragment<ShortDramaPageViewModel, FragmentShortDramaPageBinding>() {

    override fun isLazyLoadEnabled(): Boolean = lazyLoadEnabled

    override fun shouldAutoShowTeenMode(): Boolean = keepStateOnPause

    private val lazyLoadEnabled = true
    /**
     * A tapped card opens the player with the whole loaded list, positioned at that card.
     */
    private val dramaAdapter = ShortDramaAdapter { item, position ->
        openDramaPlayer(item = item, position = position)
    }
    private val skeletonAdapter = ShortDramaSkeletonAdapter()
    private var keepStateOnPause = false
    private var tabId: Long? = null
    private var keyword: String? = null
    private var dramaItems: List<ShortDramaItem> = emptyList()
    private var lastRefreshTime = 0L
    private var nextCursorTime: String? = null
    private var nextCursorId: Long? = null
    private var hasMore = false
    private var loaded = false
    private var initRequested = false
    private var skeletonShowing = false
    private var loading = false
    /**
     * Raised by every request and by onDestroyView; a coroutine acts only if the number it
     * captured still equals this value.
     */
    private var requestVersion = 0
    private var loadJob: Job? = null

    override fun createViewModel(): ShortDramaPageViewModel {
        val currentTabId = arguments?.getLong(KEY_TAB_ID, -1L) ?: -1L
        val currentKeyword = arguments?.getString(KEY_KEYWORD).orEmpty()
        // With no keyword the ViewModel is owned by the parent fragment and keyed by tab id, so a
        // recreated page for the same tab finds the same state. Tab 5 without a keyword uses the
        // key "short_drama_page:5:", and no tab uses "short_drama_page:-1:".
        val owner = if (currentKeyword.isBlank()) requireParentFragment() else this
        return ViewModelProvider(owner)[
            "short_drama_page:$currentTabId:$currentKeyword",
            ShortDramaPageViewModel::class.java
        ]
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The -1L stored by newInstance maps back to null, and a blank keyword becomes null, so
        // the repository gets null for either.
        tabId = arguments?.getLong(KEY_TAB_ID, -1L)?.takeIf { it != -1L }
        keyword = arguments?.getString(KEY_KEYWORD)?.trim()?.takeIf(String::isNotBlank)
        val uiState = viewModel.uiState
        dramaItems = uiState.items
        loaded = uiState.hasLoaded
        hasMore = uiState.hasMore
        nextCursorTime = uiState.nextCursorTime
        nextCursorId = uiState.nextCursorId
        lastRefreshTime = uiState.lastRefreshTime

        setupRecyclerView()
        val binding = requireBinding()
        attachNavigationScroll(binding.listView, refreshLayout = binding.refreshLayout)
        setupRefreshAndLoadMore()

        // Cached content is rendered again; the layout state is refreshed only if the view still
        // exists after the adapter commits.
        if (loaded) {
            viewLifecycleOwner.lifecycleScope.launch {
                if (renderDramaItems(dramaItems)) {
                    refreshLayoutState()
                }
            }
        } else {
            showSkeleton()
        }
    }

    override fun initData() {
        requestInitialLoad()
    }

    /**
     * The default shows the skeleton only before anything has loaded, so pulling to refresh over
     * existing cards keeps them visible.
     */
    private fun refreshDramaPage(showSkeleton: Boolean = !loaded && dramaItems.isEmpty()) {
        loadDramaPage(showSkeleton = showSkeleton, reset = true)
    }

    private fun loadDramaPage(showSkeleton: Boolean, reset: Boolean) {
        val binding = bindingForCallback("drama_request") ?: return

        // The version is taken before the old job is cancelled, so that job's callbacks already
        // count as superseded.
        val version = ++requestVersion
        loadJob?.cancel()
        loading = true
        if (showSkeleton) {
            showSkeleton()
        }
        // With loading now true, this disables load-more while the request runs.
        refreshLayoutState()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Mapping from DramaCardVO to ShortDramaItem runs on the Default dispatcher rather
                // than the main thread.
                val page = fetchDramaPage(reset)
                    .let { rawPage ->
                        withContext(Dispatchers.Default) {
                            rawPage.mapCardModelPage()
                        }
                    }
                // Results of a superseded request are dropped.
                val currentBinding = if (version == requestVersion) {
                    bindingForCallback("drama_result", binding)
                } else {
                    null
                }
                if (currentBinding != null) {
                    if (reset) {
                        // A reset replaces the list and returns to the top; load-more below
                        // appends the new records instead.
                        dramaItems = page.records
                        loaded = true
                        lastRefreshTime = System.currentTimeMillis()
                        requireBinding().refreshLayout.setLastRefreshTime(lastRefreshTime)
                        updateCursor(page)
                        publishState()
                        if (renderDramaItems(dramaItems)) {
                            requireBinding().listView.scrollToPosition(0)
                            requireBinding().refreshLayout.finishRefresh(hasMorePages(page))
                        }
                    } else {
                        dramaItems = dramaItems + page.records
                        updateCursor(page)
                        publishState()
                        if (renderDramaItems(dramaItems)) {
                            requireBinding().refreshLayout.finishLoadMore(hasMorePages(page))
                        }
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that a cancelled job is neither logged nor shown as
                // a toast.
                throw error
            } catch (error: Exception) {
                CrashLogger.error("ShortDramaPageFragment", "load drama page failed", error)
                val currentBinding = if (version == requestVersion) {
                    bindingForCallback("drama_error", binding)
                } else {
                    null
                }
                if (currentBinding != null) {
                    ToastHelper.showToast(error.getErrorMessage(), ToastType.Confirmation)
                    if (reset) {
                        // A failed refresh still counts as loaded, so the empty state can replace
                        // the skeleton. Existing items are kept, and an empty list is rendered
                        // only to swap out the skeleton adapter.
                        loaded = true
                        publishState()
                        val rendered = if (dramaItems.isEmpty()) {
                            renderDramaItems(emptyList())
                        } else {
                            true
                        }
                        if (rendered) {
                            requireBinding().refreshLayout.finishRefresh(false)
                        }
                    } else {
                        // A failed load-more keeps the current hasMore value, so the user can
                        // retry.
                        requireBinding().refreshLayout.finishLoadMore(hasMore)
                    }
                }
            } finally {
                // Only the current request clears loading; a superseded job's finally block leaves
                // the flag to the newer request.
                val currentBinding = if (version == requestVersion) {
                    bindingForCallback("drama_finished", binding)
                } else {
                    null
                }
                if (currentBinding != null) {
                    loading = false
                    refreshLayoutState()
                }
            }
        }
    }

    private fun openDramaPlayer(item: ShortDramaItem, position: Int) {
        // When nothing is loaded, the tapped item alone is passed. The position is found by id
        // first; otherwise the adapter position is clamped. With 3 items, position 5 and no id
        // match, coerceIn(0, 2) gives 2.
        val items = dramaItems.ifEmpty { listOf(item) }
        val targetPosition = items.indexOfFirst { it.id == item.id }
            .takeIf { it >= 0 }
            ?: position.coerceIn(0, (items.size - 1).coerceAtLeast(0))
        navigateMainWithBottomAnim(
            destinationId = ResourceIds.actionShortDramaPlayer,
            args = DramaArgs.toBundle(items, targetPosition)
        )
    }

    private suspend fun renderDramaItems(items: List<ShortDramaItem>): Boolean {
        // Returns false when the view is gone before or after the commit, so callers skip further
        // view work.
        val binding = bindingForCallback("drama_render") ?: return false
        skeletonShowing = false
        if (binding.listView.adapter !== dramaAdapter) {
            binding.listView.adapter = dramaAdapter
        }
        // Suspends until the adapter has committed the new list.
        suspendCancellableCoroutine<Unit> { continuation ->
            dramaAdapter.submitItems(items, ResumeRunnable(continuation))
        }
        return bindingForCallback("drama_commit", binding) != null
    }

    private suspend fun fetchDramaPage(reset: Boolean): CursorPageVO<DramaCardVO> {
        // A reset sends null cursors, which asks for the first page.
        return DramaRepository.getDramaList(
            tabId = tabId,
            keyword = keyword,
            cursorTime = nextCursorTime.takeUnless { reset },
            cursorId = nextCursorId.takeUnless { reset },
            size = PAGE_SIZE
        )
    }

    private fun requestInitialLoad() {
        // Prevents duplicate initial requests; onDestroyView clears initRequested so a new view
        // can ask again if nothing has loaded.
        if (initRequested || loaded) return
        initRequested = true
        val binding = requireBinding()
        // If a refresh is already running, no second request is started.
        if (!binding.refreshLayout.isRefreshing()) {
            refreshDramaPage(true)
        }
    }

    private fun showSkeleton() {
        skeletonShowing = true
        // 18 placeholders fill six rows of three columns.
        skeletonAdapter.setItemCount(SKELETON_ITEM_COUNT)
        val binding = requireBinding()
        if (binding.listView.adapter !== skeletonAdapter) {
            binding.listView.adapter = skeletonAdapter
        }
        refreshLayoutState()
    }

    private fun updateCursor(page: CursorPageVO<ShortDramaItem>) {
        hasMore = hasMorePages(page)
        // A blank cursor time is stored as null, which tryLoadMore then treats as the end of the
        // list.
        nextCursorTime = page.nextCursorTime?.takeIf { it.isNotBlank() }
        nextCursorId = page.nextCursorId
    }

    private fun hasMorePages(page: CursorPageVO<*>): Boolean {
        // hasNext alone is not enough, because the next request needs both cursor parts.
        return page.hasNext && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null
    }

    private fun refreshLayoutState() {
        // The empty state appears only after a load has finished with no items and the skeleton
        // has been removed.
        val showEmpty = loaded && dramaItems.isEmpty() && !skeletonShowing
        val binding = requireBinding()
        binding.emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        binding.listView.visibility = if (showEmpty) View.GONE else View.VISIBLE
        // Load-more requires loaded content, no skeleton, no request in flight, and a further
        // page.
        binding.refreshLayout.setLoadMoreEnabled(loaded && dramaItems.isNotEmpty() && !skeletonShowing && !loading && hasMore)
    }

    private fun publishState() {
        // Called after every state change, so a recreated view can restore from uiState.
        viewModel.uiState = ShortDramaPageState(
            items = dramaItems,
            hasLoaded = loaded,
            hasMore = hasMore,
            nextCursorTime = nextCursorTime,
            nextCursorId = nextCursorId,
            lastRefreshTime = lastRefreshTime
        )
    }

    override fun onDestroyView() {
        // Bumping the version makes every in-flight callback fail its check, so none of them touch
        // this view after it is destroyed.
        requestVersion++
        loadJob?.cancel()
        loadJob = null
        initRequested = false
        loading = false
        requireBinding().refreshLayout.release()
        super.onDestroyView()
    }

    private fun tryLoadMore() {
        val binding = requireBinding()
        // A request is already running, so the load-more indicator is closed at once and nothing
        // new starts.
        if (loading) {
            binding.refreshLayout.finishLoadMore(hasMore)
            return
        }
        // Load-more before the first page turns into the initial load.
        if (!loaded) {
            binding.refreshLayout.finishLoadMore(false)
            requestInitialLoad()
            return
        }
        // Without a next page or a complete cursor, load-more stops and the layout state disables
        // it.
        if (!hasMore || nextCursorTime.isNullOrBlank() || nextCursorId == null) {
            binding.refreshLayout.finishLoadMore(false)
            refreshLayoutState()
            return
        }
        loadDramaPage(showSkeleton = false, reset = false)
    }

    private fun setupRecyclerView() {
        val binding = requireBinding()
        binding.listView.apply {
            layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
            // With no item animator, updates to the list are not animated.
            itemAnimator = null
            // Guards against stacking a second spacing decoration on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingDecoration())
            }
        }
    }

    private fun setupRefreshAndLoadMore() {
        val binding = requireBinding()
        binding.refreshLayout.setContentScrollTarget(binding.listView)
        binding.refreshLayout.setLastRefreshTime(lastRefreshTime)
        binding.refreshLayout.setOnRefreshListener {
            refreshDramaPage()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            tryLoadMore()
        }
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
            // The horizontal spacing is split so that every gap between columns totals one spacing
            // and the outer edges get none. With 48 px, column 0 gets left 0 and right 32, column
            // 1 gets 16 and 16, and column 2 gets 32 and 0.
            val column = position % SPAN_COUNT
            outRect.left = itemSpacingHorizontal * column / SPAN_COUNT
            outRect.right = itemSpacingHorizontal - (itemSpacingHorizontal * (column + 1) / SPAN_COUNT)
            // The first row has no top gap; every later row gets the vertical spacing.
            outRect.top = if (position >= SPAN_COUNT) itemSpacingVertical else 0
        }
    }

    companion object {
        private const val KEY_TAB_ID = "tab_id"
        private const val KEY_KEYWORD = "keyword"
        private const val PAGE_SIZE = 12
        private const val SKELETON_ITEM_COUNT = 18
        private const val SPAN_COUNT = 3
        private val itemSpacingHorizontal = dpToPx(16)
        private val itemSpacingVertical = dpToPx(17)

        fun newInstance(tabId: Long?, keyword: String?): ShortDramaPageFragment {
            val f = ShortDramaPageFragment()
            val b = Bundle()
            // A null tab is stored as -1L, and the keyword is stored trimmed only when it is not
            // blank.
            b.putLong(KEY_TAB_ID, tabId ?: -1L)
            if (!keyword?.trim().isNullOrBlank()) {
                b.putString(KEY_KEYWORD, keyword?.trim())
            }
            f.arguments = b
            return f
        }
    }

    private class ResumeRunnable(
        private val cont: CancellableContinuation<Unit>
    ) : Runnable {
        override fun run() {
            // The adapter callback can arrive after the coroutine was cancelled; checking isActive
            // means only a live continuation is resumed.
            if (cont.isActive) cont.resume(Unit)
        }
    }
}
