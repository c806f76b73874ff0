package app.episodes

import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.DramaEpisodeRangeVO
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.repository.DramaRepository
import app.model.ShortDramaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpisodeSheetController {
    private var ranges: List<EpisodeRange> = emptyList()
    private var selectedRange = 0
    private val episodeCache = mutableMapOf<String, List<DramaEpisodeVO>>()
    private val numberCache = mutableMapOf<String, List<Int>>()

    private suspend fun loadEpisodes(dramaId: Long, item: ShortDramaItem) {
        try {
            val raw = DramaRepository.getEpisodeRanges(dramaId, REQUEST_PAGE_SIZE)
            val identifiedRanges = withContext(Dispatchers.Default) { resolveEpisodes(raw).ifEmpty { fallbackEpisodes(item) } }
            // The sheet may have moved to another item while this call was suspended, so stale
            // results are dropped.
            if (!isCurrent(item)) return
            setHasMore(identifiedRanges.isNotEmpty())
            setRanges(identifiedRanges)
            refreshRanges()
            refreshRangeSelection()
            refreshEpisodes()
            refreshFooter()
        } catch (error: Throwable) {
            // CancellationException is rethrown so coroutine cancellation still propagates instead
            // of being logged as a crash by the Throwable catch.
            if (error is CancellationException) throw error
            CrashLogger.error(error)
            if (!isCurrent(item)) return
            setHasMore(false)
            // Ranges already loaded are kept on failure; the item's own videos are used only when
            // none exist.
            setRanges(ranges.ifEmpty { fallbackEpisodes(currentItem() ?: item) })
            refreshRanges()
            refreshRangeSelection()
            refreshEpisodes()
            refreshFooter()
        }
    }

    private suspend fun loadRange(dramaId: Long, range: EpisodeRange, item: ShortDramaItem, key: String) {
        try {
            val source = DramaRepository.getEpisodes(dramaId, range.startEpisode, range.endEpisode)
            // Non-positive, duplicate and unordered numbers are removed, e.g. [3, 0, 2, 3] becomes
            // [2, 3].
            val loadedNumbers = withContext(Dispatchers.Default) { source.map(DramaEpisodeVO::episodeNo).filter { it > 0 }.distinct().sorted() }
            // Results are also dropped when the user picked a different range meanwhile, so an old
            // range never refreshes the shown list.
            if (!isCurrent(item) || ranges.getOrNull(selectedRange) != range) return
            episodeCache[key] = source
            numberCache[key] = loadedNumbers
            refreshEpisodes()
        } catch (error: Throwable) {
            if (error is CancellationException) throw error
            CrashLogger.error(error)
            if (!isCurrent(item) || ranges.getOrNull(selectedRange) != range) return
            // Only the range's own numbers are cached on failure; episodeCache stays unset for
            // this key.
            numberCache[key] = range.episodeNos
            refreshEpisodes()
        }
    }

    private fun resolveEpisodes(raw: List<DramaEpisodeRangeVO>): List<EpisodeRange> {
        return raw.mapNotNull { range ->
            val start = range.centerValue("start", "startEpisode", "beginEpisode") ?: return@mapNotNull null
            val end = range.centerValue("end", "endEpisode", "stopEpisode") ?: return@mapNotNull null
            EpisodeRange(start, end)
        }.ifEmpty { raw.extractEpisodeRanges() }.map { range ->
            val numbers = (range.episodeNos + raw.filter { it.episodeNo in range.episodeNos }.map(DramaEpisodeRangeVO::episodeNo)).distinct().sorted()
            range.copy(episodeNos = if (numbers.isEmpty()) range.episodeNos else numbers)
        }.filter(EpisodeRange::isValid)
    }

    private fun fallbackEpisodes(item: ShortDramaItem): List<EpisodeRange> {
        // An empty videoList yields no ranges. Episodes 5, 1, 9 give the single range 1..9.
        val startEpisode = item.videoList.minOfOrNull { it.episodeNo } ?: return emptyList()
        val endEpisode = item.videoList.maxOfOrNull { it.episodeNo } ?: return emptyList()
        return listOf(EpisodeRange(startEpisode, endEpisode))
    }

    private class EpisodeClickHandler(private val controller: EpisodeSheetController) : (Int) -> Unit {
        override fun invoke(episodeNo: Int) = controller.handleEpisodeClick(episodeNo)
    }

    private class ScrollToCurrentRunnable(
        private val list: List<Int>,
        private val controller: EpisodeSheetController,
    ) : Runnable {
        override fun run() {
            val index = list.indexOf(controller.currentEpisodeNo()).takeIf { it in list.indices } ?: return
            controller.binding.recyclerView.scrollToPosition(index)
        }
    }

    private object EmptyAction : () -> Unit {
        override fun invoke() = Unit
    }

    companion object {
        private const val REQUEST_PAGE_SIZE = 30
    }
}
