/*
 * Shows an emoji grid with delete and send buttons in an 8-column RecyclerView, seeded from
 * EmojiHelper and then refreshed from TuiEmojiRepository. bind wires the callbacks and starts a
 * collection that replaces the adapter's list while the owner is STARTED. A tap goes to the
 * caller, is marked used in the adapter and is saved as recent. unbind drops the owner, the
 * callback and the listeners.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.app.adapter.TuiEmojiPickerAdapter
import com.dx.show.app.core.util.EmojiHelper
import com.dx.show.app.core.util.TuiEmoji
import com.dx.show.app.data.repository.TuiEmojiRepository
import com.dx.show.databinding.ViewTuiEmojiPickerPanelBinding
import app.logging.CrashLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TuiEmojiPickerPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: ViewTuiEmojiPickerPanelBinding =
        ViewTuiEmojiPickerPanelBinding.inflate(LayoutInflater.from(context), this)
    /**
     * The function reference sends every tap from the adapter into handleEmojiSelected.
     */
    private val adapter = TuiEmojiPickerAdapter(::handleEmojiSelected)

    private var onEmojiSelected: ((TuiEmoji) -> Unit)? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Keeps the collecting coroutine, so a second bind cancels the first one instead of stacking
     * two collectors on the same adapter.
     */
    private var emojiJob: Job? = null

    init {
        val layoutManager = GridLayoutManager(context, SPAN_COUNT).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // The adapter decides how many of the 8 columns each item covers; returning 8
                    // makes an item fill a whole row.
                    return adapter.getSpanSize(position, SPAN_COUNT)
                }
            }
        }
        binding.emojiRecyclerView.layoutManager = layoutManager
        binding.emojiRecyclerView.adapter = adapter
        // With no animator, each new list from the repository replaces the items without change
        // animations.
        binding.emojiRecyclerView.itemAnimator = null
        // Fills the grid at once, before bind or any repository emission.
        adapter.setEmojis(EmojiHelper.getEmojis())
    }

    fun bind(
        lifecycleOwner: LifecycleOwner,
        onEmojiSelected: (TuiEmoji) -> Unit,
        onDelete: () -> Unit,
        onSend: () -> Unit,
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.onEmojiSelected = onEmojiSelected
        binding.deleteButton.setOnClickListener { onDelete() }
        binding.sendButton.setOnClickListener { onSend() }
        emojiJob?.cancel()
        emojiJob = lifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the owner is at least STARTED and restarts each time it
            // comes back to STARTED.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                TuiEmojiRepository.instance.observeEmojis().collect { emojis ->
                    adapter.setEmojis(emojis)
                }
            }
        }
    }

    fun setSendButtonText(@StringRes textRes: Int) {
        binding.sendButton.setText(textRes)
    }

    private fun handleEmojiSelected(emoji: TuiEmoji) {
        onEmojiSelected?.invoke(emoji)
        // The local mark comes right after the callback, while the recent order is saved in the
        // background; after unbind the owner is null and nothing is saved.
        adapter.markUsed(emoji)
        lifecycleOwner?.lifecycleScope?.launch {
            TuiEmojiRepository.instance.updateRecentOrder(emoji.key)
        }
    }

    fun unbind() {
        // Cancelling stops the repository collection, so the adapter gets no more updates until
        // the next bind.
        emojiJob?.cancel()
        emojiJob = null
        lifecycleOwner = null
        onEmojiSelected = null
        binding.deleteButton.setOnClickListener(null)
        binding.sendButton.setOnClickListener(null)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is androidx.recyclerview.widget.RecyclerView.SavedState) {
            // Ignore a legacy RecyclerView SavedState restored into this panel.
            CrashLogger.warn(
                "EmojiPanel",
                "stage: legacy_state_ignored, type: RecyclerView.SavedState"
            )
            // Swaps in the empty state so the base View restore gets a state it handles instead of
            // the RecyclerView one, and the panel keeps its current content.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE)
            return
        }
        super.onRestoreInstanceState(state)
    }

    companion object {
        const val SPAN_COUNT = 8
    }
}
