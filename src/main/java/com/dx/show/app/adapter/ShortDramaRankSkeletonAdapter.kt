/*
 * Shows a chosen number of identical placeholder rows, all inflated from one layout, with nothing
 * bound per position. The caller sets the row count through setItemCount, which refreshes the
 * whole list only when that count actually changes.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.databinding.LayoutShortDramaRankSnapshotItemBinding

class ShortDramaRankSkeletonAdapter : RecyclerView.Adapter<ShortDramaRankSkeletonAdapter.SkeletonViewHolder>() {
    private var itemCount = 0

    override fun getItemCount(): Int = itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val binding = LayoutShortDramaRankSnapshotItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return SkeletonViewHolder(binding)
    }

    /**
     * The rows carry no data, so binding does nothing.
     */
    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) = Unit

    fun setItemCount(count: Int) {
        // Negative counts become zero, so setItemCount(-3) shows an empty list.
        val normalizedCount = count.coerceAtLeast(0)
        if (itemCount == normalizedCount) {
            return
        }
        itemCount = normalizedCount
        notifyDataSetChanged()
    }

    class SkeletonViewHolder(binding: LayoutShortDramaRankSnapshotItemBinding) : RecyclerView.ViewHolder(binding.root)
}
