/*
 * Shows a drama's episode sheet over a scrim, loads its episode ranges through DramaRepository,
 * and fills a row of range tabs and a six-column grid of episode numbers. showEpisodes resets
 * state and then either builds one local range from the episode count or launches loadEpisodes;
 * both paths end by calling setRanges, refreshRanges, refreshRangeSelection, refreshEpisodes and
 * refreshFooter in that order. refreshEpisodes shows cached or computed numbers at once and starts
 * loadRange for a range whose key is not cached yet; loadRange stores its results in episodeCache
 * and numberCache. Every load drops its result when the sheet is hidden, shows another drama, or
 * has moved to another tab. A tap on a cell hides the sheet and passes the cached episode, if
 * there is one, to onEpisodeSelected.
 */
package app.episodes

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import app.logging.CrashLogger
import com.dx.show.R
import com.dx.show.app.adapter.ShortDramaEpisodeAdapter
import com.dx.show.databinding.DialogShortDramaEpisodeBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.dx.show.app.data.model.entities.DramaEpisodeRangeVO
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.repository.DramaRepository
import app.model.ShortDramaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The episode sheet of a short drama shown over the feed pager: the drama's ranges of episodes as
 * tabs and the episode numbers of the selected range as a grid. A tap on an episode hands it to
 * [onEpisodeSelected] with the loaded episode when there is one.
 */
class EpisodeSheetController(
    private val sheetView: View,
    private val scrimView: View,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val onEpisodeSelected: (ShortDramaItem, Int, DramaEpisodeVO?) -> Unit,
) {
    /**
     * Bound once to the given sheet view; ScrollToCurrentRunnable also reaches the grid through
     * it.
     */
    val binding: DialogShortDramaEpisodeBinding = DialogShortDramaEpisodeBinding.bind(sheetView)
    private var item: ShortDramaItem? = null
    private var hasMore = false
    private var loadJob: Job? = null
    /**
     * The numbers last submitted to the adapter.
     */
    private var shownNumbers: List<Int> = emptyList()
    /**
     * The handler wraps this controller, so each tap on a cell reaches handleEpisodeClick with the
     * tapped number.
     */
    private val episodeAdapter = ShortDramaEpisodeAdapter(EpisodeClickHandler(this))

    init {
        binding.episodeRecyclerView.layoutManager = GridLayoutManager(sheetView.context, GRID_SPAN)
        binding.episodeRecyclerView.adapter = episodeAdapter
        // A tap on the scrim goes through dismiss, which also calls onDismiss; hide on its own
        // does not.
        scrimView.setOnClickListener { dismiss() }
    }

    val isShowing: Boolean get() = sheetView.isVisible

    val isExpanded: Boolean get() = isShowing

    /** Opens the sheet for [item] and loads its episode ranges. */
    fun showEpisodes(item: ShortDramaItem) {
        this.item = item
        // Tabs of the previous drama stay on screen until the new load finishes; with ranges
        // cleared, a tap on one finds no range and shows an empty grid.
        ranges = emptyList()
        selectedRange = 0
        binding.titleText.text = item.title
        binding.countText.text = sheetView.context.getString(R.string.episode_sheet_count, item.episodeCount)
        scrimView.isVisible = true
        sheetView.isVisible = true
        // The id must parse as a positive Long; "0" or a non-numeric id gives null and takes the
        // local path, which makes no repository call.
        val dramaId = item.id.toLongOrNull()?.takeIf { it > 0L }
        // Cancelling the earlier load keeps a previous drama's ranges from arriving after this one
        // is shown.
        loadJob?.cancel()
        if (dramaId == null) {
            // With hasMore false, the footer shows the empty text only when the fallback gives no
            // ranges, which happens when episodeCount <= 0.
            setHasMore(false)
            setRanges(fallbackEpisodes(item))
            refreshRanges()
            refreshRangeSelection()
            refreshEpisodes()
            refreshFooter()
            return
        }
        loadJob = scope.launch { loadEpisodes(dramaId, item) }
    }

    fun hide() {
        // Only the range-list load is held in loadJob; running loadRange calls are not cancelled
        // here and are stopped by their isCurrent check instead.
        loadJob?.cancel()
        sheetView.isVisible = false
        scrimView.isVisible = false
    }

    fun dismiss() {
        // The guard makes a second dismiss call do nothing, so onDismiss fires once for each time
        // the sheet is shown.
        if (!isShowing) return
        hide()
        onDismiss()
    }

    fun setSystemBarInsets(top: Int, bottom: Int) {
        // Only the bottom inset is applied, as bottom padding; the other paddings keep their
        // current values.
        sheetView.setPadding(sheetView.paddingLeft, sheetView.paddingTop, sheetView.paddingRight, bottom)
    }

    fun release() {
        hide()
        item = null
        // Emptying both caches makes the next show load every range again.
        episodeCache.clear()
        numberCache.clear()
    }

    private fun currentItem(): ShortDramaItem? = item

    /**
     * Results that arrive after a suspension are checked here: they are used only while the sheet
     * is visible and still shows a drama with the same id.
     */
    private fun isCurrent(item: ShortDramaItem): Boolean = isShowing && this.item?.id == item.id

    /**
     * Without an item this is 0, which falls in no valid range, since valid ranges start at 1.
     */
    private fun currentEpisodeNo(): Int = item?.currentEpisode ?: 0

    private fun setHasMore(value: Boolean) {
        hasMore = value
    }

    private fun setRanges(value: List<EpisodeRange>) {
        ranges = value
        // Selects the tab that contains the current episode: episode 35 with ranges 1..30 and
        // 31..60 gives index 1; no match gives -1, which is coerced to the first tab.
        selectedRange = ranges.indexOfFirst { currentEpisodeNo() in it.startEpisode..it.endEpisode }.coerceAtLeast(0)
    }

    /** One tab per range of episodes. */
    private fun refreshRanges() {
        binding.firstListLayout.removeAllViews()
        ranges.forEachIndexed { index, range ->
            val tab = TextView(sheetView.context).apply {
                text = sheetView.context.getString(R.string.episode_sheet_range, range.startEpisode, range.endEpisode)
                // Padding values are in pixels.
                setPadding(24, 12, 24, 12)
                setOnClickListener {
                    selectedRange = index
                    refreshRangeSelection()
                    refreshEpisodes()
                }
            }
            binding.firstListLayout.addView(tab)
        }
    }

    private fun refreshRangeSelection() {
        for (index in 0 until binding.firstListLayout.childCount) {
            binding.firstListLayout.getChildAt(index).isSelected = index == selectedRange
        }
    }

    /** The episode numbers of the selected range, loading them when they are not known yet. */
    private fun refreshEpisodes() {
        val item = item ?: return
        val range = ranges.getOrNull(selectedRange) ?: run {
            shownNumbers = emptyList()
            episodeAdapter.submitEpisodes(shownNumbers, currentEpisodeNo(), null)
            return
        }
        // The key joins the drama id and the range bounds, for example "42:31-60", so cached data
        // never mixes between dramas or ranges.
        val key = "${item.id}:${range.startEpisode}-${range.endEpisode}"
        // Until a load has finished, the grid shows every number in the range, for example 31
        // through 60.
        shownNumbers = numberCache[key] ?: range.episodeNos
        // The list is applied (diffed) first; the grid then scrolls to the episode that plays.
        episodeAdapter.submitEpisodes(shownNumbers, currentEpisodeNo(), ScrollToCurrentRunnable(shownNumbers, this))
        val dramaId = item.id.toLongOrNull()?.takeIf { it > 0L } ?: return
        // Starts a load only while the key is missing from numberCache; loadRange then calls this
        // method again, and it finds the cached numbers.
        if (key !in numberCache) scope.launch { loadRange(dramaId, range, item, key) }
    }

    private fun refreshFooter() {
        // The empty text shows only when there are no ranges and hasMore is false.
        binding.statusText.isVisible = !hasMore && ranges.isEmpty()
        binding.statusText.setText(R.string.episode_sheet_empty)
    }

    private fun handleEpisodeClick(episodeNo: Int) {
        val item = item ?: return
        val range = ranges.getOrNull(selectedRange)
        val key = range?.let { "${item.id}:${it.startEpisode}-${it.endEpisode}" }
        // The episode is null when the range's load has not finished or failed (a failure caches
        // numbers only), or when the number is not in the loaded list.
        val episode = key?.let { episodeCache[it] }?.firstOrNull { it.episodeNo == episodeNo }
        hide()
        onEpisodeSelected(item, episodeNo, episode)
    }

    private var ranges: List<EpisodeRange> = emptyList()
    private var selectedRange = 0
    private val episodeCache = mutableMapOf<String, List<DramaEpisodeVO>>()
    private val numberCache = mutableMapOf<String, List<Int>>()

    private suspend fun loadEpisodes(dramaId: Long, item: ShortDramaItem) {
        try {
            val raw = DramaRepository.getEpisodeRanges(dramaId, REQUEST_PAGE_SIZE)
            // Filtering runs on Dispatchers.Default; if no range is valid, the result falls back
            // to 1..episodeCount.
            val identifiedRanges = withContext(Dispatchers.Default) { resolveEpisodes(raw).ifEmpty { fallbackEpisodes(item) } }
            if (!isCurrent(item)) return
            setHasMore(identifiedRanges.isNotEmpty())
            setRanges(identifiedRanges)
            refreshRanges()
            refreshRangeSelection()
            refreshEpisodes()
            refreshFooter()
        } catch (error: Throwable) {
            // Cancellation from hide or a new showEpisodes is rethrown, so it ends the coroutine
            // and is not logged.
            if (error is CancellationException) throw error
            CrashLogger.error(error)
            if (!isCurrent(item)) return
            setHasMore(false)
            // On failure, ranges that are already set are kept; otherwise the sheet falls back to
            // the episode-count range.
            setRanges(ranges.ifEmpty { fallbackEpisodes(currentItem() ?: item) })
            refreshRanges()
            refreshRangeSelection()
            refreshEpisodes()
            refreshFooter()
        }
    }

    private suspend fun loadRange(dramaId: Long, range: EpisodeRange, item: ShortDramaItem, key: String) {
        try {
            // The count spans the range inclusively: 31..60 requests 30 episodes.
            val source = DramaRepository.getEpisodes(dramaId, range.startEpisode, range.endEpisode - range.startEpisode + 1)
            // Keeps only positive numbers, without duplicates, in order: [3, 1, 3, 0] becomes [1,
            // 3].
            val loadedNumbers = withContext(Dispatchers.Default) { source.map(DramaEpisodeVO::episodeNo).filter { it > 0 }.distinct().sorted() }
            // EpisodeRange is a data class, so this compares bounds and numbers; results for a tab
            // the user has left are dropped.
            if (!isCurrent(item) || ranges.getOrNull(selectedRange) != range) return
            episodeCache[key] = source
            numberCache[key] = loadedNumbers
            refreshEpisodes()
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            CrashLogger.error(error)
            if (!isCurrent(item) || ranges.getOrNull(selectedRange) != range) return
            // Caching the range's own numbers after a failure stops later visits to this tab from
            // loading it again; episodeCache stays without an entry for the key.
            numberCache[key] = range.episodeNos
            refreshEpisodes()
        }
    }

    private fun resolveEpisodes(raw: List<DramaEpisodeRangeVO>): List<EpisodeRange> {
        // Ranges with a start below 1 or an end before the start are dropped.
        return raw.map { range -> EpisodeRange(range.startEpisodeNo, range.endEpisodeNo) }
            .filter(EpisodeRange::isValid)
    }

    private fun fallbackEpisodes(item: ShortDramaItem): List<EpisodeRange> {
        // A drama without a known episode count yields no ranges; 12 episodes give the range 1..12.
        if (item.episodeCount <= 0) return emptyList()
        return listOf(EpisodeRange(1, item.episodeCount))
    }

    private class EpisodeClickHandler(private val controller: EpisodeSheetController) : (Int) -> Unit {
        override fun invoke(episodeNo: Int) = controller.handleEpisodeClick(episodeNo)
    }

    private class ScrollToCurrentRunnable(
        private val list: List<Int>,
        private val controller: EpisodeSheetController,
    ) : Runnable {
        override fun run() {
            // indexOf returns -1 when the current episode is not in the list, and then the grid
            // does not scroll.
            val index = list.indexOf(controller.currentEpisodeNo()).takeIf { it in list.indices } ?: return
            controller.binding.episodeRecyclerView.scrollToPosition(index)
        }
    }

    private object EmptyAction : () -> Unit {
        override fun invoke() = Unit
    }

    companion object {
        private const val REQUEST_PAGE_SIZE = 30
        private const val GRID_SPAN = 6
    }
}

/** A range of episode numbers of a drama, with the numbers known in it. */
data class EpisodeRange(
    val startEpisode: Int,
    val endEpisode: Int,
    val episodeNos: List<Int> = if (startEpisode in 1..endEpisode) (startEpisode..endEpisode).toList() else emptyList(),
) {
    /**
     * Uses the same rule as the default episodeNos: (5, 3) is invalid and has no numbers, and (1,
     * 12) holds 1 through 12.
     */
    val isValid: Boolean get() = startEpisode in 1..endEpisode
}
