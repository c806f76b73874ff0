/*
 * Runs a vertical ViewPager2 of dramas handed in through the arguments, with one player whose
 * display view moves into whichever page is playing. initViews builds the adapter and player, then
 * showInitialEpisode submits the page list and posts a jump to the opened drama. Selecting a page
 * goes through playAtStatic, which either starts a synced episode or first requests its play
 * target; startPlayback then loads the video and syncs its state. The counters generation,
 * contentGeneration and playRequestId are bumped per request so that late coroutine or posted
 * results of older requests are dropped. Like and favourite change the adapter at once, keep one
 * job per drama and episode, and revert on failure.
 */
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
import app.model.buildBaseKey
import app.model.buildCacheKey
import app.model.isEpisodeSynced
import app.model.toCachedProgress
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.episodes.EpisodeSheetController
import com.dx.show.app.adapter.ShortDramaPlayerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.ScaleMode
import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.core.util.applyEpisode
import com.dx.show.app.core.util.formatCountWithSuffix
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.data.repository.ShortDramaProgressCache
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaPlayerBinding
import com.dx.show.ui.widgets.PlaybackDisplayView
import kotlinx.coroutines.launch
import app.resources.ResourceIds2
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

/**
 * Posted from onResume: replays the pager's current page only when it is not the page last played,
 * so a plain resume leaves the selected page to videoPlayer.resume().
 */
private class PageSettleTask(private val fragment: ShortDramaPlayerFragment) : Runnable {
    override fun run() {
        fragment.binding.pager.let { pager ->
            val position = pager.currentItem
            if (position != fragment.selectedPosition) {
                fragment.playAtStatic(position)
            }
            // Runs after the pager has settled, so an episode picked while no page matched its
            // drama gets another lookup.
            fragment.checkPendingFromFragment()
        }
    }
}

/**
 * Posted after setCurrentItem, so playback of the page starts on a later main-loop turn, once the
 * pager has moved.
 */
private class ScrollAfterLayoutTask(private val fragment: ShortDramaPlayerFragment, private val position: Int) : Runnable {
    override fun run() {
        fragment.playAtStatic(position)
    }
}

/**
 * Completion for replaceItemAt; it runs after the adapter has applied the replaced page.
 */
private class BindEpisodeCallback(
    private val launchGeneration: Int,
    private val fragment: ShortDramaPlayerFragment,
    private val targetEpisode: ShortDramaItem,
    private val item: ShortDramaItem,
    private val position: Int
) : Runnable {
    override fun run() {
        // A later selectEpisode or startPlayback bumps generation, so a bind started before it is
        // dropped here.
        if (launchGeneration == fragment.generation && fragment.isAdded) {
            fragment.view?.let {
                // Reads the page as the adapter holds it now, falling back to the submitted item,
                // and binds only if that page still belongs to the target's drama id.
                val current = fragment.pagerAdapter.getItemAt(position) ?: item
                if (current.id == targetEpisode.id) {
                    fragment.bindPosition(current, position)
                }
            }
        }
    }
}

/**
 * Completion for submitItems in showInitialEpisode: jumps without animation to the opened drama's
 * page, then posts its playback.
 */
private class ScrollToItemTask(private val fragment: ShortDramaPlayerFragment, private val position: Int) : Runnable {
    override fun run() {
        if (fragment.isAdded) {
            fragment.view?.let {
                fragment.binding.pager.setCurrentItem(position, false)
                fragment.binding.pager.post(ScrollAfterLayoutTask(fragment, position))
            }
        }
    }
}

/**
 * Adapts the dialog's showDescription to a (String) -> Unit.
 */
private class ShowMessageReference(private val receiver: PlaybackDescriptionDialog) : (String) -> Unit {
    override fun invoke(text: String) {
        receiver.showDescription(text)
    }
}

/**
 * Runs in the view lifecycle scope; in selectEpisode source and fallback are the same item, so the
 * fallback is used only for a null source.
 */
private suspend fun bindResolvedEpisode(
    source: ShortDramaItem?,
    fallback: ShortDramaItem,
    launchGeneration: Int,
    fragment: ShortDramaPlayerFragment,
    position: Int,
    targetEpisode: ShortDramaItem
) {
    val item = source?.syncProgress() ?: fallback
    // Skip the update when a newer load has started or the view is gone.
    if (launchGeneration == fragment.generation && fragment.isAdded && fragment.view != null) {
        // The replace carries a callback that checks the generation again once the adapter has
        // applied it, since another load may start in between.
        fragment.pagerAdapter.replaceItemAt(
            position,
            item,
            BindEpisodeCallback(launchGeneration, fragment, targetEpisode, item, position)
        )
    }
}

/**
 * Runs after setDramaLiked has already shown the new state; any outcome other than success puts
 * the opposite state back on the page.
 */
private suspend fun CoroutineScope.submitLike(
    id: Long,
    liked: Boolean,
    fragment: ShortDramaPlayerFragment,
    itemKey: String,
    position: Int,
    jobKey: String
) {
    try {
        // A false result reverts the page to !liked and shows the failure text matching the
        // attempted action.
        if (!DramaRepository.setLiked(id, liked)) {
            fragment.pagerAdapter.updateLikeState(itemKey, position, id, !liked)
            ToastHelper.show(
                fragment.getString(if (liked) ResourceIds2.likeFailedText else ResourceIds2.unlikeFailedText),
                ToastType.Confirmation
            )
        } else {
            // Only a confirmed change is posted, with the episode video id and the new state.
            ContentEventBus.postLikeChanged(id, liked)
        }
    } catch (e: Throwable) {
        // Rethrown so that a job cancelled by a newer tap on the same key neither reverts the
        // newer state nor shows a toast.
        if (e is CancellationException) {
            throw e
        }
        CrashLogger.w(e)
        fragment.pagerAdapter.updateLikeState(itemKey, position, id, !liked)
        // The exception's own message is preferred; a null message falls back to the resource
        // text.
        val message = e.message
            ?: fragment.getString(if (liked) ResourceIds2.likeFailedText else ResourceIds2.unlikeFailedText)
        ToastHelper.show(message, ToastType.Confirmation)
    } finally {
        // Only the job still registered under this key removes its entry.
        if (fragment.likeJobs[jobKey] == this.coroutineContext[Job]) {
            // A job cancelled by a newer tap finds the newer job under the key and leaves it in
            // place.
            fragment.likeJobs.remove(jobKey)
        }
    }
}

/**
 * Same flow as submitLike for the favourite state, using setFavorite, postFavoriteChanged and
 * collectJobs.
 */
private suspend fun CoroutineScope.submitCollect(
    id: Long,
    collected: Boolean,
    fragment: ShortDramaPlayerFragment,
    itemKey: String,
    position: Int,
    jobKey: String
) {
    try {
        if (!DramaRepository.setFavorite(id, collected)) {
            fragment.pagerAdapter.updateCollectState(itemKey, position, id, !collected)
            ToastHelper.show(
                fragment.getString(if (collected) ResourceIds2.collectFailedText else ResourceIds2.uncollectFailedText),
                ToastType.Confirmation
            )
        } else {
            ContentEventBus.postFavoriteChanged(id, collected)
        }
    } catch (e: Throwable) {
        // Rethrown for the same reason as in submitLike: a replaced job must not revert the newer
        // state.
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
    // episodes is non-empty here because initViews returns before launching on an empty list; the
    // index is clamped, so 7 with 5 dramas picks index 4.
    val start = episodes[DramaArgs.getInitialIndex(fragment.arguments).coerceIn(0, episodes.lastIndex)]
    val episode = start.syncProgress()
    val items = fragment.buildEpisodeList(episode)
    if (fragment.isAdded && fragment.view != null) {
        // A missing match falls back to the first page.
        val position = items.indexOfFirst { it.id == episode.id }.takeIf { it >= 0 } ?: 0
        // The scroll is handed to submitItems so it runs only after the list is in the adapter.
        fragment.pagerAdapter.submitItems(items, ScrollToItemTask(fragment, position))
    }
}

/**
 * Vertical pager over the dramas handed in (one page each, showing its current episode): each settled page loads its episode's play target
 * (PlaybackRequestTask), syncs its play state and counts (syncPlayItem), fetches the neighbours'
 * preview sources, and offers like/favourite, comments, the episode sheet and the description.
 */
class ShortDramaPlayerFragment :
    BaseFragment<BaseViewModel, FragmentShortDramaPlayerBinding>(), ShortDramaCommentFragment.ParentCallback {

    /**
     * Created in initViews only after the argument list proved non-empty; lifecycle callbacks
     * check isInitialized because of that early return.
     */
    internal lateinit var pagerAdapter: ShortDramaPlayerAdapter
    /**
     * -1 until a page has been played.
     */
    internal var selectedPosition = -1
    /** Bumped by every episode bind or play-state sync; a result of an older one is dropped. */
    internal var generation = 0
    /** Bumped when the pages are replaced; a posted selection of older pages is dropped. */
    internal var contentGeneration = 0
    /** Cache key of a page the user picked, until its play state has been synced. */
    internal var expectedVideoKey = ""
    /**
     * Keyed "dramaId:episodeNo"; holds at most one in-flight request per key, the same for
     * collectJobs.
     */
    internal val likeJobs = HashMap<String, Job>()
    internal val collectJobs = HashMap<String, Job>()
    /** Id of the latest play-target request; only its result may change the page. */
    private var playRequestId = 0
    /**
     * Base key of the page whose play target was requested last; also written through
     * setCommentKey.
     */
    private var playRequestKey = ""
    /**
     * Cache key of the video loaded into the player; startPlayback returns when the key matches,
     * and playAtStatic clears it on a page change so the video loads again.
     */
    private var episodeKey = ""
    /**
     * Last report of the progress listener; saveCurrentProgressStatic uses these three only when
     * the key matches the selected page's video.
     */
    private var lastProgressKey: String? = null
    private var lastProgressMs = 0
    private var lastDurationMs = 0
    /**
     * Episode picked in the sheet while no page had its drama; retried by
     * checkPendingFromFragment.
     */
    private var pendingEpisode: ShortDramaItem? = null
    private var playbackPanel: View? = null
    private lateinit var episodeSheetController: EpisodeSheetController
    /**
     * Built lazily in showDescription and reused; dropped in onDestroyView since it was built with
     * this view's layoutInflater.
     */
    private var descriptionDialog: PlaybackDescriptionDialog? = null
    /** The episode player, as the video page's: its display view sits in the playing page's video container. */
    internal lateinit var videoPlayer: VideoPlayerManager
    /**
     * Single display view, attached to the playing page through setPlayerView.
     */
    internal lateinit var playerDisplayView: PlaybackDisplayView

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Posting moves the work out of the pager's callback onto a later main-loop turn.
            binding.pager.post(PageSyncTask(this@ShortDramaPlayerFragment, position))
        }
    }

    override fun isLazyLoadEnabled(): Boolean = false
    override fun isDarkStatusIcons(): Boolean = false

    override fun initViews(savedInstanceState: Bundle?) {
        // On an empty list nothing else is set up, so the isInitialized checks elsewhere guard
        // every later call.
        val items = DramaArgs.fromBundle(arguments)
        if (items.isEmpty()) {
            navigateUp()
            return
        }
        pagerAdapter = ShortDramaPlayerAdapter(::onAction)
        binding.pager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.pager.adapter = pagerAdapter
        // Unregistered in onDestroyView.
        binding.pager.registerOnPageChangeCallback(pageCallback)
        // The adapter exists before initPlayer, since the player's listeners read pagerAdapter.
        initPlayer()
        episodeSheetController = EpisodeSheetController(
            sheetView = binding.episodeDialog.root,
            scrimView = binding.contentView,
            scope = viewLifecycleOwner.lifecycleScope,
            onDismiss = {},
            onEpisodeSelected = { selectedItem, episodeNo, episode ->
                episodeSheetController.dismiss()
                selectEpisode(episode?.takeIf { !it.videoUrl.isNullOrBlank() }?.applyEpisode(selectedItem)
                    ?: selectedItem.copy(currentEpisode = episodeNo, videoUrl = "", progressMs = 0, width = 0, height = 0, durationMs = 0))
            },
        )
        // Launched in the view lifecycle scope, so the load is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch { showInitialEpisode(items, this@ShortDramaPlayerFragment) }
    }

    override fun onResume() {
        super.onResume()
        // Skipped when initViews returned early on an empty list.
        if (::pagerAdapter.isInitialized && view != null) binding.pager.post(PageSettleTask(this))
        if (::videoPlayer.isInitialized) videoPlayer.resume()
    }

    override fun onPause() {
        // Progress is saved before pausing, while the last reported position is still in the
        // fields.
        saveCurrentProgressStatic()
        if (::videoPlayer.isInitialized) videoPlayer.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // Player released and callback removed before the view goes away.
        if (::videoPlayer.isInitialized) videoPlayer.release()
        if (::pagerAdapter.isInitialized) binding.pager.unregisterOnPageChangeCallback(pageCallback)
        if (::episodeSheetController.isInitialized) episodeSheetController.release()
        descriptionDialog = null
        super.onDestroyView()
    }

    /** The player reports its loading and errors on the selected page and its progress as that episode's. */
    private fun initPlayer() {
        playerDisplayView = PlaybackDisplayView(requireContext())
        videoPlayer = VideoPlayerManager(requireContext()).also { player ->
            player.setDisplayView(playerDisplayView)
            // Loaded videos start playing as soon as they are ready.
            player.setPlayWhenReady(true)
            player.setScaleModes(ScaleMode.SCALE_ASPECT_FILL, ScaleMode.SCALE_ASPECT_FIT)
            // Every report is recorded, but it is persisted only when the key matches the selected
            // page's video, so a late report from the previous video is not saved onto a new page.
            player.setProgressListener { key, positionMs, durationMs ->
                lastProgressKey = key
                lastProgressMs = positionMs.toInt()
                lastDurationMs = durationMs.toInt()
                pagerAdapter.getResolvedItem(selectedPosition)?.takeIf { it.buildCacheKey(it.videoUrl) == key }
                    ?.let { saveProgress(it, positionMs.toInt(), durationMs.toInt()) }
            }
            // Loading and errors go to whatever page is selected when the callback fires.
            player.setOnRenderingChanged { loading -> pagerAdapter.setLoading(selectedPosition, loading) }
            player.setOnError { error ->
                pagerAdapter.setPlaybackError(selectedPosition, error.message.ifBlank { getString(ResourceIds2.hls_playback_failed_retry) })
            }
        }
    }

    /** The pages are the dramas handed in; the opened one shows its synced episode. */
    internal fun buildEpisodeList(episode: ShortDramaItem): List<ShortDramaItem> {
        val items = DramaArgs.fromBundle(arguments)
        // An empty list clamps to 0 through coerceAtLeast.
        val start = DramaArgs.getInitialIndex(arguments).coerceIn(0, (items.size - 1).coerceAtLeast(0))
        // With three dramas and start 1 the pages are [drama 0, episode, drama 2].
        return items.mapIndexed { index, item -> if (index == start) episode else item }
    }

    private fun onAction(action: ShortDramaPlayerAdapter.Action, item: ShortDramaItem, position: Int) {
        when (action) {
            ShortDramaPlayerAdapter.Action.BACK -> navigateUp()
            // Both actions go through playAtStatic.
            ShortDramaPlayerAdapter.Action.PLAY_TOGGLE, ShortDramaPlayerAdapter.Action.PLAY_REQUEST -> playAtStatic(position)
            // Passes the inverted current state; LikedStateSetter receives it along with the item.
            ShortDramaPlayerAdapter.Action.LIKE -> LikedStateSetter(this).invoke(item, !item.isLiked)
            ShortDramaPlayerAdapter.Action.COLLECT -> CollectedStateSetter(this).invoke(item, !item.isCollected)
            ShortDramaPlayerAdapter.Action.COMMENT -> showComments(item)
            ShortDramaPlayerAdapter.Action.EPISODES -> episodeSheetController.showEpisodes(item)
            ShortDramaPlayerAdapter.Action.DESCRIPTION -> showDescription(item)
            // Share has no effect here.
            ShortDramaPlayerAdapter.Action.SHARE -> Unit
        }
    }

    private fun showDescription(item: ShortDramaItem) {
        // Created once and cached in descriptionDialog.
        val dialog = descriptionDialog ?: PlaybackDescriptionDialog(
            layoutInflater,
            { },
            PlaybackPanelRef(this),
            { },
            { content: View, onDismiss: () -> Unit -> showBottomContentDialog(content, onDismiss = onDismiss) }
        ).also { descriptionDialog = it }
        ShowMessageReference(dialog).invoke(item.description)
    }

    internal fun setPlaybackPanel(panel: View?) {
        playbackPanel = panel
    }

    private fun showComments(item: ShortDramaItem) {
        // Needs a positive episodeVideoId; a second open is ignored while a fragment with
        // COMMENT_TAG exists.
        if (item.episodeVideoId <= 0L || childFragmentManager.findFragmentByTag(COMMENT_TAG) != null) return
        binding.playerContainer.isVisible = true
        // Swiping is disabled while comments cover the pager; onCloseRequested turns it back on.
        binding.pager.isUserInputEnabled = false
        childFragmentManager.beginTransaction()
            .replace(
                binding.playerContainer.id,
                ShortDramaCommentFragment.newInstance(
                    dramaId = item.id,
                    episodeNo = item.currentEpisode.coerceAtLeast(1),
                    episodeVideoId = item.episodeVideoId,
                    commentCount = item.commentCountText.toIntOrNull() ?: 0,
                ),
                COMMENT_TAG
            )
            .commit()
    }

    override fun onCommentsUpdated(dramaId: String, episodeNo: Int, episodeVideoId: Long, commentCount: Int) {
        // Finds the first page with the same drama id and episode number; without a match the
        // update is ignored.
        val position = (0 until pagerAdapter.itemCount).firstOrNull {
            pagerAdapter.getItemAt(it)?.let { page -> page.id == dramaId && page.currentEpisode == episodeNo } == true
        } ?: return
        val page = pagerAdapter.getItemAt(position) ?: return
        // The new count goes through formatPlayCountFromFragment before it is shown.
        pagerAdapter.replaceItemAt(position, page.copy(commentCountText = formatPlayCountFromFragment(commentCount.toLong())))
    }

    override fun onCloseRequested() {
        childFragmentManager.findFragmentByTag(COMMENT_TAG)?.let {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        binding.playerContainer.isVisible = false
        binding.pager.isUserInputEnabled = true
    }

    /** An episode chosen in the sheet: its drama's page is rebound with the synced episode, then selected. */
    private fun selectEpisode(item: ShortDramaItem) {
        // Matched by drama id only, so any episode of that drama finds its page.
        val position = (0 until pagerAdapter.itemCount).firstOrNull { pagerAdapter.getItemAt(it)?.id == item.id }
        if (position == null) {
            // Only the latest unmatched choice is kept.
            pendingEpisode = item
            return
        }
        // Bumping generation makes binds and syncs already in flight drop their results.
        val launchGeneration = ++generation
        viewLifecycleOwner.lifecycleScope.launch {
            bindResolvedEpisode(item, item, launchGeneration, this@ShortDramaPlayerFragment, position, item)
        }
    }

    internal fun checkPendingFromFragment() {
        val pending = pendingEpisode ?: return
        // Cleared before the retry; if the drama still has no page, selectEpisode stores it again.
        pendingEpisode = null
        selectEpisode(pending)
    }

    internal fun bindPosition(item: ShortDramaItem, position: Int) {
        // Each bind bumps contentGeneration and posts it together with the selected page's item
        // and the new item.
        contentGeneration++
        binding.pager.post(PositionRunnable(contentGeneration, this, pagerAdapter.getItemAt(selectedPosition), item, position))
    }

    internal fun selectPositionFromFragment(position: Int) {
        // setCurrentItem is skipped when the pager is already there.
        if (binding.pager.currentItem != position) binding.pager.setCurrentItem(position, false)
        playAtStatic(position)
    }

    /** Plays the page: a synced episode starts at once, any other first loads its play target. */
    internal fun playAtStatic(position: Int) {
        val item = pagerAdapter.getResolvedItem(position) ?: return
        // Switching pages saves the old page's progress, and clearing episodeKey lets
        // startPlayback load again.
        if (selectedPosition != position) {
            saveCurrentProgressStatic()
            // Another page's episode: the one playing stops.
            videoPlayer.stop()
            episodeKey = ""
        }
        selectedPosition = position
        if (item.isEpisodeSynced()) {
            // A synced episode goes through GatedFragmentAction with !isResumed.
            GatedFragmentAction(!isResumed, this).invoke()
        } else {
            // requestId marks this request as the latest; the page shows loading until the result
            // arrives.
            val requestId = ++playRequestId
            playRequestKey = item.buildBaseKey()
            pagerAdapter.setLoading(position, true)
            viewLifecycleOwner.lifecycleScope.launch {
                // A non-numeric drama id is passed on as null.
                PlaybackRequestTask(item.id.toLongOrNull(), item.currentEpisode, this@ShortDramaPlayerFragment, position, item, requestId).run()
            }
        }
        // Neighbours are preloaded in both branches.
        preloadAdjacent(item)
    }

    private fun preloadAdjacent(item: ShortDramaItem) {
        val dramaId = item.id.toLongOrNull() ?: return
        // Episode 5 gives the range 4..6, episode 1 gives 1..2.
        val from = (item.currentEpisode - 1).coerceAtLeast(1)
        val to = item.currentEpisode + 1
        // Only a negative episode number makes to smaller than from, e.g. -1 gives 1..0.
        if (to < from) return
        // Snapshot of the pages taken on the main thread before the coroutine starts.
        val pages = (0 until pagerAdapter.itemCount).map { pagerAdapter.getItemAt(it) }.toMutableList()
        viewLifecycleOwner.lifecycleScope.launch {
            AdjacentEpisodePreloader(dramaId, from, to, pages, this@ShortDramaPlayerFragment, item).run()
        }
    }

    /** Starts the selected page: the player loads its episode there, and its play state and counts are synced from the server. */
    private fun startPlayback() {
        val position = selectedPosition
        val item = pagerAdapter.getResolvedItem(position) ?: return
        val dramaId = item.id.toLongOrNull() ?: return
        val key = item.buildCacheKey(item.videoUrl)
        // The same video already loaded means nothing to do, so repeated posts don't restart it.
        if (episodeKey == key) return
        episodeKey = key
        // The display view is attached to the page before the video loads into it.
        pagerAdapter.setPlayerView(position, playerDisplayView)
        videoPlayer.loadVideo(item.videoUrl, key, item.width, item.height)
        // Starts from the page's stored progress.
        videoPlayer.play(positionMs = item.progressMs.toLong())
        // The sync gets the bumped generation, so a newer bind or sync supersedes it.
        val requestId = ++generation
        viewLifecycleOwner.lifecycleScope.launch {
            syncPlayItem(dramaId, item.currentEpisode, requestId, position, item, key)
        }
    }

    internal fun checkSameVideo(position: Int, id: String, episodeNo: Int, expectedKey: String): Boolean =
        pagerAdapter.getResolvedItem(position)?.let {
            it.id == id && it.currentEpisode == episodeNo && it.buildCacheKey(it.videoUrl) == expectedKey
        } == true

    internal fun setEpisodeKey(key: String) {
        episodeKey = key
    }

    internal fun clearManualSelection(position: Int, key: String) {
        // Cleared only for the selected page and the same key, so a newer pick is kept.
        if (position == selectedPosition && expectedVideoKey == key) expectedVideoKey = ""
    }

    internal fun saveCurrentProgressStatic() {
        // Can run from onPause before or without initViews having created the adapter.
        if (!::pagerAdapter.isInitialized) return
        val item = pagerAdapter.getItemAt(selectedPosition) ?: return
        // The player's last numbers are used only if they belong to the selected page's video;
        // otherwise the page's stored progress is saved.
        val played = pagerAdapter.getResolvedItem(selectedPosition)?.takeIf { it.buildCacheKey(it.videoUrl) == lastProgressKey }
        if (played != null) saveProgress(played, lastProgressMs, lastDurationMs) else saveProgress(item, item.progressMs, item.durationMs)
    }

    internal fun saveProgress(item: ShortDramaItem, progressMs: Int, durationMs: Int) {
        // A null result from toCachedProgress saves nothing.
        val progress = item.toCachedProgress(progressMs.toLong(), durationMs.toLong()) ?: return
        ShortDramaProgressCache.saveProgressAsync(progress, ProgressSaveMode.PersistOnly, false)
    }

    /** The local progress wins while it belongs to the same episode video; otherwise the server's. */
    internal fun mergeItemProgress(server: ShortDramaItem, local: ShortDramaItem, episodeVideoId: Long): ShortDramaItem =
        if (local.progressMs > 0 && (episodeVideoId <= 0L || local.episodeVideoId <= 0L || local.episodeVideoId == episodeVideoId)) {
            local.copy(durationMs = maxOf(local.durationMs, server.durationMs))
        } else {
            server
        }

    internal fun computeUpdatedItem(item: ShortDramaItem, episodeVideoId: Long, progressMs: Int, durationMs: Int): ShortDramaItem? {
        // A non-numeric drama id gives null.
        if (item.id.toLongOrNull() == null) return null
        return item.copy(
            episodeVideoId = episodeVideoId.takeIf { it > 0L } ?: item.episodeVideoId,
            progressMs = progressMs.coerceAtLeast(0),
            durationMs = durationMs.coerceAtLeast(0)
        )
    }

    internal fun formatPlayCountFromFragment(count: Long): String = count.formatCountWithSuffix()

    internal fun setDramaLiked(item: ShortDramaItem, liked: Boolean) {
        // No-op unless the page is on the pager and has a positive episodeVideoId; the page is
        // updated before the request.
        val position = positionOf(item) ?: return
        val id = item.episodeVideoId.takeIf { it > 0L } ?: return
        val jobKey = "${item.id}:${item.currentEpisode}"
        pagerAdapter.updateLikeState(item.id, position, id, liked)
        // The earlier request for the same key is cancelled; its cancellation path skips the
        // revert.
        likeJobs.remove(jobKey)?.cancel()
        // Stored so submitLike's finally can tell whether it is still the latest job.
        likeJobs[jobKey] = viewLifecycleOwner.lifecycleScope.launch {
            submitLike(id, liked, this@ShortDramaPlayerFragment, item.id, position, jobKey)
        }
    }

    internal fun setDramaCollected(item: ShortDramaItem, collected: Boolean) {
        // Same steps as setDramaLiked, for the favourite state.
        val position = positionOf(item) ?: return
        val id = item.episodeVideoId.takeIf { it > 0L } ?: return
        val jobKey = "${item.id}:${item.currentEpisode}"
        pagerAdapter.updateCollectState(item.id, position, id, collected)
        collectJobs.remove(jobKey)?.cancel()
        collectJobs[jobKey] = viewLifecycleOwner.lifecycleScope.launch {
            submitCollect(id, collected, this@ShortDramaPlayerFragment, item.id, position, jobKey)
        }
    }

    /**
     * Matches both drama id and episode number; null when no page matches.
     */
    private fun positionOf(item: ShortDramaItem): Int? = (0 until pagerAdapter.itemCount).firstOrNull {
        pagerAdapter.getItemAt(it)?.let { page -> page.id == item.id && page.currentEpisode == item.currentEpisode } == true
    }

    companion object {
        private const val COMMENT_TAG = "short_drama_player_comment_fragment"

        /**
         * Returns the argument bundle, built the same way as buildArgs.
         */
        fun newInstance(items: List<ShortDramaItem>, initialIndex: Int): Bundle = DramaArgs.toBundle(items, initialIndex)

        fun buildArgs(items: List<ShortDramaItem>, initialIndex: Int): Bundle = DramaArgs.toBundle(items, initialIndex)

        /**
         * These accessors give the top-level helpers access to the fragment's binding, adapter and
         * private request state.
         */
        fun getBinding(fragment: ShortDramaPlayerFragment): FragmentShortDramaPlayerBinding = fragment.binding

        fun getPagerAdapter(fragment: ShortDramaPlayerFragment): ShortDramaPlayerAdapter = fragment.pagerAdapter

        fun getSelectedPosition(fragment: ShortDramaPlayerFragment): Int = fragment.selectedPosition

        /**
         * Returns playRequestId.
         */
        fun getCommentRequestId(fragment: ShortDramaPlayerFragment): Int = fragment.playRequestId

        /**
         * Writes playRequestKey.
         */
        fun setCommentKey(fragment: ShortDramaPlayerFragment, key: String) {
            fragment.playRequestKey = key
        }

        fun checkSameEpisodeAt(fragment: ShortDramaPlayerFragment, position: Int, id: String, episodeNo: Int): Boolean =
            fragment.pagerAdapter.getItemAt(position)?.let { it.id == id && it.currentEpisode == episodeNo } == true

        fun setLoadingFromFragment(fragment: ShortDramaPlayerFragment, loading: Boolean) {
            fragment.pagerAdapter.setLoading(fragment.selectedPosition, loading)
        }

        fun playAtStatic(fragment: ShortDramaPlayerFragment, position: Int) = fragment.playAtStatic(position)

        fun startPlaybackFromFragment(fragment: ShortDramaPlayerFragment) = fragment.startPlayback()
    }
}
