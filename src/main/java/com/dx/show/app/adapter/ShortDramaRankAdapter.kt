package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.logging.load as loadCover
import app.logging.setDebouncedClickListener
import app.model.ShortDramaRankItem
import app.resources.DrawableIds
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.databinding.ItemShortDramaRankBinding

/**
 * The drama ranking: each row shows its place (1, 2, 3...), cover, name, play count, description and
 * tags; a tap opens the drama at that row.
 */
class ShortDramaRankAdapter(
    private val onItemClick: (ShortDramaRankItem, Int) -> Unit,
) : BaseDiffListAdapter<ShortDramaRankItem, ShortDramaRankAdapter.RankViewHolder>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder =
        RankViewHolder(ItemShortDramaRankBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            textRankNumber.text = (position + 1).toString()
            imageRank.loadCover(item.coverUrl.takeIf { it.isNotBlank() } ?: item.coverRes, DrawableIds.coverPlaceholder, DrawableIds.coverPlaceholder)
            textName.text = item.title
            textPlayCount.text = item.playCountText
            textDesc.text = item.description
            textTag.text = item.subtitle
            textAction.text = item.followingText
            root.setDebouncedClickListener {
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClick(getItem(adapterPosition), adapterPosition)
            }
        }
    }

    // The diff rebinds no row that only moved or shifted, so each row whose place changed is rebound
    // here, once the new list is applied, to show its new number.
    override fun onCurrentListChanged(previousList: List<ShortDramaRankItem>, currentList: List<ShortDramaRankItem>) {
        currentList.forEachIndexed { index, item -> if (previousList.getOrNull(index)?.id != item.id) notifyItemChanged(index) }
    }

    class RankViewHolder(val binding: ItemShortDramaRankBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<ShortDramaRankItem>() {
            override fun areItemsTheSame(oldItem: ShortDramaRankItem, newItem: ShortDramaRankItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ShortDramaRankItem, newItem: ShortDramaRankItem) = oldItem == newItem
        }
    }
}
