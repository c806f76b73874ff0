/*
 * Loads play info for one drama episode and hands it to the fragment only if the request is still
 * current and matches what was asked for. run fetches play info, builds the player model on
 * Dispatchers.Default, then checks the fragment's request counter, handleLiveEvent and the
 * returned ids before calling onPlaybackStateChanged. Failures are logged, hide the view and show
 * a toast.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.app.model.FeedVideoItem
import app.model.ShortDramaItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.toast.ToastHelper

class SelectEpisodeCoroutine(
    private val episodeId: Long,
    private val episodeNo: Int,
    private val requestId: Int,
    private val fragment: FeedDetailFragment,
    private val position: Int,
    private val seriesId: String,
    private val mediaKey: String,
    private val item: FeedVideoItem,
    private val episode: ShortDramaItem
) {
    suspend fun run() {
        try {
            // An episodeNo of 0 or below is sent as null, and the episode check below is then
            // skipped.
            val play = DramaRepository.getPlayInfo(episodeId, episodeNo.takeIf { it > 0 })
            // Building the player runs on the Default dispatcher, away from the calling
            // dispatcher.
            val player = withContext(Dispatchers.Default) {
                loadDramaPlay(play, episode)
            }
            // When the counter no longer equals this run's requestId, the result is discarded
            // without touching the view.
            if (requestId != fragment.getRequestCounter()) return
            if (!fragment.handleLiveEvent(position, seriesId, mediaKey)) return
            // Drop a response that belongs to another drama or episode than the one requested
            if (player.id != episodeId.toString() || episodeNo > 0 && player.currentEpisode != episodeNo) {
                CrashLogger.log("selectDramaEpisode ignored mismatched response")
                fragment.onVisibilityChanged(false)
                return
            }
            fragment.onPlaybackStateChanged(position, item, player)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it is not reported as an error or shown as a toast.
            if (throwable is CancellationException) throw throwable
            CrashLogger.error(throwable)
            fragment.onVisibilityChanged(false)
            ToastHelper.showToast(throwable.message.orEmpty(), ToastType.Confirmation)
        } finally {
            // The page job is cleared only while this run is still the current request, so a job
            // stored for another request is kept.
            if (requestId == fragment.getRequestCounter()) {
                fragment.setPageJob(null)
            }
        }
    }
}
