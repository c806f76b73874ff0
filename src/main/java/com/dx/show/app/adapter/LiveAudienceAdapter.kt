package com.dx.show.app.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.data.model.entities.LiveManagedViewerVO
import com.dx.show.databinding.ItemLiveAudienceBinding

/**
 * Rows of the live audience sheet: avatar, nickname, show id and a state tag. The anchor gets a
 * menu button on every viewer but themselves; the row whose action is running shows a progress
 * instead.
 */
class LiveAudienceAdapter(
    private val anchorId: String,
    private val canManage: Boolean,
    private val onMenuClick: (LiveManagedViewerVO, View) -> Unit
) : ListAdapter<LiveManagedViewerVO, LiveAudienceAdapter.Holder>(ViewerDiffCallback) {

    private var processingUserId: String? = null

    fun processingUserId(): String? = processingUserId

    /** Marks the viewer whose action is running; null clears it. Every row is rebound. */
    @SuppressLint("NotifyDataSetChanged")
    fun setProcessingUserId(userId: String?) {
        if (processingUserId == userId) return
        processingUserId = userId
        notifyDataSetChanged()
    }

    inner class Holder(val binding: ItemLiveAudienceBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(viewer: LiveManagedViewerVO) {
            binding.avatarView.setAvatar(viewer.avatar)
            binding.firstText.text = viewer.nickname.ifBlank { viewer.userId }
            binding.fourthText.text = viewer.showId
            binding.thirdText.text = when {
                viewer.userId == anchorId -> "主播"
                viewer.blocked -> "已拉黑"
                viewer.muted -> "禁言中"
                else -> ""
            }
            binding.thirdText.isVisible = binding.thirdText.text.isNotEmpty()
            val processing = viewer.userId == processingUserId
            binding.progressBar.isVisible = processing
            binding.imageView.isVisible = canManage && viewer.userId != anchorId && !processing
            binding.imageView.setOnClickListener { onMenuClick(viewer, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemLiveAudienceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(getItem(position))
    }

    /** Rows match by user id and are rebound when any field differs. */
    object ViewerDiffCallback : DiffUtil.ItemCallback<LiveManagedViewerVO>() {
        override fun areItemsTheSame(oldItem: LiveManagedViewerVO, newItem: LiveManagedViewerVO): Boolean =
            oldItem.userId == newItem.userId

        override fun areContentsTheSame(oldItem: LiveManagedViewerVO, newItem: LiveManagedViewerVO): Boolean =
            oldItem == newItem
    }
}
