/*
 * Shows skeletonItemCount identical rows inflated from itemLayoutRes. Nothing is bound, so every
 * row looks the same.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class HomeSearchSkeletonAdapter(
    @LayoutRes private val itemLayoutRes: Int,
    private val skeletonItemCount: Int,
) : RecyclerView.Adapter<HomeSearchSkeletonAdapter.SkeletonViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(itemLayoutRes, parent, false)
        return SkeletonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
        // Nothing to bind.
    }

    /**
     * The count is fixed when the adapter is constructed. A value of zero shows no rows.
     */
    override fun getItemCount(): Int = skeletonItemCount

    class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
