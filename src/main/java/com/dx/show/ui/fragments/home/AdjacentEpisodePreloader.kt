/*
 * Preloads first-frame sources for neighbouring episodes. run fetches an inclusive range of
 * episodes and keeps those of the same drama whose episode number matches a non-null slot in the
 * shared episodes list. It passes each kept episode's video URL to the fragment's pager adapter
 * under the current item's id. Coroutine cancellation propagates, while any other failure is
 * logged and ends the pass, so adapter updates already made stay applied.
 */
package com.dx.show.ui.fragments.home

import app.logging.CrashLogger
import app.model.ShortDramaItem
import com.dx.show.app.adapter.ShortDramaPlayerAdapter
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.app.data.repository.DramaRepository
import java.util.concurrent.CancellationException

// Fetches the episodes in the given range and hands their video URLs to the pager adapter
// for those episodes that are already present in the list.
internal class AdjacentEpisodePreloader(
    private val dramaId: Long,
    private val fromEpisode: Int,
    private val toEpisode: Int,
    private val episodes: MutableList<ShortDramaItem?>,
    private val fragment: ShortDramaPlayerFragment,
    private val current: ShortDramaItem
) {
    suspend fun run() {
        try {
            // The count is inclusive: fromEpisode 3 and toEpisode 5 request 3 episodes.
            val adjacentEpisodes = DramaRepository.getEpisodes(
                dramaId,
                fromEpisode,
                toEpisode - fromEpisode + 1
            )
            val matched: MutableList<DramaEpisodeVO> = ArrayList<DramaEpisodeVO>()
            for (episodeVO in adjacentEpisodes) {
                // Results for another drama id are dropped.
                if (episodeVO.dramaId == dramaId) {
                    var found = false
                    for (item in episodes) {
                        // A null placeholder slot never matches and is skipped.
                        if (item?.currentEpisode == episodeVO.episodeNo) {
                            found = true
                            break
                        }
                    }
                    if (found) {
                        matched.add(episodeVO)
                    }
                }
            }
            for (episodeVO in matched) {
                // A null adapter throws here and is handled by the generic catch below.
                val adapter: ShortDramaPlayerAdapter = ShortDramaPlayerFragment.getPagerAdapter(fragment)!!
                adapter.updateFirstFrameUrl(
                    current.id,
                    episodeVO.episodeNo,
                    episodeVO.videoUrl ?: ""
                )
            }
        } catch (e: CancellationException) {
            // Rethrown so the next catch does not log coroutine cancellation as a failure.
            throw e
        } catch (e: Exception) {
            CrashLogger.error("ShortDramaPlayerFragment", "Load adjacent episode preview sources failed", e)
        }
    }
}
