/*
 * Shows search-history keywords in a diff-based list adapter that treats two rows as the same only
 * when their strings are equal; each row shows its keyword and, through a debounced click
 * listener, passes it to the callback given at construction.
 */
package com.dx.show.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.logging.setDebouncedClickListener
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.adapter.createDiffCallback
import com.dx.show.databinding.ItemHomeSearchHistoryBinding

/** Search history keywords as chips; a tap hands the keyword back to search again. */
class HomeSearchHistoryAdapter(
    private val onKeywordClick: (String) -> Unit,
) : BaseDiffListAdapter<String, HomeSearchHistoryAdapter.KeywordViewHolder>(
    createDiffCallback({ oldItem: String, newItem: String -> oldItem == newItem })
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordViewHolder =
        KeywordViewHolder(ItemHomeSearchHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: KeywordViewHolder, position: Int) {
        val keyword = getItem(position)
        holder.binding.textView.text = keyword
        // The listener is set again on every bind, so a recycled row reports the keyword at its
        // current position rather than one it showed before.
        holder.binding.root.setDebouncedClickListener { onKeywordClick(keyword) }
    }

    class KeywordViewHolder(val binding: ItemHomeSearchHistoryBinding) : RecyclerView.ViewHolder(binding.root)
}
