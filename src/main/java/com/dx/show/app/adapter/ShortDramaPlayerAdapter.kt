package com.dx.show.app.adapter

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.model.ShortDramaItem
import com.dx.show.databinding.ItemShortDramaPlayerPageBinding

/**
 * The pages of the drama player: one page a drama at its current episode, with its title, episode,
 * description, counts, like/favourite state, a loading indicator while its playback target is fetched
 * and the error text when it cannot be played. The page's actions go to the player through [onAction].
 */
class ShortDramaPlayerAdapter(
    private val onAction: (Action, ShortDramaItem, Int) -> Unit,
) : RecyclerView.Adapter<ShortDramaPlayerAdapter.ShortDramaPlayerViewHolder>() {

    enum class Action { BACK, PLAY_TOGGLE, PLAY_REQUEST, LIKE, COLLECT, COMMENT, SHARE, EPISODES, DESCRIPTION }

    private val items = ArrayList<ShortDramaItem>()
    private val errors = HashMap<Int, String>()
    private val loading = HashSet<Int>()
    /** Preview (first-frame) sources of episodes fetched ahead, by drama id and episode number. */
    private val firstFrameUrls = HashMap<Pair<String, Int>, String>()

    override fun getItemCount(): Int = items.size

    fun getItemAt(position: Int): ShortDramaItem? = items.getOrNull(position)

    /** The item at [position] with a preview source fetched ahead when it has no video of its own yet. */
    fun getResolvedItem(position: Int): ShortDramaItem? = getItemAt(position)?.let { item ->
        if (item.videoUrl.isNotBlank()) item else firstFrameUrls[item.id to item.currentEpisode]?.let { item.copy(videoUrl = it) } ?: item
    }

    fun submitItems(newItems: List<ShortDramaItem>, commitCallback: Runnable) {
        items.clear()
        items.addAll(newItems)
        errors.clear()
        loading.clear()
        notifyDataSetChanged()
        commitCallback.run()
    }

    fun replaceItemAt(position: Int, item: ShortDramaItem, commitCallback: Runnable? = null) {
        if (position !in items.indices) return
        items[position] = item
        errors.remove(position)
        notifyItemChanged(position)
        commitCallback?.run()
    }

    /** Replaces the page with a playable target; [onReady] starts it once the page shows it. */
    fun replacePlayableItemAt(position: Int, item: ShortDramaItem, onReady: Runnable) {
        loading.remove(position)
        replaceItemAt(position, item, onReady)
    }

    /** The player's display view, shown in the video container of the page at [playerPosition]. */
    private var playerView: View? = null
    private var playerPosition = RecyclerView.NO_POSITION

    fun setPlayerView(position: Int, view: View) {
        val old = playerPosition
        playerView = view
        playerPosition = position
        if (old != position && old in items.indices) notifyItemChanged(old)
        notifyItemChanged(position)
    }

    fun setLoading(position: Int, isLoading: Boolean) {
        if (if (isLoading) loading.add(position) else loading.remove(position)) notifyItemChanged(position)
    }

    fun setPlaybackError(position: Int, message: String) {
        if (position !in items.indices) return
        loading.remove(position)
        errors[position] = message
        notifyItemChanged(position)
    }

    /** Pages ("like:dramaId:episodeNo", "save:...") whose like or save the user set here: a sync answer may be older than the tap. */
    private val userSet = HashSet<String>()

    /** A like shows with its count at once; a failure rolls it back (the old state, its count with it). */
    fun updateLikeState(itemKey: String, position: Int, episodeVideoId: Long, liked: Boolean) =
        updateAt(itemKey, position, episodeVideoId) { userSet += "like:${it.id}:${it.currentEpisode}"; if (it.isLiked == liked) it else it.copy(isLiked = liked, likeCountText = it.likeCountText.stepped(liked)) }

    fun updateCollectState(itemKey: String, position: Int, episodeVideoId: Long, collected: Boolean) =
        updateAt(itemKey, position, episodeVideoId) { userSet += "save:${it.id}:${it.currentEpisode}"; if (it.isCollected == collected) it else it.copy(isCollected = collected, collectCountText = it.collectCountText.stepped(collected)) }

    /** A plain count moves by one; one shown in a larger unit ("1.2万") stays until the next sync. */
    private fun String.stepped(up: Boolean): String =
        toLongOrNull()?.let { (it + if (up) 1 else -1).coerceAtLeast(0).toString() } ?: this

    fun updateCounts(
        itemId: String, episodeNo: Int, episodeVideoId: Long,
        liked: Boolean, likeText: String, collected: Boolean, collectText: String, commentText: String,
    ) {
        val position = items.indexOfFirst { it.id == itemId && it.currentEpisode == episodeNo }
        if (position < 0) return
        updateAt(itemId, position, episodeVideoId) {
            val like = liked == it.isLiked && userSet.remove("like:${it.id}:${it.currentEpisode}") || "like:${it.id}:${it.currentEpisode}" !in userSet
            val save = collected == it.isCollected && userSet.remove("save:${it.id}:${it.currentEpisode}") || "save:${it.id}:${it.currentEpisode}" !in userSet
            it.copy(
                isLiked = if (like) liked else it.isLiked, likeCountText = if (like) likeText else it.likeCountText,
                isCollected = if (save) collected else it.isCollected, collectCountText = if (save) collectText else it.collectCountText,
                commentCountText = commentText,
            )
        }
    }

    fun updateFirstFrameUrl(dramaId: String, episodeNo: Int, url: String) {
        if (url.isNotBlank()) firstFrameUrls[dramaId to episodeNo] = url
    }

    /** Only a page still showing the same drama episode is changed. */
    private fun updateAt(itemKey: String, position: Int, episodeVideoId: Long, change: (ShortDramaItem) -> ShortDramaItem) {
        val item = items.getOrNull(position) ?: return
        if (item.id != itemKey || (episodeVideoId > 0L && item.episodeVideoId > 0L && item.episodeVideoId != episodeVideoId)) return
        items[position] = change(item)
        notifyItemChanged(position)
    }

    fun onBackClick() = items.firstOrNull()?.let { onAction(Action.BACK, it, 0) }

    fun onShareClick(item: ShortDramaItem) = dispatch(Action.SHARE, item)

    fun onCommentClick(item: ShortDramaItem) = dispatch(Action.COMMENT, item)

    fun onPlayToggleClick(item: ShortDramaItem) = dispatch(Action.PLAY_TOGGLE, item)

    private fun dispatch(action: Action, item: ShortDramaItem) {
        val position = items.indexOfFirst { it.id == item.id && it.currentEpisode == item.currentEpisode }
        if (position >= 0) onAction(action, items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortDramaPlayerViewHolder =
        ShortDramaPlayerViewHolder(ItemShortDramaPlayerPageBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ShortDramaPlayerViewHolder, position: Int) {
        holder.bind(items[position], loading.contains(position), errors[position])
        holder.showPlayer(playerView.takeIf { position == playerPosition })
    }

    inner class ShortDramaPlayerViewHolder(val binding: ItemShortDramaPlayerPageBinding) : RecyclerView.ViewHolder(binding.root) {
        var holderItem: ShortDramaItem? = null
            private set

        init {
            val gestures = GestureDetector(binding.root.context, PlayerGestureListener(this))
            binding.containerPlayer.setOnTouchListener { _, event -> gestures.onTouchEvent(event) }
            binding.imageBack.setOnClickListener(PlayerActionClickListener(this@ShortDramaPlayerAdapter))
            binding.imageComment.setOnClickListener(PlayerItemAltClickListener(this@ShortDramaPlayerAdapter, this))
            binding.imageShare.setOnClickListener(PlayerItemExtraClickListener(this@ShortDramaPlayerAdapter, this))
            binding.imageLike.setOnClickListener { holderItem?.let { dispatch(Action.LIKE, it) } }
            binding.imageCollect.setOnClickListener { holderItem?.let { dispatch(Action.COLLECT, it) } }
            binding.containerEpisodes.setOnClickListener { holderItem?.let { dispatch(Action.EPISODES, it) } }
        }

        fun bind(item: ShortDramaItem, isLoading: Boolean, error: String?) {
            holderItem = item
            binding.textTitle.text = item.title
            binding.textCategoryTag.text = item.subtitle
            binding.textCategorySubtitle.text = item.playCountText
            binding.textTotalEpisodes.text = "${item.currentEpisode}/${item.episodeCount}"
            binding.playbackDescriptionView.setContent(item.description) { dispatch(Action.DESCRIPTION, item) }
            binding.textLikeCount.text = item.likeCountText
            binding.textCollectCount.text = item.collectCountText
            binding.textCommentCount.text = item.commentCountText
            binding.textShareCount.text = item.shareCountText
            binding.imageLike.isActivated = item.isLiked
            binding.imageCollect.isActivated = item.isCollected
            binding.animationLoading.isVisible = isLoading
            binding.textAction.isVisible = error != null
            binding.textAction.text = error.orEmpty()
            binding.coverMask.isVisible = item.videoUrl.isBlank()
        }

        fun showPlayer(view: View?) {
            if (view == null) binding.containerVideo.removeAllViews()
            if (view == null || view.parent === binding.containerVideo) return
            (view.parent as? ViewGroup)?.removeView(view)
            binding.containerVideo.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        /** A double tap likes the page (never unlikes it). */
        fun triggerDoubleTapLike() {
            val item = holderItem ?: return
            if (!item.isLiked) dispatch(Action.LIKE, item)
        }

        fun invokePlayToggleFor() {
            holderItem?.let { onPlayToggleClick(it) }
        }

        fun requestPlayFor() {
            holderItem?.let { dispatch(Action.PLAY_REQUEST, it) }
        }
    }
}
