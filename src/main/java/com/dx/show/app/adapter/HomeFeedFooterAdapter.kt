/*
 * Provides a footer that is either one row or absent, shown or hidden by setFooterVisible. The row
 * has no data to bind.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutIds2

class HomeFeedFooterAdapter : RecyclerView.Adapter<HomeFeedFooterAdapter.FooterViewHolder>() {

    private var visible = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutIds2.homeFeedFooter, parent, false)
        return FooterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        // Nothing to bind.
    }

    override fun getItemCount(): Int = if (visible) 1 else 0

    fun setFooterVisible(value: Boolean) {
        // Notifications are sent only when the count actually switches between 0 and 1. A repeated
        // insert or remove would not match the item count.
        if (visible == value) {
            return
        }
        visible = value
        if (visible) {
            notifyItemInserted(0)
        } else {
            notifyItemRemoved(0)
        }
    }

    class FooterViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view)
}
