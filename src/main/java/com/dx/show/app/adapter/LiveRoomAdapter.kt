/*
 * Shows live rooms as list rows with a title, an anchor name, the online count, a status label and
 * a cover image, and reports taps through the onClick callback. ListAdapter compares submitted
 * lists with RoomDiffCallback, and onBindViewHolder hands each item to Holder.bind, which sets
 * every view and the click listener afresh.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableIds
import app.resources.ResourceIds
import com.bumptech.glide.Glide
import com.dx.show.app.data.model.entities.LiveRoomStatus
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.databinding.ItemLiveRoomBinding

class LiveRoomAdapter(
    private val onClick: (LiveRoomVO) -> Unit
) : ListAdapter<LiveRoomVO, LiveRoomAdapter.Holder>(RoomDiffCallback) {

    /**
     * The holder is inner so that bind can reach the adapter's onClick callback.
     */
    inner class Holder(val binding: ItemLiveRoomBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(room: LiveRoomVO) {
            binding.priceTextView.apply {
                // A blank title falls back to a default string resource.
                text = room.title.ifBlank { binding.root.context.getString(ResourceIds.liveRoomDefaultTitle) }
            }
            binding.nameTextView.apply {
                // A blank nickname falls back to the raw anchor id.
                text = room.anchorNick.ifBlank { room.anchorId }
            }
            binding.fansTextView.apply {
                text = binding.root.context.getString(
                    ResourceIds.liveRoomOnlineCount, room.metrics.onlineCount
                )
            }
            binding.livingTextView.apply {
                // Because this when is an expression with no else branch, its cases must cover
                // every LiveRoomStatus; CREATED and PREPARING share one label.
                text = when (room.roomStatus) {
                    LiveRoomStatus.CREATED, LiveRoomStatus.PREPARING -> {
                        binding.root.context.getString(ResourceIds.liveRoomStatusPreparing)
                    }

                    LiveRoomStatus.LIVING -> {
                        binding.root.context.getString(ResourceIds.liveRoomStatusLiving)
                    }

                    LiveRoomStatus.INTERRUPTED -> {
                        "直播中断"
                    }

                    LiveRoomStatus.FINISHED -> {
                        binding.root.context.getString(ResourceIds.liveRoomStatusFinished)
                    }

                    LiveRoomStatus.BANNED -> {
                        "暂不可用"
                    }
                }
            }
            // A blank cover URL becomes null, so Glide starts no request and shows the error
            // drawable, which here is the same placeholder.
            Glide.with(binding.coverImageView)
                .load(room.coverUrl.ifBlank { null })
                .placeholder(DrawableIds.coverPlaceholder)
                .error(DrawableIds.coverPlaceholder)
                .centerCrop()
                .into(binding.coverImageView)
            // The listener is replaced on each bind so that a recycled row reports the room it now
            // shows, not an earlier one.
            binding.root.setOnClickListener {
                onClick(room)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemLiveRoomBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Rows are matched by id, and a matched row is rebound only when LiveRoomVO equality reports a
     * difference.
     */
    object RoomDiffCallback : DiffUtil.ItemCallback<LiveRoomVO>() {

        override fun areItemsTheSame(
            oldItem: LiveRoomVO,
            newItem: LiveRoomVO
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: LiveRoomVO,
            newItem: LiveRoomVO
        ): Boolean {
            return oldItem == newItem
        }
    }
}
