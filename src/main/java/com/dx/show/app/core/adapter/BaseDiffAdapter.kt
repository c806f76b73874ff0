/*
 * Adds background diffing to a plain RecyclerView.Adapter through an AsyncListDiffer. New lists go
 * through submitItems, while items, currentList and getItem all read the differ's current list.
 * The differ's listener forwards each committed change to onCurrentListChanged, which subclasses
 * may override.
 */
package com.dx.show.app.core.adapter

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class BaseDiffAdapter<T : Any, VH : RecyclerView.ViewHolder>(
    diffCallback: DiffUtil.ItemCallback<T>
) : RecyclerView.Adapter<VH>() {

    val differ: AsyncListDiffer<T> = AsyncListDiffer(this, diffCallback).apply {
        addListListener { previousList, currentList ->
            onCurrentListChanged(previousList, currentList)
        }
    }

    val items: List<T>
        get() = currentList

    val currentList: List<T>
        get() = differ.currentList

    fun submitItems(newItems: List<T>) {
        // Passing a copy means later edits to the caller's list cannot change the list the differ
        // holds.
        differ.submitList(newItems.toList())
    }

    fun submitItems(newItems: List<T>, commitCallback: Runnable) {
        differ.submitList(newItems.toList(), commitCallback)
    }

    fun getItem(position: Int): T = currentList[position]

    override fun getItemCount(): Int = currentList.size

    open fun onCurrentListChanged(previousList: List<T>, currentList: List<T>) = Unit
}
