package com.dx.show.ui.fragments.home

import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.DramaRepository
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.logging.CrashLogger
import app.model.DramaArgs
import app.model.ShortDramaItem
import app.model.syncProgress
import app.resources.ResourceIds2
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

private class PageSettleTask(private val fragment: ShortDramaPlayerFragment) : Runnable {
    override fun run() {
        fragment.binding.pager.let { pager ->
            val position = pager.currentItem
            if (position != fragment.selectedPosition) {
                fragment.playAtStatic(position)
            }
            fragment.checkPendingFromFragment()
        }
    }
}

private class ScrollAfterLayoutTask(private val fragment: ShortDramaPlayerFragment, private val position: Int) : Runnable {
    override fun run() {
        fragment.playAtStatic(position)
    }
}

private class BindEpisodeCallback(
    private val launchGeneration: Int,
    private val fragment: ShortDramaPlayerFragment,
    private val targetEpisode: ShortDramaItem,
    private val item: ShortDramaItem,
    private val position: Int
) : Runnable {
    override fun run() {
        if (launchGeneration == fragment.generation && fragment.isAdded) {
            fragment.view?.let {
                val current = fragment.pagerAdapter.getItemAt(position) ?: item
                // The slot may have been replaced again while this waited; bind only if it still
                // holds the target episode.
                if (current.id == targetEpisode.id) {
                    fragment.bindPosition(current, position)
                }
            }
        }
    }
}

private class ScrollToItemTask(private val fragment: ShortDramaPlayerFragment, private val position: Int) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            fragment.view?.let {
                fragment.binding.pager.setCurrentItem(position, false)
                // Posted so playback starts once the jump has been applied rather than inside this
                // call.
                fragment.binding.pager.post(ScrollAfterLayoutTask(fragment, position))
            }
        }
    }
}

private class ShowMessageReference(private val receiver: PlaybackDescriptionDialog) : (String) -> Unit {
    override fun invoke(text: String) {
        receiver.show(text)
    }
}

private suspend fun bindResolvedEpisode(
    source: ShortDramaItem?,
    fallback: ShortDramaItem,
    launchGeneration: Int,
    fragment: ShortDramaPlayerFragment,
    position: Int,
    targetEpisode: ShortDramaItem
) {
    // Only a non-null source is synced; the fallback is used as given.
    val item = source?.let { syncProgress(it) } ?: fallback
    // Skip the update when a newer load has started or the view is gone.
    if (launchGeneration == fragment.generation && fragment.isAdded && fragment.view != null) {
        fragment.pagerAdapter.replaceItemAt(
            position,
            item,
            BindEpisodeCallback(launchGeneration, fragment, targetEpisode, item, position)
        )
    }
}

private suspend fun CoroutineScope.submitLike(
    id: Long,
    liked: Boolean,
    fragment: ShortDramaPlayerFragment,
    itemKey: String,
    position: Int,
    jobKey: String
) {
    try {
        if (!DramaRepository.setLike(id, liked)) {
            // The request failed, so the item goes back to its state before this toggle.
            fragment.pagerAdapter.updateLikeState(itemKey, position, id, !liked)
            ToastHelper.show(
                fragment.getString(if (liked) ResourceIds2.likeFailedText else ResourceIds2.unlikeFailedText),
                ToastType.Confirmation
            )
        } else {
            // Other listeners are told only after the repository reports success.
            ContentEventBus.notifyLikeChanged(id, liked)
        }
    } catch (e: Throwable) {
        // Cancellation must propagate; treating it as a failure would undo the toggle and toast an
        // error for a cancelled request.
        if (e is CancellationException) {
            throw e
        }
        CrashLogger.w(e)
        fragment.pagerAdapter.updateLikeState(itemKey, position, id, !liked)
        val message = e.message
            ?: fragment.getString(if (liked) ResourceIds2.likeFailedText else ResourceIds2.unlikeFailedText)
        ToastHelper.show(message, ToastType.Confirmation)
    } finally {
        // Only the job still registered under this key removes its entry.
        if (fragment.likeJobs[jobKey] == this.coroutineContext[Job]) {
            fragment.likeJobs.remove(jobKey)
        }
    }
}

private suspend fun CoroutineScope.submitCollect(
    id: Long,
    collected: Boolean,
    fragment: ShortDramaPlayerFragment,
    itemKey: String,
    position: Int,
    jobKey: String
) {
    try {
        if (!DramaRepository.setCollect(id, collected)) {
            fragment.pagerAdapter.updateCollectState(itemKey, position, id, !collected)
            ToastHelper.show(
                fragment.getString(if (collected) ResourceIds2.collectFailedText else ResourceIds2.uncollectFailedText),
                ToastType.Confirmation
            )
        } else {
            ContentEventBus.notifyCollectChanged(id, collected)
        }
    } catch (e: Throwable) {
        // Rethrown so a cancelled request is not reported as a failed collect.
        if (e is CancellationException) {
            throw e
        }
        CrashLogger.w(e)
        fragment.pagerAdapter.updateCollectState(itemKey, position, id, !collected)
        val message = e.message
            ?: fragment.getString(if (collected) ResourceIds2.collectFailedText else ResourceIds2.uncollectFailedText)
        ToastHelper.show(message, ToastType.Confirmation)
    } finally {
        // Only the job still registered under this key removes its entry.
        if (fragment.collectJobs[jobKey] == this.coroutineContext[Job]) {
            fragment.collectJobs.remove(jobKey)
        }
    }
}

private suspend fun showInitialEpisode(episodes: List<ShortDramaItem>, fragment: ShortDramaPlayerFragment) {
    // The start index is clamped into range, but an empty list leaves no valid range and coerceIn
    // throws.
    val start = episodes[DramaArgs.startIndex(fragment.arguments).coerceIn(0, episodes.lastIndex)]
    val episode = syncProgress(start)
    val items = fragment.buildEpisodeList(episode)
    if (fragment.isAdded && fragment.view != null) {
        // If the starting episode is missing from the built list, the pager opens at position 0.
        val position = items.indexOfFirst { it.id == episode.id }.takeIf { it >= 0 } ?: 0
        fragment.pagerAdapter.submitItems(items, ScrollToItemTask(fragment, position))
    }
}
