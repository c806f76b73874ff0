/*
 * Renders a chat conversation in a RecyclerView as three row kinds: time tags, notifications and
 * message bubbles. Message view types encode both the content kind and the sender side. Lists
 * arrive through submitItems, which first prunes the multi-select set and records newly arrived
 * message ids for entry animation, then hands the list to the diffing base class.
 * MESSAGE_DIFF_CALLBACK turns narrow edits into payloads, so the partial onBindViewHolder rebinds
 * only name, status, text and selection. Adapter state (selection, highlight, nickname flag,
 * pending animations) is read at bind time and passed into MessageViewHolder, which builds each
 * bubble by inflating content layouts on demand inside a reused container. While multi-select mode
 * is on, content clicks and long presses are withheld and taps toggle selection instead.
 */
package com.dx.show.app.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.app.core.adapter.BaseDiffAdapter
import com.dx.show.app.core.util.BurnCardParser
import com.dx.show.app.core.util.EmojiHelper
import com.dx.show.app.core.util.GroupMentionHelper
import com.dx.show.app.core.util.LocalMediaPreview
import com.dx.show.app.core.util.MediaPathResolver
import com.dx.show.app.core.util.TimeTextFormatter
import com.dx.show.databinding.ItemConversationMessageBinding
import com.dx.show.databinding.ItemConversationNotificationBinding
import com.dx.show.databinding.ItemConversationTimeBinding
import com.dx.show.ui.widgets.ChatMessageLayout
import com.tencent.imsdk.v2.V2TIMVideoElem
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.LayoutIds2
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.model.ChatMessage
import app.model.ChatSender
import app.model.ConversationMessageReference
import app.model.FeedUiState
import app.model.InboxItem
import app.model.LoadState
import app.model.MessageContent
import app.model.ReadReceiptState
import app.model.SendState
import kotlinx.coroutines.android.awaitFrame
import kotlin.math.roundToInt

/**
 * Callbacks are optional, and most null ones leave the matching view without a click listener. A
 * null onMessageLongClick still leaves bubble long presses consumed. The burn and mention
 * callbacks are handed to each MessageViewHolder at creation, while the others are passed in on
 * every bind.
 */
class ConversationMessageAdapter(
    initialItems: List<InboxItem> = emptyList(),
    private val onImageClick: ((String) -> Unit)? = null,
    private val onVideoClick: ((String) -> Unit)? = null,
    private val onVoiceClick: ((ChatMessage) -> Unit)? = null,
    private val onMergedForwardClick: ((ChatMessage) -> Unit)? = null,
    private val onMessageLongClick: ((View, ChatMessage) -> Unit)? = null,
    private val onSelectionChanged: ((Int) -> Unit)? = null,
    private val onAvatarClick: ((ChatMessage) -> Unit)? = null,
    private val onBurnMessageClick: ((ChatMessage) -> Unit)? = null,
    private val onMentionClick: ((String) -> Unit)? = null
) : BaseDiffAdapter<InboxItem, RecyclerView.ViewHolder>(MESSAGE_DIFF_CALLBACK) {
    /**
     * Only enterMultiSelectMode and exitMultiSelectMode change this, and each change of value
     * rebinds every row, because checkbox visibility and most listeners depend on it.
     */
    var isMultiSelectMode = false
        private set
    /**
     * Walks the current list rather than the id set, so the result follows display order and skips
     * ids no longer present. Risk-content messages are left out even if their id is in the set.
     */
    fun getSelectedMessages(): List<ChatMessage> = items.mapNotNull {
        (it as? InboxItem.MessageItem)?.entity?.takeIf { message -> message.id in selectedMessageIds && !message.hasRiskContent }
    }
    /**
     * Ids of checked messages. It is filled only in multi-select mode and cleared on exit.
     * Risk-content messages are never added, and removeStaleSelections drops ids that disappear
     * from a new list.
     */
    private val selectedMessageIds = mutableSetOf<String>()
    /**
     * Id of the highlighted row. Equality with a row's id is passed into bindMessage as its
     * isVoicePlaying flag, so it selects the playing wave animation for a voice bubble.
     */
    private var highlightedMessageId: String? = null
    /**
     * Toggled by setGroupNicknamesEnabled. Only rows from other senders with a non-blank name ever
     * show it.
     */
    private var showGroupMemberNicknames = false
    /**
     * Ids of messages that arrived while insertions were animated and whose entry motion has not
     * finished. An id leaves when its animation's completion callback runs or when it is missing
     * from a newer list.
     */
    private val pendingAnimationMessageIds = mutableSetOf<String>()
    /**
     * Ids from the last submitted list, used to tell which ids are new. It is declared before the
     * init block, so the initial items already count as present and never animate.
     */
    private var previousMessageIds = collectMessageIds(initialItems)

    /**
     * Uses the base class's single-argument submit, which skips selection pruning and animation
     * bookkeeping; both sets are empty at this point.
     */
    init {
        submitItems(initialItems)
    }

    override fun getItemViewType(position: Int): Int {
        return computeViewType(getItem(position))
    }

    fun createItemAnimator(): RecyclerView.ItemAnimator {
        return ConversationMessageItemAnimator()
    }

    /**
     * Reports only the count; callers fetch the messages themselves through getSelectedMessages.
     */
    private fun notifySelectionChanged() {
        onSelectionChanged?.invoke(selectedMessageIds.size)
    }

    /**
     * Starts or extends a selection with one message. First entry rebinds every row, since
     * checkboxes and listeners change everywhere; when already in the mode, only a newly added row
     * is rebound with SelectionPayload. The count callback fires on entry or on a real addition,
     * so selecting an already selected message in mode changes nothing. Risk-content messages are
     * refused before the mode is touched.
     */
    fun enterMultiSelectMode(initialMessage: ChatMessage) {
        if (initialMessage.hasRiskContent) return
        val alreadyInMultiSelectMode = isMultiSelectMode
        isMultiSelectMode = true
        val changed = selectedMessageIds.add(initialMessage.id)
        if (!alreadyInMultiSelectMode) {
            notifyDataSetChanged()
        } else if (changed) {
            notifyMessageChanged(initialMessage.id)
        }
        if (!alreadyInMultiSelectMode || changed) {
            notifySelectionChanged()
        }
    }

    /**
     * The selection is cleared before the full rebind so every checkbox binds unchecked, and the
     * count callback then reports zero.
     */
    fun exitMultiSelectMode() {
        if (!isMultiSelectMode) return
        isMultiSelectMode = false
        selectedMessageIds.clear()
        notifyDataSetChanged()
        notifySelectionChanged()
    }

    /**
     * add returns false when the id was already present, which turns the call into a removal.
     * Either way only that row is rebound through the selection payload, and the new count is
     * reported.
     */
    fun toggleMessageSelection(message: ChatMessage) {
        if (!isMultiSelectMode || message.hasRiskContent) return
        if (!selectedMessageIds.add(message.id)) {
            selectedMessageIds.remove(message.id)
        }
        notifyMessageChanged(message.id)
        notifySelectionChanged()
    }

    /**
     * Message rows map to contentType * 10 plus 4 for own messages or 2 for others; for example,
     * an own image gives 14 and another sender's text gives 2. Message types therefore end in 2 or
     * 4 and never collide with the odd time (1) and notification (3) types. Text and Mention share
     * slot 0, and any content without its own slot, such as File, falls to 7.
     */
    fun computeViewType(item: InboxItem): Int {
        return when (item) {
            is InboxItem.TimeTagItem -> VIEW_TYPE_TIME
            is InboxItem.NotificationItem -> VIEW_TYPE_NOTIFICATION
            is InboxItem.MessageItem -> {
                val contentType = when (item.entity.content) {
                    is MessageContent.Text, is MessageContent.Mention -> 0
                    is MessageContent.Image -> 1
                    is MessageContent.Video -> 2
                    is MessageContent.Voice -> 3
                    is MessageContent.Call -> 4
                    is MessageContent.Location -> 5
                    is MessageContent.MergedForward -> 6
                    is MessageContent.BurnAfterReading -> 8
                    else -> 7
                }
                val isSelf = item.entity.sender == ChatSender.SELF
                contentType * VIEW_TYPE_MULTIPLIER + (if (isSelf) 4 else 2)
            }
        }
    }

    /**
     * Only message rows carry ids here; time tags and notifications are skipped, and repeated ids
     * collapse into one entry.
     */
    fun collectMessageIds(items: List<InboxItem>): Set<String> {
        return items
            .mapNotNull { (it as? InboxItem.MessageItem)?.entity?.id }
            .toSet()
    }

    /**
     * Targets the first row with that id through the selection payload; an id no longer in the
     * list is ignored.
     */
    private fun notifyMessageChanged(messageId: String) {
        val index = items.indexOfFirst { (it as? InboxItem.MessageItem)?.entity?.id == messageId }
        if (index >= 0) notifyItemChanged(index, SelectionPayload)
    }

    /**
     * Runs after each full message bind and on attach. It acts only for ids still pending
     * animation, and starts the motion only while the row is attached; a row bound while detached
     * gets its animation later from onViewAttachedToWindow. The completion callback removes the
     * id, so later binds of the same message do not replay it.
     */
    private fun scheduleAnimationCleanup(holder: MessageViewHolder) {
        val messageId = holder.boundMessageId ?: return
        if (messageId !in pendingAnimationMessageIds) return
        val layout = holder.itemView as ChatMessageLayout
        layout.resetProgressIfIdle()
        if (layout.isAttachedToWindow) {
            layout.startMotionAnimation { pendingAnimationMessageIds.remove(messageId) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItemToHolder(holder, getItem(position))
    }

    /**
     * Shared by normal binding and prewarmRecycledViews. A message item paired with a holder that
     * is not a MessageViewHolder is skipped.
     */
    private fun bindItemToHolder(holder: RecyclerView.ViewHolder, item: InboxItem) {
        when (item) {
            is InboxItem.TimeTagItem -> (holder as TimeViewHolder).bind(item)
            is InboxItem.NotificationItem -> (holder as NotificationViewHolder).bind(item, onMessageLongClick, isMultiSelectMode)
            is InboxItem.MessageItem -> {
                if (holder is MessageViewHolder) {
                    // The highlight match goes into the isVoicePlaying parameter, and
                    // toggleMessageSelection is passed as a function reference for selection taps.
                    holder.bindMessage(
                        item.entity,
                        showGroupMemberNicknames,
                        highlightedMessageId == item.entity.id,
                        onImageClick,
                        onVideoClick,
                        onVoiceClick,
                        onMergedForwardClick,
                        onMessageLongClick,
                        onAvatarClick,
                        isMultiSelectMode,
                        selectedMessageIds.contains(item.entity.id),
                        ::toggleMessageSelection
                    )
                    scheduleAnimationCleanup(holder)
                }
            }
        }
    }

    /**
     * Every view type other than time or notification creates a MessageViewHolder, because one
     * item layout hosts all content kinds. The burn and mention callbacks are wrapped so
     * isMultiSelectMode is read when the click happens, not when the holder is made, since a
     * holder outlives mode changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_TIME -> TimeViewHolder(ItemConversationTimeBinding.inflate(inflater, parent, false))
            VIEW_TYPE_NOTIFICATION -> NotificationViewHolder(ItemConversationNotificationBinding.inflate(inflater, parent, false))
            else -> MessageViewHolder(
                ItemConversationMessageBinding.inflate(inflater, parent, false),
                onBurnMessageClick?.let { click -> { message: ChatMessage -> if (!isMultiSelectMode) click(message) } },
                onMentionClick?.let { click -> { userId: String -> if (!isMultiSelectMode) click(userId) } }
            )
        }
    }

    /**
     * Gives a row that was bound while detached its pending entry animation once it is attached.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is MessageViewHolder) scheduleAnimationCleanup(holder)
    }

    /**
     * Ends any running motion and forgets the message id, so the recycled holder starts clean for
     * whatever it binds next.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? MessageViewHolder)?.unbind()
        super.onViewRecycled(holder)
    }

    /**
     * Fills the recycled view pool ahead of use. It walks the given items from the last one
     * backwards and creates, binds and measures one holder per frame, stopping once the summed
     * heights reach the visible height. For example, with 1800 px available and 300 px rows, six
     * holders are made. It returns early when the view has no laid-out size or the list is empty.
     */
    suspend fun prewarmRecycledViews(recyclerView: RecyclerView, items: List<InboxItem>) {
        val availableHeight = recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom
        val availableWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
        val widthSpec = View.MeasureSpec.makeMeasureSpec(
            availableWidth,
            View.MeasureSpec.EXACTLY
        )
        // Width is exact to the padded list width while height is unspecified, so each row reports
        // its natural height for the running total.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        if (availableHeight <= 0 || availableWidth <= 0 || items.isEmpty()) return

        val pool = recyclerView.recycledViewPool
        val prewarmCount = mutableMapOf<Int, Int>()
        var totalMeasuredHeight = 0

        for (item in items.asReversed()) {
            // Suspends until the next frame before each holder so the creation work is spread
            // across frames.
            awaitFrame()
            val viewType = computeViewType(item)
            val holder = createViewHolder(recyclerView, viewType)
            // The bind may call scheduleAnimationCleanup, but a prewarmed holder is not attached,
            // so no motion starts here.
            bindItemToHolder(holder, item)
            holder.itemView.measure(widthSpec, heightSpec)
            totalMeasuredHeight += holder.itemView.measuredHeight

            prewarmCount[viewType] = (prewarmCount[viewType] ?: 0) + 1
            // Each type's pool limit is raised to the number of holders made for it, so
            // putRecycledView does not drop holders beyond the pool's existing cap; after the
            // third own text row, type 4 allows three.
            pool.setMaxRecycledViews(viewType, prewarmCount.getValue(viewType))
            pool.putRecycledView(holder)
            if (totalMeasuredHeight >= availableHeight) break
        }

        awaitFrame()
    }

    /**
     * Acts only in multi-select mode with a non-empty selection, otherwise changed stays false. It
     * keeps ids that still belong to non-risk messages in the new list, so a message that vanished
     * or gained risk content is deselected. The count callback fires only if something was
     * removed; for example, selected {a, b} with b now risk-flagged leaves {a}.
     */
    private fun removeStaleSelections(newItems: List<InboxItem>) {
        val changed = selectedMessageIds.takeIf { isMultiSelectMode && it.isNotEmpty() }
            ?.retainAll(
                newItems.mapNotNull {
                    (it as? InboxItem.MessageItem)
                        ?.entity
                        ?.takeIf { message -> !message.hasRiskContent }
                        ?.id
                }.toHashSet()
            )
            ?: false
        if (changed) notifySelectionChanged()
    }

    /**
     * Selections are pruned and pending animations are computed against previousMessageIds before
     * the base class receives the list, so this state is already updated when the submission's
     * rebinds happen.
     */
    fun submitItems(
        newItems: List<InboxItem>,
        animateInsertions: Boolean,
        commitCallback: Runnable
    ) {
        removeStaleSelections(newItems)
        updatePendingAnimationIds(newItems, animateInsertions)
        submitItems(newItems, commitCallback)
    }

    /**
     * Only rows from other senders can show a name, so only they are notified; the nickname
     * payload takes the partial path, which rebinds the name along with status and selection.
     */
    fun setGroupNicknamesEnabled(enabled: Boolean) {
        if (showGroupMemberNicknames == enabled) return
        showGroupMemberNicknames = enabled
        items.forEachIndexed { index, item ->
            if ((item as? InboxItem.MessageItem)?.entity?.sender == ChatSender.OTHER) {
                notifyItemChanged(index, GroupMemberNicknamePayload)
            }
        }
    }

    /**
     * Rebinds the previously and newly highlighted rows without a payload, which is a full rebind,
     * since the highlight feeds bubble content. Passing null only clears the old row.
     */
    fun setHighlightedMessageId(messageId: String?) {
        if (highlightedMessageId == messageId) return
        val previousMessageId = highlightedMessageId
        highlightedMessageId = messageId
        items.forEachIndexed { index, item ->
            val itemMessageId = (item as? InboxItem.MessageItem)?.entity?.id ?: return@forEachIndexed
            if (itemMessageId == previousMessageId || itemMessageId == messageId) notifyItemChanged(index)
        }
    }

    /**
     * Drops ids that are no longer listed, then, if requested, adds ids absent from the previous
     * submission. Example: previous {a, b}, new {b, c}, animating: a is dropped and c becomes
     * pending. previousMessageIds is updated even without animation, so those messages will not
     * animate on a later submit.
     */
    fun updatePendingAnimationIds(newItems: List<InboxItem>, animateInsertions: Boolean) {
        val newIds = collectMessageIds(newItems)
        pendingAnimationMessageIds.retainAll(newIds)
        if (animateInsertions) pendingAnimationMessageIds.addAll(newIds - previousMessageIds)
        previousMessageIds = newIds
    }

    /**
     * Partial bind. It takes the fast path only for a MessageViewHolder whose payloads are all of
     * the four known kinds; an empty list or any other payload goes to the superclass overload.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (holder !is MessageViewHolder || payloads.isEmpty() || payloads.any {
                it !== SelectionPayload &&
                    it !== SendStatusPayload &&
                    it !is TextContentPayload &&
                    it !== GroupMemberNicknamePayload
            }) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Returns without binding if the position no longer holds a message row.
        val item = getItem(position) as? InboxItem.MessageItem ?: return
        // Only the last text payload matters when several were merged. Name, status icons and
        // selection are rebound whichever payload arrived.
        val textPayload = payloads.filterIsInstance<TextContentPayload>().lastOrNull()
        if (textPayload != null) holder.applyTextPayload(item.entity, textPayload)
        holder.bindSenderName(item.entity, showGroupMemberNicknames)
        holder.bindStatusIcons(item.entity)
        holder.bindSelection(
            item.entity,
            isMultiSelectMode,
            selectedMessageIds.contains(item.entity.id),
            onMessageLongClick,
            onAvatarClick,
            ::toggleMessageSelection
        )
    }

    /**
     * Singletons matched by identity in the partial bind. SelectionPayload comes from selection
     * changes; the others come from the diff callback.
     */
    data object SelectionPayload
    data object SendStatusPayload
    data object GroupMemberNicknamePayload
    /**
     * Carries both texts, though only newText is used when the payload is applied.
     */
    data class TextContentPayload(val oldText: String, val newText: String)

    class TimeViewHolder(
        val binding: ItemConversationTimeBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: InboxItem.TimeTagItem) {
            binding.time.setText(TimeTextFormatter.formatTimestamp(item.timestamp))
        }
    }

    class NotificationViewHolder(
        private val binding: ItemConversationNotificationBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Notifications have no bubble, so the text view takes the long press. The listener is
         * removed in multi-select mode and otherwise always consumes the press, even with no
         * callback.
         */
        fun bind(
            item: InboxItem.NotificationItem,
            onMessageLongClick: ((View, ChatMessage) -> Unit)?,
            isMultiSelectMode: Boolean
        ) {
            binding.text.setText(item.content)
            binding.text.setOnLongClickListener(
                if (isMultiSelectMode) {
                    null
                } else {
                    View.OnLongClickListener { view ->
                        onMessageLongClick?.invoke(view, item.entity)
                        true
                    }
                }
            )
        }
    }

    /**
     * Holds one reused item layout with two mirrored halves: avatar plus contentLayout for other
     * senders, and senderAvatar plus bubbleLayout for own messages. Content sub-layouts are
     * inflated into the active half the first time they are needed and are then shown or hidden on
     * later binds.
     */
    class MessageViewHolder(
        val binding: ItemConversationMessageBinding,
        private val onBurnMessageClick: ((ChatMessage) -> Unit)?,
        private val onMentionClick: ((String) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Id of the message last fully bound. It is used to end motion when the holder switches
         * messages and by the adapter's animation scheduling.
         */
        var boundMessageId: String? = null
            private set
        /**
         * Set by the text view's long-click listener and read by linkMovementMethod, so the finger
         * lift after a long press does not also trigger a link.
         */
        private var longPressed = false
        @Suppress("ClickableViewAccessibility")
        private val linkMovementMethod = object : LinkMovementMethod() {
            override fun onTouchEvent(
                widget: TextView,
                buffer: Spannable,
                event: MotionEvent
            ): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) longPressed = false
                if (event.actionMasked == MotionEvent.ACTION_UP && longPressed) {
                    Selection.removeSelection(buffer)
                    return true
                }
                return super.onTouchEvent(widget, buffer, event)
            }
        }

        /**
         * Full bind. renderBubble runs before bindSelection because bindSelection inspects the
         * spans of the text just rendered to decide link handling. Content click callbacks are
         * withheld in multi-select mode, and risk-content messages get no quote.
         */
        fun bindMessage(
            item: ChatMessage,
            showGroupMemberNicknames: Boolean,
            isVoicePlaying: Boolean,
            onImageClick: ((String) -> Unit)?,
            onVideoClick: ((String) -> Unit)?,
            onVoiceClick: ((ChatMessage) -> Unit)?,
            onMergedForwardClick: ((ChatMessage) -> Unit)?,
            onMessageLongClick: ((View, ChatMessage) -> Unit)?,
            onAvatarClick: ((ChatMessage) -> Unit)?,
            isMultiSelectMode: Boolean,
            isSelected: Boolean,
            onSelectionClick: (ChatMessage) -> Unit
        ) {
            // Rebinding the same message leaves a running motion alone; switching to another
            // message ends it first.
            if (boundMessageId != item.id) binding.root.finishMotion()
            boundMessageId = item.id
            bindSenderName(item, showGroupMemberNicknames)
            val isSelf = item.sender == ChatSender.SELF
            // Only one half of the layout is visible at a time, and bubble is the half that
            // receives content.
            binding.avatar.isVisible = !isSelf
            binding.contentLayout.isVisible = !isSelf
            binding.senderAvatar.isVisible = isSelf
            binding.bubbleLayout.isVisible = isSelf
            val bubble = if (isSelf) binding.bubbleLayout else binding.contentLayout
            bindStatusIcons(item)
            if (isSelf) {
                binding.senderAvatar.setAvatar(item.avatarUrl, item.avatarRes)
            } else {
                binding.avatar.setAvatar(item.avatarUrl, item.avatarRes)
            }
            renderBubble(
                bubble = bubble,
                message = item,
                isVoicePlaying = isVoicePlaying,
                isSelf = isSelf,
                onImageClick = if (isMultiSelectMode) null else onImageClick,
                onVideoClick = if (isMultiSelectMode) null else onVideoClick,
                onVoiceClick = if (isMultiSelectMode) null else onVoiceClick,
                onMergedForwardClick = if (isMultiSelectMode) null else onMergedForwardClick
            )
            bindQuote(
                container = bubble,
                reference = if (item.hasRiskContent) null else item.reference,
                isSelf = isSelf
            )
            bindReceiptStatus(item, isSelf)
            bindSelection(
                item,
                isMultiSelectMode,
                isSelected,
                onMessageLongClick,
                onAvatarClick,
                onSelectionClick
            )
        }

        /**
         * The text is set even when hidden. Visibility requires the setting to be on, another
         * sender and a non-blank name.
         */
        fun bindSenderName(item: ChatMessage, showGroupMemberNicknames: Boolean) {
            binding.nameText.text = item.senderName
            binding.nameText.isVisible = showGroupMemberNicknames && item.sender == ChatSender.OTHER && item.senderName.isNotBlank()
        }

        fun unbind() {
            binding.root.finishMotion()
            boundMessageId = null
        }

        /**
         * Mention spans are built first with onMentionClick wired in, then emoji are applied at
         * the view's line height. Wrapping settings are reset on every call because the view is
         * reused across messages, and the width limit comes from computeMaxTextWidth.
         */
        fun bindTextContent(
            text: TextView,
            bubble: LinearLayout,
            isSelf: Boolean,
            textColor: Int,
            content: String,
            mention: MessageContent.Mention?
        ) {
            text.isVisible = true
            text.setTextColor(textColor)
            text.maxWidth = computeMaxTextWidth(bubble, isSelf)
            text.setHorizontallyScrolling(false)
            text.setSingleLine(false)
            text.text = EmojiHelper.buildEmojiText(
                text.context,
                mention?.let {
                    GroupMentionHelper.buildMentionText(content, it.userIds, it.ranges, onMentionClick)
                } ?: content,
                text.lineHeight
            )
        }

        /**
         * Updates text in place: it finds the text view in the current half and rebuilds only its
         * content from newText, leaving the rest of the bubble as bound. Mention ranges come from
         * the current message, not from the payload.
         */
        fun applyTextPayload(item: ChatMessage, payload: TextContentPayload) {
            val isSelf = item.sender == ChatSender.SELF
            val bubble = if (isSelf) binding.bubbleLayout else binding.contentLayout
            val text = bubble.findViewById<TextView>(ResourceIds.messageText)
            val textColor = ContextCompat.getColor(bubble.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textPrimary)
            text.setTypeface(null, Typeface.NORMAL)
            bindTextContent(
                text,
                bubble,
                isSelf,
                textColor,
                payload.newText,
                item.content as? MessageContent.Mention
            )
        }

        /**
         * Rewires selection, click and long-click listeners for the current mode. Both full binds
         * and payload binds call it, so it overwrites whatever the previous mode set.
         * replyTimeText is the same view that bindReceiptStatus uses for the voice subtitle.
         */
        fun bindSelection(
            b: ChatMessage,
            isMultiSelectMode: Boolean,
            isSelected: Boolean,
            onMessageLongClick: ((View, ChatMessage) -> Unit)?,
            onAvatarClick: ((ChatMessage) -> Unit)?,
            onSelectionClick: (ChatMessage) -> Unit
        ) {
            binding.checkBox.isVisible = isMultiSelectMode
            binding.checkBox.isChecked = isSelected
            val bubble = if (b.sender == ChatSender.SELF) {
                binding.bubbleLayout
            } else {
                binding.contentLayout
            }
            val replyTimeText = if (b.sender == ChatSender.SELF) binding.footerText else binding.replyText
            // Opening a sender works only for other senders, outside multi-select, and with a
            // callback present; the avatar is otherwise made unclickable.
            val canOpenSender = b.sender == ChatSender.OTHER && !isMultiSelectMode && onAvatarClick != null
            binding.avatar.setOnClickListener(
                if (canOpenSender) View.OnClickListener { onAvatarClick?.invoke(b) } else null
            )
            binding.avatar.isClickable = canOpenSender
            // In multi-select, taps on the row or the bubble toggle selection and the bubble's
            // long press is removed.
            if (isMultiSelectMode) {
                val selectionClick = View.OnClickListener { onSelectionClick(b) }
                binding.root.setOnClickListener(selectionClick)
                bubble.setOnClickListener(selectionClick)
                bubble.setOnLongClickListener(null)
            } else {
                binding.root.setOnClickListener(null)
                // A burn card opens only when BurnCardParser allows it for this sender side,
                // viewed flag, send success and risk flag.
                val canOpenBurnMessage = b.content is MessageContent.BurnAfterReading &&
                    BurnCardParser.isVisibleBurnRead(
                        isSelf = b.sender == ChatSender.SELF,
                        viewed = b.burnViewed,
                        successful = b.sendState == SendState.SUCCESS,
                        hasRiskContent = b.hasRiskContent
                    )
                bubble.setOnClickListener(
                    if (canOpenBurnMessage) View.OnClickListener { onBurnMessageClick?.invoke(b) } else null
                )
                // A non-null listener makes a view clickable, but setting null does not undo that,
                // so burn bubbles set clickability explicitly to block taps on cards that cannot
                // open.
                if (b.content is MessageContent.BurnAfterReading) bubble.isClickable = canOpenBurnMessage
                // Outside multi-select the bubble's long press always consumes the event, even
                // when no callback is set.
                bubble.setOnLongClickListener { view ->
                    onMessageLongClick?.invoke(view, b)
                    true
                }
            }
            // Links are active only outside multi-select and only when the text holds
            // ClickableSpans. Linked text takes touches itself, so its long press marks
            // longPressed and is forwarded to the bubble. Unlinked text is made non-clickable so
            // touches fall through to the bubble.
            bubble.findViewById<TextView>(ResourceIds.messageText)?.let { text ->
                val spanned = text.text as? Spanned
                val hasLink = !isMultiSelectMode &&
                    spanned?.getSpans(0, spanned.length, ClickableSpan::class.java)?.isNotEmpty() == true
                text.movementMethod = if (hasLink) linkMovementMethod else null
                text.setOnLongClickListener(
                    if (hasLink) {
                        View.OnLongClickListener {
                            longPressed = true
                            bubble.performLongClick()
                        }
                    } else {
                        null
                    }
                )
                text.isClickable = hasLink
                text.isLongClickable = hasLink
                text.isFocusable = false
                text.isFocusableInTouchMode = false
            }
            // The voice container has its own click listener and takes touches, so outside
            // multi-select its long press is forwarded to the bubble.
            bubble.findViewById<View>(ResourceIds.voiceContainer)?.setOnLongClickListener(
                if (isMultiSelectMode) null else View.OnLongClickListener { bubble.performLongClick() }
            )
            // The subtitle line toggles selection in multi-select and otherwise forwards its long
            // press to the bubble.
            replyTimeText.setOnClickListener(
                if (isMultiSelectMode) View.OnClickListener { onSelectionClick(b) } else null
            )
            replyTimeText.setOnLongClickListener(
                if (isMultiSelectMode) null else View.OnLongClickListener { bubble.performLongClick() }
            )
        }

        /**
         * bodyText is always hidden here. The receipt line shows only on own, successfully sent,
         * non-risk burn messages with a known receipt state. Own unsent messages show the
         * local-state container, with the spinner while SENDING and the failure icon when FAILED.
         */
        fun bindStatusIcons(message: ChatMessage) {
            binding.bodyText.isVisible = false
            binding.dateText.isVisible = message.sender == ChatSender.SELF &&
                message.content is MessageContent.BurnAfterReading &&
                message.readReceiptState != null &&
                message.sendState == SendState.SUCCESS &&
                !message.hasRiskContent
            if (binding.dateText.isVisible) {
                binding.dateText.setText(
                    if (message.readReceiptState == ReadReceiptState.READ) {
                        ResourceIds2.receiptRead
                    } else {
                        ResourceIds2.receiptUnread
                    }
                )
            }
            val showsLocalState = message.sender == ChatSender.SELF &&
                message.sendState != SendState.SUCCESS
            binding.imageContainer.isVisible = showsLocalState
            binding.progressBar.isVisible = showsLocalState &&
                message.sendState == SendState.SENDING
            binding.statusIcon.isVisible = showsLocalState &&
                message.sendState == SendState.FAILED
        }

        /**
         * Maps duration linearly from 1 s (minimum width) to 60 s (maximum width), clamping values
         * outside that range. The maximum is 220 dp less bubble padding, capped by the text width
         * limit, and the minimum is capped by the maximum. Example: max 500, min 150, 30 s gives
         * 150 + 350 * 29 / 59 = 150 + 172 = 322 px with integer division.
         */
        fun computeVoiceBubbleWidth(
            bubble: LinearLayout,
            isSelf: Boolean,
            durationSeconds: Int,
            minContentWidth: Int
        ): Int {
            val maxWidth = (dpToPx(bubble.context, VOICE_BUBBLE_MAX_WIDTH_DP) -
                bubble.paddingLeft -
                bubble.paddingRight).coerceAtMost(computeMaxTextWidth(bubble, isSelf))
            val safeMinWidth = minContentWidth.coerceAtMost(maxWidth)
            return safeMinWidth +
                (maxWidth - safeMinWidth) * (durationSeconds.coerceIn(1, 60) - 1) / 59
        }

        /**
         * Hides both quote texts and any reply card first because the holder is reused. A quote
         * fills quoteText for own messages and timeText for others. A reply fills a card that
         * findOrInflateChild places at the top of the bubble, coloured per side. Other reference
         * types show nothing.
         */
        fun bindQuote(
            container: LinearLayout,
            reference: ConversationMessageReference?,
            isSelf: Boolean
        ) {
            binding.timeText.isVisible = false
            binding.quoteText.isVisible = false
            val replyCard = container.findViewById<View>(ResourceIds.replyCard)
            replyCard?.isVisible = false
            if (reference == null) return
            when (reference.type) {
                FeedUiState.QUOTE -> {
                    val quoteText = if (isSelf) binding.quoteText else binding.timeText
                    quoteText.text = EmojiHelper.buildEmojiText(
                        quoteText.context,
                        quoteText.context.getString(
                            ResourceIds2.quoteFormat,
                            reference.senderName,
                            reference.preview
                        ),
                        quoteText.lineHeight
                    )
                    quoteText.isVisible = true
                }
                FeedUiState.REPLY -> {
                    val itemReplyCard = findOrInflateChild<View>(container, ResourceIds.replyCard, LayoutIds2.itemMessageReplyCard)
                    val senderText = container.findViewById<TextView>(ResourceIds.replySender)
                    val previewText = container.findViewById<TextView>(ResourceIds.replyPreview)
                    val dividerView = container.findViewById<View>(ResourceIds.replyDivider)

                    itemReplyCard.setBackgroundResource(if (isSelf) DrawableIds.replyCardSelf else DrawableIds.replyCardOther)
                    val senderColor = ContextCompat.getColor(container.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.replySender)
                    val previewColor = ContextCompat.getColor(container.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textSecondary)

                    senderText.text = container.context.getString(
                        ResourceIds2.replySenderFormat,
                        reference.senderName
                    )
                    senderText.setTextColor(senderColor)

                    previewText.text = EmojiHelper.buildEmojiText(
                        previewText.context,
                        reference.preview,
                        previewText.lineHeight
                    )
                    previewText.setTextColor(previewColor)

                    dividerView.setBackgroundColor(previewColor)

                    itemReplyCard.isVisible = true
                }
            }
        }

        /**
         * Shows a voice-to-text line under a non-risk voice message when a state exists; otherwise
         * both lines stay hidden. Success shows the recognised text in the primary colour, and the
         * other states show a fixed string in the secondary colour.
         */
        fun bindReceiptStatus(message: ChatMessage, isSelf: Boolean) {
            binding.replyText.isVisible = false
            binding.footerText.isVisible = false
            val voiceSubtitle = (message.content as? MessageContent.Voice)
                ?.takeIf { !message.hasRiskContent }
                ?.let { message.voiceToTextState }
                ?: return
            val target = if (isSelf) binding.footerText else binding.replyText
            target.text = when (voiceSubtitle) {
                LoadState.Loading -> target.context.getString(ResourceIds2.voiceToTextLoading)
                is LoadState.Success -> voiceSubtitle.text
                LoadState.Empty -> target.context.getString(ResourceIds2.voiceToTextEmpty)
                LoadState.Failed -> target.context.getString(ResourceIds2.voiceToTextFailed)
            }
            target.setTextColor(
                ContextCompat.getColor(
                    target.context,
                    if (voiceSubtitle is LoadState.Success) ColorIds.textPrimary else ColorIds.textSecondary
                )
            )
            target.isVisible = true
        }

        /**
         * Shared by File and UnsupportedContent. The card is inflated once per bubble, and its
         * colours follow the sender side.
         */
        fun renderFileOrCard(
            bubble: LinearLayout,
            iconText: String,
            titleText: String,
            descText: String,
            isSelf: Boolean
        ) {
            val contentContainer = findOrInflateChild<View>(bubble, ResourceIds.fileCardContainer, LayoutIds2.itemMessageFileCard)
            val icon = contentContainer.findViewById<TextView>(ResourceIds.fileCardIcon)
            val title = contentContainer.findViewById<TextView>(ResourceIds.fileCardTitle)
            val desc = contentContainer.findViewById<TextView>(ResourceIds.fileCardDesc)

            contentContainer.isVisible = true
            icon.text = iconText
            icon.setTextColor(ContextCompat.getColor(contentContainer.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.fileIcon))
            title.text = titleText
            desc.text = descText

            val titleColor = ContextCompat.getColor(contentContainer.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textPrimary)
            val descColor = ContextCompat.getColor(contentContainer.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textSecondary)
            title.setTextColor(titleColor)
            desc.setTextColor(descColor)
        }

        /**
         * Every child is hidden, and minimum height, gravity, background and padding are reset
         * first. As a result, only this content's view and, for risk content, the notice are
         * visible, and voice or media tweaks from an earlier message do not carry over. Each
         * branch then reuses or inflates its own child through findOrInflateChild.
         */
        private fun renderBubble(
            bubble: LinearLayout,
            message: ChatMessage,
            isVoicePlaying: Boolean,
            isSelf: Boolean,
            onImageClick: ((String) -> Unit)?,
            onVideoClick: ((String) -> Unit)?,
            onVoiceClick: ((ChatMessage) -> Unit)?,
            onMergedForwardClick: ((ChatMessage) -> Unit)?
        ) {
            val content = message.content

            bubble.children.forEach { it.isVisible = false }
            val horizontalPadding = dpToPx(bubble.context, 14)
            val verticalPadding = dpToPx(bubble.context, 10)
            val voiceHorizontalPadding = dpToPx(bubble.context, 8)
            val voiceVerticalPadding = dpToPx(bubble.context, 6)
            bubble.minimumHeight = 0
            bubble.gravity = Gravity.NO_GRAVITY
            bubble.setBackgroundResource(if (isSelf) DrawableIds.bubbleSelf else DrawableIds.bubbleOther)
            bubble.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

            val textColor = ContextCompat.getColor(bubble.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textPrimary)
            when (content) {
                is MessageContent.BurnAfterReading -> {
                    // Own burn messages read as sent image or sent message. Received ones read as
                    // viewed once opened, otherwise as received image or message.
                    bubble.setBackgroundResource(if (isSelf) DrawableIds.burnBubbleSelf else DrawableIds.burnBubbleOther)
                    findOrInflateChild<View>(bubble, ResourceIds.burnCardContainer, LayoutIds2.itemMessageBurnCard).apply {
                        isVisible = true
                        findViewById<TextView>(ResourceIds.burnCardText).apply {
                            setText(
                                when {
                                    isSelf && content.isImage -> ResourceIds2.burnSentImage
                                    isSelf -> ResourceIds2.burnSentMessage
                                    message.burnViewed -> ResourceIds2.burnViewed
                                    content.isImage -> ResourceIds2.burnReceivedImage
                                    else -> ResourceIds2.burnReceivedMessage
                                }
                            )
                            setTextColor(textColor)
                        }
                    }
                }

                is MessageContent.Text -> {
                    findOrInflateChild<TextView>(bubble, ResourceIds.messageText, LayoutIds2.itemMessageText).apply {
                        setTypeface(null, Typeface.NORMAL)
                        bindTextContent(this, bubble, isSelf, textColor, content.content, null)
                    }
                }

                is MessageContent.Mention -> {
                    findOrInflateChild<TextView>(bubble, ResourceIds.messageText, LayoutIds2.itemMessageText).apply {
                        setTypeface(null, Typeface.NORMAL)
                        bindTextContent(this, bubble, isSelf, textColor, content.content, content)
                    }
                }

                is MessageContent.Notification -> Unit

                is MessageContent.Image -> {
                    findOrInflateChild<ImageView>(bubble, ResourceIds.messageImage, LayoutIds2.itemMessageImage).apply {
                        // Non-risk media drops the bubble background and padding so the picture
                        // fills the bubble; risk content keeps both.
                        if (!message.hasRiskContent) {
                            bubble.background = null
                            bubble.setPadding(0, 0, 0, 0)
                        }
                        fitMediaSize(this, content.width, content.height)
                        isVisible = true
                        val path = content.imagePath
                        // The listener and clickability are cleared before possibly being set
                        // again, so a recycled view never keeps the previous message's handler.
                        setOnClickListener(null)
                        isClickable = false
                        if (!path.isNullOrBlank()) {
                            // Paths starting with a slash are loaded as local files through
                            // LocalMediaPreview; anything else goes to Glide as given.
                            Glide.with(this)
                                .load(if (path.startsWith("/")) LocalMediaPreview.create(context, path) else path)
                                .placeholder(DrawableIds.imagePlaceholder)
                                .error(DrawableIds.imagePlaceholder)
                                .into(this)
                            if (onImageClick != null) setOnClickListener { onImageClick(path) }
                        } else {
                            // Clearing cancels a load still pending from an earlier message so it
                            // cannot overwrite the fallback resource.
                            Glide.with(this).clear(this)
                            setImageResource(content.imageRes ?: DrawableIds.imagePlaceholder)
                        }
                    }
                }

                is MessageContent.Video -> {
                    findOrInflateChild<View>(bubble, ResourceIds.videoContainer, LayoutIds2.itemMessageVideo).apply {
                        val ivCover = findViewById<ImageView>(ResourceIds.videoCover)
                        val tvDuration = findViewById<TextView>(ResourceIds.videoDuration)

                        if (!message.hasRiskContent) {
                            bubble.background = null
                            bubble.setPadding(0, 0, 0, 0)
                        }
                        fitMediaSize(this, content.width, content.height)
                        isVisible = true
                        // A fresh tag object marks this bind. Cover results and clicks compare
                        // identity against it, so a callback from an earlier bind of this view is
                        // ignored.
                        val coverRequestTag = Any().also { setTag(ResourceIds.coverRequestTagKey, it) }
                        val videoElem = message.sdkMessage?.videoElem
                        bindVideoCover(
                            container = this,
                            coverView = ivCover,
                            coverPath = content.coverPath,
                            coverRes = content.coverRes,
                            coverRequestTag = coverRequestTag,
                            videoElem = videoElem
                        )
                        tvDuration.text = content.duration
                        setOnClickListener(
                            if (onVideoClick == null) null else View.OnClickListener {
                                // A click acts only while the row is attached and still carries
                                // this bind's tag. The content's path wins over the SDK element's
                                // path, and with neither path nothing happens.
                                if (isCoverRequestCurrent(this, coverRequestTag)) {
                                    (content.videoPath ?: videoElem?.videoPath)?.let { onVideoClick(it) }
                                }
                            }
                        )
                        isClickable = onVideoClick != null
                    }
                }

                is MessageContent.Voice -> {
                    findOrInflateChild<LinearLayout>(bubble, ResourceIds.voiceContainer, LayoutIds2.itemMessageVoice).apply {
                        val tvDuration = findViewById<TextView>(ResourceIds.voiceDuration)
                        val ivWave = findViewById<ImageView>(ResourceIds.voiceWave)
                        bubble.minimumHeight = dpToPx(bubble.context, VOICE_BUBBLE_MIN_HEIGHT_DP)
                        bubble.gravity = Gravity.CENTER_VERTICAL
                        bubble.setPadding(
                            voiceHorizontalPadding, voiceVerticalPadding,
                            voiceHorizontalPadding, voiceVerticalPadding
                        )

                        isVisible = true
                        // Uses the numeric field when positive, then a string such as "12s" parsed
                        // to 12, and otherwise 1.
                        val durationSeconds = content.durationSeconds.takeIf { it > 0 }
                            ?: content.duration.removeSuffix("s").toIntOrNull()
                            ?: 1
                        tvDuration.text = tvDuration.context.getString(
                            ResourceIds2.voiceDurationFormat,
                            durationSeconds.coerceAtLeast(1)
                        )
                        tvDuration.setTextColor(textColor)
                        // Measuring with unspecified bounds gives the text's natural width.
                        // Together with its margins and the wave's fixed width, this is the
                        // smallest width the voice content needs.
                        tvDuration.measure(0, 0)
                        val durationParams = tvDuration.layoutParams as ViewGroup.MarginLayoutParams
                        val contentWidth = tvDuration.measuredWidth +
                            durationParams.marginStart +
                            durationParams.marginEnd +
                            ivWave.layoutParams.width
                        layoutParams = layoutParams.apply {
                            width = computeVoiceBubbleWidth(
                                bubble = bubble,
                                isSelf = isSelf,
                                durationSeconds = durationSeconds,
                                minContentWidth = contentWidth
                            )
                        }
                        // Own voice bubbles are mirrored: right-to-left ordering, end gravity and
                        // a wave rotated by 180 degrees.
                        layoutDirection = if (isSelf) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                        gravity = Gravity.CENTER_VERTICAL or
                            (if (isSelf) Gravity.END else Gravity.START)
                        ivWave.rotation = if (isSelf) 180f else 0f
                        ImageViewCompat.setImageTintList(ivWave, ColorStateList.valueOf(textColor))
                        // The playing drawable's animation is started. The idle branch stops any
                        // current animation before swapping in the idle drawable.
                        if (isVoicePlaying) {
                            ivWave.setImageResource(DrawableIds.voicePlaying)
                            (ivWave.drawable as? AnimationDrawable)?.start()
                        } else {
                            (ivWave.drawable as? AnimationDrawable)?.stop()
                            ivWave.setImageResource(DrawableIds.voiceIdle)
                        }

                        setOnClickListener(if (onVoiceClick != null) View.OnClickListener { onVoiceClick(message) } else null)
                    }
                }

                is MessageContent.Call -> {
                    findOrInflateChild<LinearLayout>(bubble, ResourceIds.callContainer, LayoutIds2.itemMessageCall).apply {
                        val ivIcon = findViewById<ImageView>(ResourceIds.callIcon)
                        val tvFeature = findViewById<TextView>(ResourceIds.callText)

                        isVisible = true
                        ivIcon.setImageResource(if (content.isVideo) DrawableIds.callVideo else DrawableIds.callVoice)
                        ImageViewCompat.setImageTintList(ivIcon, ColorStateList.valueOf(textColor))
                        tvFeature.text = content.displayText
                        tvFeature.setTextColor(textColor)
                    }
                }

                is MessageContent.Location -> {
                    findOrInflateChild<View>(bubble, ResourceIds.locationContainer, LayoutIds2.itemMessageLocation).apply {
                        val tvPlace = findViewById<TextView>(ResourceIds.locationTitle)
                        val tvAddress = findViewById<TextView>(ResourceIds.locationAddress)

                        isVisible = true
                        tvPlace.text = content.title
                        tvAddress.text = content.address

                        tvPlace.setTextColor(textColor)
                        tvAddress.setTextColor(ContextCompat.getColor(bubble.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textSecondary))
                    }
                }

                is MessageContent.File -> {
                    renderFileOrCard(
                        bubble = bubble,
                        iconText = "FILE",
                        titleText = content.fileName,
                        descText = formatFileSize(content.fileSize),
                        isSelf = isSelf
                    )
                }

                is MessageContent.UnsupportedContent -> {
                    // Unsupported content reuses the file card, using the subtitle as the title
                    // line and the title as the description.
                    renderFileOrCard(
                        bubble = bubble,
                        iconText = "CARD",
                        titleText = content.subtitle,
                        descText = content.title,
                        isSelf = isSelf
                    )
                }

                is MessageContent.MergedForward -> {
                    findOrInflateChild<LinearLayout>(bubble, ResourceIds.mergedForwardContainer, LayoutIds2.itemMessageMergedForward).apply {
                        val titleText = findViewById<TextView>(ResourceIds.mergedForwardTitle)
                        val summaryText = findViewById<TextView>(ResourceIds.mergedForwardSummary)
                        val footerText = findViewById<TextView>(ResourceIds.mergedForwardFooter)
                        val dividerView = findViewById<View>(ResourceIds.mergedForwardDivider)

                        isVisible = true
                        titleText.text = content.title
                        // Summary lines are joined with newlines before emoji rendering.
                        summaryText.text = EmojiHelper.buildEmojiText(
                            summaryText.context,
                            content.abstractList.joinToString(separator = "\n"),
                            summaryText.lineHeight
                        )
                        titleText.setTextColor(textColor)
                        val secondaryColor = ContextCompat.getColor(bubble.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textSecondary)
                        summaryText.setTextColor(secondaryColor)
                        footerText.setTextColor(secondaryColor)
                        dividerView.setBackgroundColor(secondaryColor)

                        setOnClickListener(if (onMergedForwardClick != null) View.OnClickListener { onMergedForwardClick(message) } else null)
                    }
                }

                is MessageContent.Custom -> {
                    // Custom content shows a fixed unsupported-message string in the ordinary text
                    // view.
                    findOrInflateChild<TextView>(bubble, ResourceIds.messageText, LayoutIds2.itemMessageText).apply {
                        setTypeface(null, Typeface.NORMAL)
                        bindTextContent(
                            this,
                            bubble,
                            isSelf,
                            textColor,
                            bubble.context.getString(ResourceIds2.unsupportedMessage),
                            null
                        )
                    }
                }
            }

            // The risk notice comes after whichever content was shown, and findOrInflateChild
            // keeps it last among the bubble's children.
            if (message.hasRiskContent) {
                findOrInflateChild<LinearLayout>(bubble, ResourceIds.riskNoticeContainer, LayoutIds2.itemMessageRiskNotice).apply {
                    val riskText = findViewById<TextView>(ResourceIds.riskNoticeText)
                    val dividerView = findViewById<View>(ResourceIds.riskNoticeDivider)
                    val color = ContextCompat.getColor(bubble.context, if (isSelf) ColorIds.onSelfBubble else ColorIds.textSecondary)
                    riskText.setTextColor(color)
                    dividerView.setBackgroundColor(color)
                    isVisible = true
                }
            }
        }

        /**
         * Scales the source size to fit inside 220 x 260 dp, keeping the aspect ratio and
         * enlarging small media too. A missing or non-positive size falls back to 3:2. At density
         * 2 (440 x 520 px), 1000 x 500 gives scale 0.44 and 440 x 220, 100 x 400 gives 1.3 and 130
         * x 520, and no size gives 440 x 293.
         */
        private fun fitMediaSize(view: View, width: Int?, height: Int?) {
            val maxWidth = dpToPx(view.context, 220)
            val maxHeight = dpToPx(view.context, 260)
            val sourceWidth = width?.takeIf { it > 0 } ?: 3
            val sourceHeight = height?.takeIf { it > 0 } ?: 2
            val scale = minOf(
                maxWidth / sourceWidth.toFloat(),
                maxHeight / sourceHeight.toFloat()
            )
            view.layoutParams = view.layoutParams.apply {
                this.width = (sourceWidth * scale).roundToInt().coerceAtLeast(1)
                this.height = (sourceHeight * scale).roundToInt().coerceAtLeast(1)
            }
        }

        /**
         * Always clears the old request and shows the resource or placeholder first. With an SDK
         * video element, the cover is resolved through MediaPathResolver, which is given the
         * element's snapshot URL getter; without one, only a local path is tried.
         */
        private fun bindVideoCover(
            container: View,
            coverView: ImageView,
            coverPath: String?,
            coverRes: Int?,
            coverRequestTag: Any,
            videoElem: V2TIMVideoElem?
        ) {
            Glide.with(coverView).clear(coverView)
            coverView.setImageResource(coverRes ?: DrawableIds.imagePlaceholder)
            if (videoElem != null) {
                MediaPathResolver.resolveMedia(
                    coverPath,
                    { videoElem.getSnapshotUrl(it) },
                    { coverUrl: String? ->
                        // Skip results that arrive after the view was rebound to another message
                        // (a local path answers during the bind, before the row is attached)
                        if (coverUrl != null && container.getTag(ResourceIds.coverRequestTagKey) === coverRequestTag) {
                            Glide.with(coverView).load(coverUrl).error(DrawableIds.imagePlaceholder).into(coverView)
                        }
                    }
                )
            } else {
                MediaPathResolver.resolveLocalPath(coverPath)?.let {
                    Glide.with(coverView).load(it).error(DrawableIds.imagePlaceholder).into(coverView)
                }
            }
        }

        /**
         * Sizes under 1024 KB show whole kilobytes, truncated, and larger sizes show megabytes to
         * one decimal. Examples: 1536 bytes gives "1KB", 500 bytes gives "0KB", and 5,242,880
         * bytes gives "5.0MB".
         */
        private fun formatFileSize(size: Long): String {
            if (size <= 0L) return "0KB"
            val kb = size / 1024.0
            if (kb < 1024.0) return "${kb.toInt()}KB"
            return String.format("%.1fMB", kb / 1024.0)
        }

        /**
         * Truncates rather than rounds; for example, 14 dp at density 2.75 is 38.5 and becomes 38.
         */
        private fun dpToPx(context: Context, dp: Int): Int {
            return (dp * context.resources.displayMetrics.density).toInt()
        }

        /**
         * The row width falls back from laid-out width to measured width to screen width, so a
         * first bind before layout still gets a limit. Row padding, both avatars, both halves'
         * margins and the bubble padding are subtracted, and the result never goes below 80 dp.
         */
        private fun computeMaxTextWidth(bubble: LinearLayout, isSelf: Boolean): Int {
            val rootWidth = binding.root.width
            val fallbackWidth = if (rootWidth > 0) rootWidth else binding.root.measuredWidth
            val displayWidth = if (fallbackWidth > 0) fallbackWidth else binding.root.resources.displayMetrics.widthPixels
            val ownAvatar = if (isSelf) binding.senderAvatar else binding.avatar
            val otherAvatar = if (isSelf) binding.avatar else binding.senderAvatar
            val otherRegion = if (isSelf) binding.contentLayout else binding.bubbleLayout
            val availableWidth = displayWidth -
                binding.root.paddingLeft -
                binding.root.paddingRight -
                ownAvatar.visibleWidth() -
                bubble.marginHorizontal() -
                otherAvatar.visibleWidth() -
                otherRegion.marginHorizontal() -
                bubble.paddingLeft -
                bubble.paddingRight
            return availableWidth.coerceAtLeast(dpToPx(bubble.context, 80))
        }

        /**
         * Only positive sizes count, so WRAP_CONTENT and MATCH_PARENT layout widths give 0.
         */
        private fun View.visibleWidth(): Int {
            return when {
                width > 0 -> width
                measuredWidth > 0 -> measuredWidth
                layoutParams.width > 0 -> layoutParams.width
                else -> 0
            }
        }

        /**
         * A view without margin layout params contributes nothing.
         */
        private fun View.marginHorizontal(): Int {
            val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return 0
            return params.leftMargin + params.rightMargin
        }

        /**
         * Reuses an existing view with the id, otherwise inflates the layout and inserts it. A
         * reply card goes first, the risk notice container goes last, and any other child goes
         * just before an existing risk notice; the variable named replyCardIndex holds that
         * notice's index. The id is then looked up from the parent, so it may sit on a descendant
         * of the inflated root.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T : View> findOrInflateChild(parent: LinearLayout, @IdRes id: Int, @LayoutRes layoutResId: Int): T {
            parent.findViewById<View>(id)?.let { return it as T }

            LayoutInflater.from(parent.context).inflate(layoutResId, parent, false).also { child ->
                val replyCardIndex = parent.children.indexOfFirst { it.id == ResourceIds.riskNoticeContainer }
                parent.addView(
                    child,
                    when {
                        id == ResourceIds.replyCard -> 0
                        id != ResourceIds.riskNoticeContainer && replyCardIndex >= 0 -> replyCardIndex
                        else -> parent.childCount
                    }
                )
            }
            return parent.findViewById(id) as T
        }

        companion object {
            /**
             * Used by video click handlers: the tag set during the bind must still be on the view,
             * and the view must be attached.
             */
            fun isCoverRequestCurrent(view: View, requestTag: Any): Boolean =
                view.isAttachedToWindow && view.getTag(ResourceIds.coverRequestTagKey) === requestTag
        }
    }

    companion object {
        /**
         * The multiplier keeps the units digit free for the sender offset in message view types.
         */
        private const val VIEW_TYPE_MULTIPLIER = 10
        private const val VIEW_TYPE_TIME = 1
        private const val VIEW_TYPE_NOTIFICATION = 3
        private const val VOICE_BUBBLE_MAX_WIDTH_DP = 220
        private const val VOICE_BUBBLE_MIN_HEIGHT_DP = 43
        /**
         * Rows match only within the same kind, by timestamp, notification id or message id, and
         * contents compare by full equality.
         */
        private val MESSAGE_DIFF_CALLBACK = object : DiffUtil.ItemCallback<InboxItem>() {
            override fun areItemsTheSame(oldItem: InboxItem, newItem: InboxItem): Boolean =
                when {
                    oldItem is InboxItem.TimeTagItem && newItem is InboxItem.TimeTagItem ->
                        oldItem.timestamp == newItem.timestamp

                    oldItem is InboxItem.NotificationItem && newItem is InboxItem.NotificationItem ->
                        oldItem.id == newItem.id

                    oldItem is InboxItem.MessageItem && newItem is InboxItem.MessageItem ->
                        oldItem.entity.id == newItem.entity.id

                    else -> false
                }

            override fun areContentsTheSame(oldItem: InboxItem, newItem: InboxItem): Boolean =
                oldItem == newItem

            // Only message rows get payloads, and the checks run in order. A text payload needs
            // text or mention content on both sides with different texts, while id, sender,
            // avatar, reference and risk flag are equal; other fields are not compared. A nickname
            // payload needs the messages to differ only in senderName, sendState or sendProgress,
            // with the name changed. A send-status payload needs only sendState or sendProgress to
            // differ; anything else returns null, which means a full rebind.
            override fun getChangePayload(oldItem: InboxItem, newItem: InboxItem): Any? {
                val oldMessage = (oldItem as? InboxItem.MessageItem)?.entity ?: return null
                val newMessage = (newItem as? InboxItem.MessageItem)?.entity ?: return null
                fun messageText(content: MessageContent?): String? = when (content) {
                    is MessageContent.Text -> content.content
                    is MessageContent.Mention -> content.content
                    else -> null
                }
                val oldText = messageText(oldMessage.content)
                val newText = messageText(newMessage.content)
                return when {
                    oldMessage.id == newMessage.id &&
                        oldMessage.sender == newMessage.sender &&
                        oldMessage.avatarRes == newMessage.avatarRes &&
                        oldMessage.avatarUrl == newMessage.avatarUrl &&
                        oldMessage.reference == newMessage.reference &&
                        oldMessage.hasRiskContent == newMessage.hasRiskContent &&
                        oldText != null &&
                        newText != null &&
                        oldText != newText -> TextContentPayload(oldText, newText)
                    // Example: a name change from "A" to "B" together with SENDING becoming
                    // SUCCESS gives the nickname payload, and the partial bind still rebinds the
                    // status icons, so the state change shows too.
                    oldMessage.copy(
                        senderName = newMessage.senderName,
                        sendState = newMessage.sendState,
                        sendProgress = newMessage.sendProgress
                    ) == newMessage && oldMessage.senderName != newMessage.senderName ->
                        GroupMemberNicknamePayload
                    oldMessage.copy(sendState = newMessage.sendState, sendProgress = newMessage.sendProgress) == newMessage ->
                        SendStatusPayload
                    else -> null
                }
            }
        }
    }
}
