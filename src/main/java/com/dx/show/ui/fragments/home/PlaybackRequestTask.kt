/*
 * Fetches play info for one drama episode and checks that the response matches the requested drama
 * and episode. It then maps the response to a ShortDramaItem on a background dispatcher and
 * installs it in the fragment's pager adapter at the given index. Before any UI change, requestId
 * is compared with the fragment's current request id, and the page at index must still show the
 * same episode. Either a newer request or a page change made during suspension makes the result be
 * dropped. Failures turn into a playback error on that page, and the finally block clears the
 * fragment's key only while this request is still current.
 */
package com.dx.show.ui.fragments.home

import app.logging.CrashLogger
import app.model.ShortDramaItem
import app.model.syncProgress
import app.resources.ResourceIds2
import com.dx.show.app.adapter.ShortDramaPlayerAdapter
import com.dx.show.app.data.repository.DramaRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaybackRequestTask(
    private val playId: Long?,
    private val episodeNo: Int,
    private val fragment: ShortDramaPlayerFragment,
    private val index: Int,
    private val item: ShortDramaItem,
    private val requestId: Int
) {
    suspend fun run() {
        try {
            // A null playId throws here and lands in the generic catch, which shows a playback
            // error at index.
            val vo = DramaRepository.getPlayInfo(playId!!, episodeNo)
            // The drama id is read from the drama first and falls back to the episode's dramaId.
            val returnedDramaId = vo.drama?.id ?: vo.episode?.dramaId
            val returnedEpisodeNo = vo.episode?.episodeNo?.takeIf { value ->
                value > 0
            }
            // Ids of zero or below count as absent, so they can never cause a mismatch.
            val returnedPlayId = returnedDramaId?.takeIf { value ->
                value > 0
            }
            // A missing returned id is not a mismatch; only a positive id that differs from playId
            // is.
            val hasMismatchedDramaId = returnedPlayId?.let { value ->
                value != playId
            } ?: false
            // Episode 0 (never watched) leaves the choice to the server, whose episode is then the one loaded.
            val hasMismatchedEpisodeNo = episodeNo > 0 && returnedEpisodeNo?.let { value ->
                value != episodeNo
            } ?: false
            // Requesting episode 3 always loads 3, while requesting 0 loads the server's choice
            // (for example 5). If the server gives none, it stays 0.
            val loadedEpisodeNo = if (episodeNo > 0) episodeNo else returnedEpisodeNo ?: episodeNo

            // A response for another drama or episode than requested is dropped
            if (hasMismatchedDramaId || hasMismatchedEpisodeNo) {
                CrashLogger.error("requestDramaPlay ignored mismatched response")
                // Loading is cleared only while the page still shows this episode, so a newer
                // request's loading state is left alone.
                if (ShortDramaPlayerFragment.checkSameEpisodeAt(fragment, index, item.id, episodeNo)) {
                    ShortDramaPlayerFragment.setLoadingFromFragment(fragment, false)
                }
                return
            }

            val mapped = withContext(Dispatchers.Default) {
                PlayItemFetcher(vo, item).fetch()
            }
            // Stale request or detached fragment: nothing to update
            if (requestId != ShortDramaPlayerFragment.getCommentRequestId(fragment) || !fragment.isAdded || fragment.view == null) {
                return
            }
            if (!ShortDramaPlayerFragment.checkSameEpisodeAt(fragment, index, item.id, episodeNo)) {
                return
            }
            // The mapped id is a string, so "12" must parse to exactly playId. A non-numeric id
            // gives null and the result is dropped.
            if (mapped.id.toLongOrNull() != playId || mapped.currentEpisode != loadedEpisodeNo) {
                return
            }

            val finalMapped = mapped.syncProgress()
            // Every guard is checked again against the synced item, so it is installed only if the
            // id and episode still match.
            if (requestId == ShortDramaPlayerFragment.getCommentRequestId(fragment) && fragment.isAdded && fragment.view != null &&
                ShortDramaPlayerFragment.checkSameEpisodeAt(fragment, index, item.id, episodeNo) &&
                finalMapped.id.toLongOrNull() == playId &&
                finalMapped.currentEpisode == loadedEpisodeNo
            ) {
                // A blank URL still replaces the item so the page shows its data, but it gets an
                // error instead of playback.
                if (finalMapped.videoUrl.isBlank()) {
                    ShortDramaPlayerFragment.getPagerAdapter(fragment).replaceItemAt(index, finalMapped)
                    ShortDramaPlayerFragment.setLoadingFromFragment(fragment, false)
                    ShortDramaPlayerFragment.getPagerAdapter(fragment).setPlaybackError(index, fragment.getString(ResourceIds2.hls_playback_failed_retry))
                } else {
                    val adapter: ShortDramaPlayerAdapter = ShortDramaPlayerFragment.getPagerAdapter(fragment)
                    adapter.replacePlayableItemAt(index, finalMapped, PreviewSourceTask(requestId, fragment, index, item, loadedEpisodeNo))
                }
            }
        } catch (throwable: CancellationException) {
            // Cancellation is rethrown so it ends the coroutine instead of being shown as a
            // playback error.
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error("ShortDramaPlayerFragment", "load drama playback target failed", throwable)
            if (ShortDramaPlayerFragment.checkSameEpisodeAt(fragment, index, item.id, episodeNo)) {
                ShortDramaPlayerFragment.setLoadingFromFragment(fragment, false)
                ShortDramaPlayerFragment.getPagerAdapter(fragment).setPlaybackError(
                    index,
                    throwable.message?.takeIf { value -> value.isNotBlank() } ?: fragment.getString(ResourceIds2.hls_playback_failed_retry)
                )
            }
        } finally {
            // The key is cleared only by the current request, so a late older request cannot clear
            // a newer one's key.
            if (requestId == ShortDramaPlayerFragment.getCommentRequestId(fragment)) {
                ShortDramaPlayerFragment.setCommentKey(fragment, "")
            }
        }
    }
}
