/*
 * Adds submitItems to ListAdapter, which submits a copy of the given list. The caller can then
 * keep changing its own list without touching the submitted one.
 */
package com.dx.show.app.core.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

abstract class BaseDiffListAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : ListAdapter<T, VH>(diffCallback) {

    fun submitItems(items: List<T>) {
        submitList(items.toList())
    }

    fun submitItems(items: List<T>, commitCallback: Runnable) {
        submitList(items.toList(), commitCallback)
    }
}
