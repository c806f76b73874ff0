/*
 * Shows a chosen number of static skeleton rows while real posts load, with no data behind them.
 * submitCount sets how many rows appear.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.databinding.LayoutSocialPostSnapshotItemBinding

class SocialPostSkeletonAdapter : RecyclerView.Adapter<SocialPostSkeletonAdapter.SkeletonViewHolder>() {
    private var itemCount = 0

    class SkeletonViewHolder(
        binding: LayoutSocialPostSnapshotItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val binding = LayoutSocialPostSnapshotItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SkeletonViewHolder(binding)
    }

    /**
     * The skeleton layout is static, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
    }

    override fun getItemCount(): Int = itemCount

    fun submitCount(count: Int) {
        // Negative counts clamp to 0, and an unchanged count returns early, so calling
        // submitCount(3) twice refreshes only once.
        val target = count.coerceAtLeast(0)
        if (itemCount == target) return
        itemCount = target
        notifyDataSetChanged()
    }
}
