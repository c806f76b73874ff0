/*
 * Shows short dramas in a paged three-column grid, under a filter bar of five option rows that is
 * built at runtime. Choosing an option clears the paging state and reloads. loadPage fetches a
 * cursor page from DramaRepository, filters and sorts it locally off the main thread, then submits
 * it to the adapter. Each load takes a new requestId, and its result is applied only if no newer
 * load has started. A skeleton adapter fills the list until the first real submit.
 * refreshViewState derives the empty-state and load-more switches from the shared hasLoaded,
 * hasMore, loading and showingSkeleton flags.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import insets.WindowInsets
import app.logging.CrashLogger
import app.logging.dpToPx
import app.logging.getErrorMessage
import app.logging.setDebouncedClickListener
import app.model.DramaArgs
import app.model.ShortDramaItem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.ResourceIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.ShortDramaAdapter
import com.dx.show.app.adapter.ShortDramaSkeletonAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.toCardModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.DramaCardVO
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaFilterBinding
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ShortDramaFilterFragment : BaseFragment<BaseViewModel, FragmentShortDramaFilterBinding>() {

    /**
     * Holds one filter row's option labels in display order; index 0 is the default that
     * restoreSelection falls back to.
     */
    private data class FilterGroup(val options: List<String>)

    companion object {
        /**
         * These dp sizes are converted to pixels once, when the companion object is initialised.
         */
        private val FILTER_ROW_HEIGHT = 49.dpToPx()
        private val CHIP_HEIGHT = 32.dpToPx()
        private val CHIP_MARGIN_START = 13.dpToPx()
        private val CHIP_PADDING = 14.dpToPx()
        private val GRID_SPACING = 16.dpToPx()
        private val GRID_ROW_SPACING = 17.dpToPx()
        /**
         * The page is filtered after it arrives, so a page of 12 fetched records can show fewer
         * cards, or none.
         */
        private const val PAGE_SIZE = 12
        private const val SKELETON_ITEM_COUNT = 12
        /**
         * Both are positions in filterGroups. getSelectedFilterTerms skips both groups, and the
         * recommend group is used only for sorting.
         */
        private const val RECOMMEND_GROUP_INDEX = 2
        private const val TIME_GROUP_INDEX = 4
        private const val TAG = "ShortDramaFilterFragment"
        private const val KEY_CURRENT_PAGE = "current_page"
        private const val KEY_LAST_REFRESH_TIME = "last_refresh_time"
        private const val KEY_SELECTED_FILTERS = "selected_filters"
    }

    /**
     * Card clicks from the adapter are routed to openDramaPlayer.
     */
    private val dramaAdapter = ShortDramaAdapter(::openDramaPlayer)
    private val skeletonAdapter = ShortDramaSkeletonAdapter()
    /**
     * The order matters: the two group index constants point into this list, and the saved
     * selection array is matched to it by position.
     */
    private val filterGroups = listOf(
        FilterGroup(listOf("全部主题", "女性成长", "奇幻", "宫斗", "仙侠", "权谋", "喜剧")),
        FilterGroup(listOf("全部背景", "现代", "都市", "古代", "乡村", "年代", "职场", "校园")),
        FilterGroup(listOf("全部推荐", "最新上架", "最高热度", "最高收藏")),
        FilterGroup(listOf("全部受众", "男频", "女频")),
        FilterGroup(listOf("全部时间", "7天上新", "14天上新", "30天上新"))
    )
    /**
     * Holds one selected option index per group, in filterGroups order; restoreSelection fills it
     * before the filter bar is built.
     */
    private val selectedIndexes = mutableListOf<Int>()
    /**
     * Holds each row's chips in filterGroups order. It is rebuilt by setupFilterBar and cleared in
     * onDestroyView, so highlight updates without a view do nothing.
     */
    private val optionViews = mutableListOf<List<TextView>>()

    /**
     * Reset to 1 by a refresh and increased by each load-more; beyond that it is only saved and
     * restored.
     */
    private var currentPage = 1
    private var lastRefreshTime = 0L
    private var dramaItems: List<ShortDramaItem> = emptyList()
    /**
     * This is the cursor for the next load-more. loadMore goes ahead only when the time is
     * non-blank and the id is non-null.
     */
    private var nextCursorTime: String? = null
    private var nextCursorId: Long? = null
    private var hasMore = false
    /**
     * hasLoaded turns true after a refresh result, or after a refresh fails with nothing shown.
     * autoLoadRequested keeps requestInitialLoad to a single start per view.
     */
    private var hasLoaded = false
    private var autoLoadRequested = false
    private var showingSkeleton = false
    private var loading = false
    /**
     * Increased by every load and by onDestroyView. A running load compares its captured copy
     * against this to discard outdated results.
     */
    private var requestId = 0
    private var loadJob: Job? = null
    /**
     * These are the layout's own paddings, kept so that inset changes are added to the base value
     * instead of piling up.
     */
    private var contentPaddingTop = 0
    private var listPaddingBottom = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // The paddings must be read before setupWindowInsets changes them, and the selection must
        // be restored before setupFilterBar so the first highlight matches it. The skeleton is
        // shown last, while onResume starts the actual loading.
        contentPaddingTop = requireBinding().bottomContainer.paddingTop
        listPaddingBottom = requireBinding().listView.paddingBottom
        currentPage = savedInstanceState?.getInt(KEY_CURRENT_PAGE) ?: 1
        lastRefreshTime = savedInstanceState?.getLong(KEY_LAST_REFRESH_TIME) ?: 0L
        restoreSelection(savedInstanceState)
        setupBackButton()
        setupFilterBar()
        setupRecyclerView()
        setupRefreshLayout()
        setupWindowInsets()
        showSkeleton()
    }

    private fun setupBackButton() {
        requireBinding().topContainer.setDebouncedClickListener {
            navigateUp()
        }
    }

    private fun setupWindowInsets() {
        // Each insets event recomputes the top padding from the stored base. For example, a base
        // of 0 and a 24px status bar gives 24px every time, not 48px after a second event.
        collectEventFlow { insets: WindowInsets ->
            requireBinding().bottomContainer.setPadding(
                requireBinding().bottomContainer.paddingLeft,
                contentPaddingTop + insets.top,
                requireBinding().bottomContainer.paddingRight,
                requireBinding().bottomContainer.paddingBottom
            )
            applyNavigationBarPadding(insets.bottom, requireBinding().listView, listPaddingBottom)
        }
    }

    private fun setupFilterBar() {
        // Clearing first lets the bar be rebuilt without duplicating rows or chip lists.
        requireBinding().filterLayout.removeAllViews()
        optionViews.clear()
        filterGroups.forEachIndexed { groupIndex, group ->
            val optionTextViews = mutableListOf<TextView>()
            val scrollView = HorizontalScrollView(requireContext()).apply {
                isHorizontalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
                clipChildren = true
                clipToPadding = true
            }
            val optionLayout = LinearLayout(requireContext()).apply {
                gravity = Gravity.CENTER_VERTICAL
                orientation = LinearLayout.HORIZONTAL
                clipChildren = true
                clipToPadding = true
            }
            // Each chip's listener captures its own group and option index.
            group.options.forEachIndexed { optionIndex, option ->
                val optionView = createOptionView(option).apply {
                    setDebouncedClickListener {
                        onOptionSelected(groupIndex, optionIndex)
                    }
                }
                optionLayout.addView(
                    optionView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        CHIP_HEIGHT
                    ).apply {
                        // Only chips after the first get a start margin, so each row starts flush.
                        if (optionIndex > 0) {
                            marginStart = CHIP_MARGIN_START
                        }
                    }
                )
                optionTextViews += optionView
            }
            scrollView.addView(
                optionLayout,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            requireBinding().filterLayout.addView(
                scrollView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    FILTER_ROW_HEIGHT
                )
            )
            // The row is added before updateOptionHighlight so the lookup at groupIndex finds
            // these chips.
            optionViews += optionTextViews
            updateOptionHighlight(groupIndex)
        }
    }

    private fun createOptionView(title: String): TextView {
        return TextView(requireContext()).apply {
            text = title
            gravity = Gravity.CENTER
            includeFontPadding = false
            maxLines = 1
            textSize = 14f
            setPadding(CHIP_PADDING, 0, CHIP_PADDING, 0)
        }
    }

    private fun restoreSelection(savedInstanceState: Bundle?) {
        val savedSelection = savedInstanceState?.getIntArray(KEY_SELECTED_FILTERS)
        selectedIndexes.clear()
        // Saved entries are matched by position. A missing entry becomes 0, and an out-of-range
        // one is clamped, so a saved 9 in a four-option group becomes 3.
        filterGroups.forEachIndexed { index, group ->
            selectedIndexes += savedSelection?.getOrNull(index)?.coerceIn(group.options.indices) ?: 0
        }
    }

    private fun setupRecyclerView() {
        requireBinding().listView.apply {
            // Three columns, which matches the % 3 arithmetic in GridSpacingDecoration.
            layoutManager = GridLayoutManager(requireContext(), 3)
            itemAnimator = null
            // The guard keeps a single spacing decoration if this runs again on the same
            // RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingDecoration())
            }
        }
    }

    private fun setupRefreshLayout() {
        requireBinding().refreshLayout.apply {
            setContentScrollTarget(requireBinding().listView)
            setLastRefreshTime(lastRefreshTime)
            // A pull-to-refresh reloads from the first page, and the load-more gesture continues
            // from the stored cursor.
            setOnRefreshListener {
                reload()
            }
            setOnLoadMoreListener {
                loadMore()
            }
        }
    }

    /**
     * By default the skeleton is shown only when nothing has loaded and the list is empty, such as
     * after a filter change cleared it.
     */
    private fun reload(showSkeletonContent: Boolean = hasLoaded.not() && dramaItems.isEmpty()) {
        loadPage(showSkeletonContent = showSkeletonContent, refresh = true)
    }

    private fun loadPage(showSkeletonContent: Boolean, refresh: Boolean) {
        // The id is taken before the previous job is cancelled, so that job's finally block sees a
        // mismatch and leaves loading alone.
        val currentRequestId = ++requestId
        loadJob?.cancel()
        loading = true
        if (showSkeletonContent) {
            showSkeleton()
        }
        // While loading is true, refreshViewState keeps load-more disabled.
        refreshViewState()

        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val page = fetchPage(isRefresh = refresh)
                // Filtering and sorting run on Dispatchers.Default. The filter terms are read from
                // selectedIndexes at that moment.
                val processedPage = withContext(Dispatchers.Default) {
                    filterPage(page)
                }

                // A newer request or onDestroyView has moved requestId on, so this result is
                // dropped.
                if (currentRequestId != requestId) return@launch

                // A refresh replaces the list, while load-more appends. For example, 10 shown plus
                // 4 new matches gives 14 items and currentPage 2.
                if (refresh) {
                    currentPage = 1
                    dramaItems = processedPage.records
                    lastRefreshTime = System.currentTimeMillis()
                    requireBinding().refreshLayout.setLastRefreshTime(lastRefreshTime)
                    submitDramaItems(dramaItems)
                    hasLoaded = true
                    // After a refresh the grid returns to the top, once submitDramaItems has
                    // finished committing.
                    requireBinding().listView.scrollToPosition(0)
                    requireBinding().refreshLayout.finishLoadMore(hasNextPage(processedPage))
                } else {
                    currentPage += 1
                    dramaItems = dramaItems + processedPage.records
                    submitDramaItems(dramaItems)
                    requireBinding().refreshLayout.finishLoad(hasNextPage(processedPage))
                }

                // The cursor is stored only after a result is accepted, so a dropped or failed
                // load leaves the previous cursor in place.
                applyPageCursor(processedPage)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                CrashLogger.error(TAG, "load filtered drama page failed", e)
                ToastHelper.showToast(e.getErrorMessage(), ToastType.Confirmation)
                // A failed load-more keeps the previous hasMore. A failed refresh with nothing
                // shown submits an empty list, so the empty state can appear.
                if (refresh.not()) {
                    requireBinding().refreshLayout.finishLoad(hasMore)
                } else {
                    if (dramaItems.isEmpty()) {
                        submitDramaItems(emptyList())
                        hasLoaded = true
                    }
                    requireBinding().refreshLayout.finishLoadMore(false)
                }
            } finally {
                // Only the latest request clears loading, and only while a view exists.
                if (currentRequestId == requestId && view != null) {
                    loading = false
                    refreshViewState()
                }
            }
        }
    }

    private fun loadMore() {
        // When a load is already running, the footer is ended with the current hasMore.
        if (loading) {
            requireBinding().refreshLayout.finishLoad(hasMore)
            return
        }
        // A load-more before the first result starts the initial load instead.
        if (hasLoaded.not()) {
            requireBinding().refreshLayout.finishLoad(false)
            requestInitialLoad()
            return
        }
        val cursorTime = nextCursorTime
        // These are the same three conditions as hasNextPage.
        if (hasMore.not() || cursorTime.isNullOrBlank() || nextCursorId == null) {
            requireBinding().refreshLayout.finishLoad(false)
            refreshViewState()
            return
        }
        loadPage(showSkeletonContent = false, refresh = false)
    }

    private fun onOptionSelected(groupIndex: Int, optionIndex: Int) {
        // Choosing the option that is already selected does nothing.
        if (selectedIndexes.getOrNull(groupIndex) == optionIndex) return
        selectedIndexes[groupIndex] = optionIndex
        updateOptionHighlight(groupIndex)
        // The state is reset so that reload's default shows the skeleton. If a refresh is already
        // running, no new load is started here.
        dramaItems = emptyList()
        nextCursorTime = null
        nextCursorId = null
        hasMore = false
        hasLoaded = false
        if (requireBinding().refreshLayout.isRefreshing.not()) {
            reload()
        }
    }

    private fun updateOptionHighlight(groupIndex: Int) {
        // Nothing happens if this group has no selection or no chips yet.
        val selectedIndex = selectedIndexes.getOrNull(groupIndex) ?: return
        val textViews = optionViews.getOrNull(groupIndex) ?: return
        textViews.forEachIndexed { optionIndex, textView ->
            val selected = selectedIndex == optionIndex
            textView.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) ColorIds.textSelected else ColorIds.textNormal
                )
            )
            // Resource 0 clears the background on chips that are not selected.
            textView.setBackgroundResource(
                if (selected) DrawableIds.bgFilterOptionSelected else 0
            )
        }
    }

    /**
     * Returns terms only for the groups that are not skipped, and leaves out options starting with
     * 全部. For example, selections [1,0,2,0,0] give ["女性成长"].
     */
    private fun getSelectedFilterTerms(): List<String> {
        return selectedIndexes.mapIndexedNotNull { groupIndex, selectedIndex ->
            if (groupIndex == RECOMMEND_GROUP_INDEX || groupIndex == TIME_GROUP_INDEX) {
                return@mapIndexedNotNull null
            }
            val option = filterGroups.getOrNull(groupIndex)?.options?.getOrNull(selectedIndex)
            if (option == null || option.startsWith("全部")) null else option
        }
    }

    private fun getSelectedSortOption(): String {
        val selectedIndex = selectedIndexes.getOrNull(RECOMMEND_GROUP_INDEX) ?: 0
        // Falls back to an empty label, which matches neither sort case in sortedDramas.
        return filterGroups.getOrNull(RECOMMEND_GROUP_INDEX)?.options?.getOrNull(selectedIndex).orEmpty()
    }

    private fun requestInitialLoad() {
        // Runs from onResume and from an early loadMore. If a refresh is already running, the flag
        // is still set but no reload starts.
        if (autoLoadRequested || hasLoaded) return
        autoLoadRequested = true
        if (requireBinding().refreshLayout.isRefreshing.not()) {
            reload(showSkeletonContent = true)
        }
    }

    private fun showSkeleton() {
        // The flag is set before refreshViewState so the empty state stays hidden behind the
        // skeleton.
        showingSkeleton = true
        skeletonAdapter.setItemCount(SKELETON_ITEM_COUNT)
        if (requireBinding().listView.adapter != skeletonAdapter) {
            requireBinding().listView.adapter = skeletonAdapter
        }
        refreshViewState()
    }

    private fun openDramaPlayer(drama: ShortDramaItem, position: Int) {
        // The whole loaded list is passed to the player. If the list is empty, only the clicked
        // drama is passed.
        val playList = dramaItems.ifEmpty { listOf(drama) }
        // The start index is found by id. If the id is missing, the adapter position is clamped
        // instead, so position 7 in a list of 5 gives 4.
        val playerPosition = playList.indexOfFirst { it.id == drama.id }
            .takeIf { it >= 0 }
            ?: position.coerceIn(0, (playList.size - 1).coerceAtLeast(0))

        navigateMainWithBottomAnim(
            ResourceIds.shortDramaPlayerFragment,
            DramaArgs.toBundle(
                items = playList,
                initialIndex = playerPosition
            )
        )
    }

    /**
     * Switches from the skeleton adapter if needed. Callers resume only after the commit, so
     * scrollToPosition and the footer calls act on the new items.
     */
    private suspend fun submitDramaItems(items: List<ShortDramaItem>) {
        showingSkeleton = false
        if (requireBinding().listView.adapter != dramaAdapter) {
            requireBinding().listView.adapter = dramaAdapter
        }
        // Suspends until the adapter has committed the new items.
        suspendCancellableCoroutine { continuation ->
            dramaAdapter.submitItems(items, Runnable {
                // The commit callback can arrive after the job was cancelled, and then the
                // continuation is not resumed.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            })
        }
    }

    private fun refreshViewState() {
        // The empty state appears only after a finished load with no items and no skeleton.
        // Load-more needs all five conditions.
        val showEmpty = hasLoaded && dramaItems.isEmpty() && showingSkeleton.not()
        requireBinding().emptyState.visibility = if (showEmpty) View.VISIBLE else View.GONE
        requireBinding().listView.visibility = if (showEmpty) View.GONE else View.VISIBLE
        requireBinding().refreshLayout.setLoadMoreEnabled(hasLoaded && hasMore && dramaItems.isNotEmpty() && showingSkeleton.not() && loading.not())
    }

    private suspend fun fetchPage(isRefresh: Boolean): CursorPageVO<DramaCardVO> {
        // A refresh sends null cursors, which asks for the first page.
        val cursorTime = if (isRefresh) null else nextCursorTime
        val cursorId = if (isRefresh) null else nextCursorId
        return DramaRepository.getDramaList(
            cursorTime = cursorTime,
            cursorId = cursorId,
            size = PAGE_SIZE
        )
    }

    /**
     * hasNext and the cursors pass through unchanged, so paging follows the server even when every
     * record on the page is filtered out.
     */
    private fun filterPage(page: CursorPageVO<DramaCardVO>): CursorPageVO<ShortDramaItem> {
        val selectedTerms = getSelectedFilterTerms()
        return CursorPageVO(
            records = page.records
                .filter { drama -> matchesFilters(drama, selectedTerms) }
                .sortedDramas()
                .map(DramaCardVO::toCardModel),
            hasNext = page.hasNext,
            nextCursorTime = page.nextCursorTime,
            nextCursorId = page.nextCursorId
        )
    }

    private fun applyPageCursor(page: CursorPageVO<ShortDramaItem>) {
        hasMore = hasNextPage(page)
        // A blank cursor time is stored as null, which stops loadMore.
        nextCursorTime = page.nextCursorTime?.takeIf { it.isNotBlank() }
        nextCursorId = page.nextCursorId
    }

    private fun hasNextPage(page: CursorPageVO<*>): Boolean {
        // A next page needs the hasNext flag, a non-blank cursor time and a cursor id.
        return page.hasNext && !page.nextCursorTime.isNullOrBlank() && page.nextCursorId != null
    }

    /**
     * Every term must appear, ignoring case, in at least one of the title, category, plot tags or
     * role tags. With no terms, every drama matches.
     */
    private fun matchesFilters(drama: DramaCardVO, selectedTerms: List<String>): Boolean {
        if (selectedTerms.isEmpty()) return true
        val searchableText = buildList {
            add(drama.title.orEmpty())
            add(drama.primaryCategoryName.orEmpty())
            drama.plotTags.forEach { tag -> tag.tagName?.let { add(it) } }
            drama.roleTags.forEach { tag -> tag.tagName?.let { add(it) } }
        }
        return selectedTerms.all { term ->
            searchableText.any { text -> text.contains(term, ignoreCase = true) }
        }
    }

    private fun List<DramaCardVO>.sortedDramas(): List<DramaCardVO> {
        // Only the two count labels cause a sort; any other label keeps the server order.
        // sortedWith is stable, so ties keep that order.
        return when (getSelectedSortOption()) {
            "最高热度" -> sortedWith(PlayCountComparator())
            "最高收藏" -> sortedWith(FavoriteCountComparator())
            else -> this
        }
    }

    override fun onResume() {
        super.onResume()
        // This starts the first load once per view, on top of the skeleton shown in initViews.
        requestInitialLoad()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT_PAGE, currentPage)
        outState.putLong(KEY_LAST_REFRESH_TIME, lastRefreshTime)
        // The selection is saved by position, which restoreSelection reads back.
        outState.putIntArray(KEY_SELECTED_FILTERS, selectedIndexes.toIntArray())
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Moving requestId on makes a running job's result and finally block ignore this view.
        // Resetting the flags lets the next view load again.
        requestId += 1
        loadJob?.cancel()
        loadJob = null
        loading = false
        autoLoadRequested = false
        hasLoaded = false
        requireBinding().listView.adapter = null
        optionViews.clear()
        super.onDestroyView()
    }

    /**
     * Splits GRID_SPACING across three columns. With 48px, columns get left/right of 0/32, 16/16
     * and 32/0, leaving 48px between cards and none at the outer edges.
     */
    private class GridSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            val column = position % 3
            outRect.left = GRID_SPACING * column / 3
            outRect.right = GRID_SPACING - (column + 1) * GRID_SPACING / 3
            // The first row (positions 0 to 2) gets no top gap.
            outRect.top = if (position >= 3) GRID_ROW_SPACING else 0
        }
    }

    /**
     * Sorts higher play counts first, because the arguments to compareValues are swapped.
     */
    private class PlayCountComparator : Comparator<DramaCardVO> {
        override fun compare(first: DramaCardVO, second: DramaCardVO): Int {
            return compareValues(second.playCount, first.playCount)
        }
    }

    /**
     * Sorts higher favorite counts first, using the same swapped arguments.
     */
    private class FavoriteCountComparator : Comparator<DramaCardVO> {
        override fun compare(first: DramaCardVO, second: DramaCardVO): Int {
            return compareValues(second.favoriteCount, first.favoriteCount)
        }
    }
}
