/*
 * Lists episode numbers and marks one selected episode with its own text color and a looping
 * animation. The selection lives in the adapter rather than in the list items, so a change to it
 * does not show up in the diff. setSelectedEpisode and submitEpisodes therefore rebind the old and
 * new selected rows themselves. Each bound row forwards its episode number to the click callback,
 * and recycled rows stop their animation.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieDrawable
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffHelper
import com.dx.show.databinding.ItemShortDramaEpisodeBinding
import app.logging.setDebouncedClickListener
import app.resources.ColorIds

/**
 * 剧集列表适配器
 */
@StabilityInferred(parameters = 0)
class ShortDramaEpisodeAdapter(
    private val onEpisodeClick: (Int) -> Unit
) : BaseDiffListAdapter<Int, ShortDramaEpisodeAdapter.EpisodeViewHolder>(
    createDiffHelper(EpisodeDiffCallback)
) {

    /**
     * An episode number, not a list index. It starts at 1 and need not appear in the current list.
     */
    private var selectedEpisode: Int = 1

    inner class EpisodeViewHolder(private val binding: ItemShortDramaEpisodeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(episode: Int) {
            val isSelected = episode == selectedEpisode
            binding.episodeText.text = episode.toString()
            binding.episodeText.setTextColor(
                binding.root.context.getColor(if (isSelected) ColorIds.episodeSelected else ColorIds.episodeNormal)
            )

            binding.animation.visibility = if (isSelected) View.VISIBLE else View.GONE
            if (isSelected) {
                startIndicator()
            } else {
                stopIndicator()
            }

            binding.root.setDebouncedClickListener {
                onEpisodeClick(episode)
            }
        }

        private fun startIndicator() {
            // A row that is rebound while it is already animating keeps playing instead of
            // restarting from the first frame.
            if (binding.animation.isAnimating) return
            binding.animation.repeatCount = LottieDrawable.INFINITE
            binding.animation.playAnimation()
        }

        fun stopIndicator() {
            binding.animation.cancelAnimation()
            // Resetting the progress keeps a reused view from holding a mid-animation frame.
            binding.animation.progress = 0f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val binding = ItemShortDramaEpisodeBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return EpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onViewRecycled(holder: EpisodeViewHolder) {
        // The animation is cancelled on recycle, so a holder reused for another episode starts
        // from a stopped state.
        holder.stopIndicator()
        super.onViewRecycled(holder)
    }

    fun setSelectedEpisode(episode: Int) {
        // Example: moving from 3 to 5 rebinds the rows holding 3 and 5, while reselecting 3 does
        // nothing.
        if (selectedEpisode == episode) return
        val oldSelected = selectedEpisode
        selectedEpisode = episode
        notifyEpisodeChanged(oldSelected)
        notifyEpisodeChanged(selectedEpisode)
    }

    fun submitEpisodes(episodes: List<Int>, episode: Int, commitCallback: Runnable?) {
        val oldSelected = selectedEpisode
        selectedEpisode = episode
        // The diff gives no update to a row whose number stays in the list, so the two affected
        // rows are rebound by hand. An identical list produces no diff at all, and the callback
        // runs at once.
        notifyEpisodeChanged(oldSelected)
        notifyEpisodeChanged(selectedEpisode)
        // This uses list equality, so an equal list built anew also takes this early path.
        if (currentList == episodes) {
            commitCallback?.run()
            return
        }
        if (commitCallback != null) {
            submitItems(episodes, commitCallback)
        } else {
            submitItems(episodes)
        }
    }

    private fun notifyEpisodeChanged(episode: Int) {
        // indexOf finds only the first matching row, and a number missing from the list (index -1)
        // notifies nothing.
        val index = currentList.indexOf(episode)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }
}
