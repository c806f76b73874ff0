/*
 * Shows a given number of identical, static placeholder rows inflated from one layout. The row
 * count is the only state, and changing it redraws the whole list.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.databinding.LayoutShortDramaCommentSnapshotItemBinding

@StabilityInferred(parameters = 0)
class ShortDramaCommentSkeletonAdapter : RecyclerView.Adapter<ShortDramaCommentSkeletonAdapter.SkeletonViewHolder>() {

    private var itemCount: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val binding = LayoutShortDramaCommentSnapshotItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SkeletonViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        // Static skeleton state. No content binding required.
    }

    override fun getItemCount(): Int = itemCount

    fun setItemCount(count: Int) {
        // Negative counts clamp to zero, so setItemCount(-3) shows an empty list. An unchanged
        // count returns early with no redraw, while any change notifies the whole data set.
        val normalized = count.coerceAtLeast(0)
        if (itemCount == normalized) {
            return
        }

        itemCount = normalized
        notifyDataSetChanged()
    }

    @StabilityInferred(parameters = 0)
    class SkeletonViewHolder(binding: LayoutShortDramaCommentSnapshotItemBinding) : RecyclerView.ViewHolder(binding.root)
}
