package com.dx.show.app.adapter

import android.animation.ValueAnimator
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.MessageRole
import app.model.PritaRixMessageItem
import com.dx.show.app.core.adapter.BaseDiffListAdapter
import com.dx.show.app.core.util.MarkdownBlockParser
import com.dx.show.databinding.ItemPritaRixMessageAssistantBinding
import com.dx.show.databinding.ItemPritaRixMessageUserBinding
import com.dx.show.ui.widgets.PritaRixStreamingTextView

/**
 * The smart-answer conversation: the user's questions and the assistant's answers. An answer that is
 * still streaming shows the text the fragment has delivered so far (the content provider) and its
 * reasoning in the shimmering line; the fragment appends to the visible row as the stream goes. An answer's
 * Markdown is laid out in blocks (text, code, tables); while it streams, only the part up to the last stable
 * split is, and the line still arriving shows as it came.
 */
class PritaRixMessageAdapter :
    BaseDiffListAdapter<PritaRixMessageItem, RecyclerView.ViewHolder>(getPritaRixMessageDiffCallback()) {

    private var contentProvider: ((String) -> String)? = null
    private var actionListener: ((PritaRixMessageItem) -> Unit)? = null

    fun setContentProvider(provider: ((String) -> String)?) {
        contentProvider = provider
    }

    fun setOnMessageActionListener(listener: ((PritaRixMessageItem) -> Unit)?) {
        actionListener = listener
    }

    override fun getItemViewType(position: Int): Int =
        if (getItem(position).role == MessageRole.USER) TYPE_USER else TYPE_ASSISTANT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_USER) {
            UserHolder(ItemPritaRixMessageUserBinding.inflate(inflater, parent, false))
        } else {
            AssistantHolder(ItemPritaRixMessageAssistantBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is UserHolder -> holder.binding.messageText.text = item.content
            is AssistantHolder -> holder.bind(item)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The streaming-to-finished payload only ends the live row: its text is set to the final
        // content and the reasoning line stops shimmering.
        if (payloads.isNotEmpty() && holder is AssistantHolder) {
            holder.bind(getItem(position))
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /** Makes the row show [text] when it shows less; true once the row holds the buffered text. */
    fun syncStreamingContent(messagesView: RecyclerView, messageId: String, text: String): Boolean {
        val holder = findHolder(messagesView, messageId) ?: return true
        if (holder.markdown.length < text.length) holder.showAnswer(text, streaming = true)
        return true
    }

    /** Appends [delta] when the row shows exactly the text before [startOffset]; false when it can't place it yet. */
    fun appendStreamingChunk(
        messagesView: RecyclerView,
        messageId: String,
        startOffset: Int,
        delta: String,
        onLayout: () -> Unit,
    ): Boolean {
        val holder = findHolder(messagesView, messageId) ?: return true
        val shown = holder.markdown
        if (shown.length != startOffset) return shown.length > startOffset
        holder.showAnswer(shown.append(delta), streaming = true)
        holder.textView.post { onLayout() }
        return true
    }

    fun isStreamCaughtUp(messagesView: RecyclerView, messageId: String): Boolean {
        val holder = findHolder(messagesView, messageId) ?: return true
        return holder.markdown.length >= contentProvider?.invoke(messageId).orEmpty().length
    }

    fun finishStreaming(messagesView: RecyclerView, messageId: String, fullText: String) {
        val holder = findHolder(messagesView, messageId) ?: return
        holder.showAnswer(fullText, streaming = false)
        holder.binding.shimmerText.shimmerEnabled = false
    }

    fun appendReasoningChunk(messagesView: RecyclerView, messageId: String, startOffset: Int, text: String): Boolean {
        val holder = findHolder(messagesView, messageId) ?: return false
        val reasoning = holder.reasoning
        if (reasoning.length != startOffset) return false
        reasoning.append(text)
        holder.binding.shimmerText.text = reasoning
        return true
    }

    fun setReasoningContent(messagesView: RecyclerView, messageId: String, text: String) {
        val holder = findHolder(messagesView, messageId) ?: return
        holder.reasoning.setLength(0)
        holder.reasoning.append(text)
        holder.binding.shimmerText.text = text
    }

    private fun findHolder(messagesView: RecyclerView, messageId: String): AssistantHolder? {
        for (index in 0 until messagesView.childCount) {
            val holder = messagesView.getChildViewHolder(messagesView.getChildAt(index)) as? AssistantHolder ?: continue
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && getItem(position).messageId == messageId) return holder
        }
        return null
    }

    private class UserHolder(val binding: ItemPritaRixMessageUserBinding) : RecyclerView.ViewHolder(binding.root)

    private inner class AssistantHolder(val binding: ItemPritaRixMessageAssistantBinding) : RecyclerView.ViewHolder(binding.root) {
        val textView = PritaRixStreamingTextView(binding.root.context).also { binding.layout.addView(it) }
        val reasoning = StringBuilder()
        /** The answer's Markdown as the row has it so far. */
        val markdown = StringBuilder()

        fun showAnswer(text: CharSequence, streaming: Boolean) {
            val source = text.toString()
            markdown.setLength(0)
            markdown.append(source)
            val stable = if (streaming) MarkdownBlockParser.findStableSplitIndex(source, 0) else source.length
            val laidOut = SpannableStringBuilder(layoutSegments(MarkdownBlockParser.parseBlocks(textView.context, source.substring(0, stable))))
            val rest = source.substring(stable).trim()
            if (rest.isNotEmpty()) laidOut.append(if (laidOut.isEmpty()) "" else "\n\n").append(rest)
            textView.text = laidOut
        }

        fun bind(item: PritaRixMessageItem) {
            textView.reset()
            if (item.isStreaming) {
                showAnswer(contentProvider?.invoke(item.messageId).orEmpty().ifEmpty { item.displayedContent }, streaming = true)
            } else {
                showAnswer(item.content, streaming = false)
            }
            reasoning.setLength(0)
            reasoning.append(item.reasoningContent)
            binding.shimmerText.text = if (item.isStreaming) item.reasoningContent.ifEmpty { item.thinkingText } else item.reasoningContent
            binding.shimmerText.shimmerEnabled = item.isStreaming
            // A failed answer is tapped to ask its question again.
            binding.root.setOnClickListener(if (item.isError) ({ actionListener?.invoke(item) }) else null)
        }
    }

    /** The fade-in of streamed text: text under an [AlphaSpan] grows opaque while its animator runs. */
    class TypingAnimation {
        /** Draws its text at [progress] of its opacity, 0 transparent to 1 opaque. */
        class AlphaSpan : CharacterStyle(), UpdateAppearance {
            var progress = 0f

            override fun updateDrawState(paint: TextPaint) {
                paint.alpha = (paint.alpha * progress).toInt()
            }
        }

        /** Where a span of one type lies in a text, with its flags. */
        data class SpanRange(val type: String, val start: Int, val end: Int, val flags: Int)

        fun interface AnimationListener {
            fun onFinished(animator: ValueAnimator, canceled: Boolean)
        }

        val activeAnimators = mutableListOf<ValueAnimator>()
    }

    private companion object {
        const val TYPE_USER = 1
        const val TYPE_ASSISTANT = 2
    }
}
