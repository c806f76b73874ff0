/*
 * Shows a chat conversation whose assistant replies appear a few characters at a time, with an
 * input panel that can collapse into a button. View model state goes through renderState:
 * updateFromState picks the message being streamed and gives it a StreamingTextDispatcher, and the
 * list is then either submitted or held back while that stream is still running. Stream events go
 * through handleAgentUpdate: text deltas feed the dispatcher, whose onDelta adds text to
 * streamBuffers once the list can show it; reasoning chunks are batched once per animation frame;
 * and finish or failure events hand the full text to the dispatcher, whose onFinish commits the
 * held state and then tells the view model. activeMessageId, activeRequest and streamBuffers are
 * shared by these paths and cleared together in resetStreamState. The scroll flags
 * (autoScrollEnabled, userDragging, scrollAnchor) decide whether each commit keeps the list at the
 * bottom or holds the message the user scrolled to.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dx.show.R
import com.dx.show.app.adapter.PritaRixMessageAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.StreamingTextDispatcher
import com.dx.show.app.viewmodel.ChatStreamEvent
import com.dx.show.app.viewmodel.PritaRixUiState
import com.dx.show.app.viewmodel.PritaRixViewModel
import com.dx.show.databinding.FragmentPritaRixBinding
import com.dx.show.ui.fragments.attachNavigationScroll
import app.logging.dpToPx
import app.logging.setDebouncedClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.MessageRole
import app.model.PritaRixMessageItem
import app.homefeed.ExpandCollapseTransition
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt

class PritaRixFragment : BaseFragment<PritaRixViewModel, FragmentPritaRixBinding>() {
    /**
     * Bottom margin of the input panel as set in the layout; restored whenever the keyboard closes
     * or the panel collapses.
     */
    private var baseInputBottomMargin = 0
    /**
     * Gone-bottom margin from the layout, or the plain bottom margin when the layout leaves it
     * negative (see readInputMargins).
     */
    private var baseInputGoneBottomMargin = 0
    /**
     * Window y of the input panel's bottom edge, measured after layout and compared with the area
     * left above the keyboard.
     */
    private var questionInputBottom = 0
    /**
     * List bottom padding from the layout; updateMessagesPadding adds the height covered by the
     * panels on top of this base.
     */
    private var messagesBottomPadding = 0
    /**
     * Message id and offset of the top visible item, captured while the user drags and restored
     * after list changes while auto scroll is off.
     */
    private var scrollAnchor: MessageScrollAnchor? = null
    /**
     * True while a one-shot layout listener from restoreScrollOnLayout is pending, so that at most
     * one is attached at a time.
     */
    private var layoutListenerAttached = false
    /**
     * True when the input panel is collapsed; it is saved in the instance state and restored in
     * restoreInputState.
     */
    private var inputCollapsed = false
    private var motionHelper: ExpandCollapseTransition? = null
    private val messageAdapter = PritaRixMessageAdapter()
    /**
     * Text already shown for each streamed message, keyed by message id; the adapter's content
     * provider reads from it too.
     */
    private val streamBuffers = mutableMapOf<String, StringBuilder>()
    /**
     * Ids are only ever added here, so a message whose stream ended is rejected by isMessageActive
     * and isStreamingMessage for the life of this fragment instance.
     */
    private val finishedMessageIds = mutableSetOf<String>()
    /**
     * Reasoning text batched for one frame; it starts at streamStartOffset of message
     * streamMessageId, and textUpdateScheduled is true while the frame callback is posted.
     */
    private val streamBuffer = StringBuilder()
    private var streamMessageId: String? = null
    private var streamStartOffset = 0
    private var textUpdateScheduled = false

    /**
     * Margins are read before refreshInputOffset measures the panel, and the motion helper exists
     * before the layout listeners fire, because updateMessagesPadding reads its progress.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        Glide.with(this).load(R.drawable.ic_share).centerCrop().dontAnimate().into(binding.shareIcon)
        val motionLayout = binding.motionLayout
        applyContentTopMargin(motionLayout)
        readInputMargins()
        refreshInputOffset()
        setupRecyclerView()
        restoreInputState(savedInstanceState)
        setupLayoutListeners()
        setupClickListeners()
        setupSuggestionClicks()
        setupImeListener()
        // The navigation scroll moves both panels up by dy; because View.y includes translation,
        // the list padding must be recomputed after each move.
        attachNavigationScroll(binding.answerList, true) { dy ->
            binding.shadowPanel.translationY = -dy.toFloat()
            binding.contentFrame.translationY = -dy.toFloat()
            requestLayoutRefresh()
        }
    }

    override fun onViewModelBound() {
        val currentState = viewModel.state.value
        // A message that is no longer being answered is not streamed again.
        if (!currentState.isBusy) {
            currentState.streamingMessageId?.let { finishedMessageIds += it }
        }
        // Both collectors run only while the view is at least STARTED and are cancelled together
        // when it stops, so no render happens on a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { state -> renderState(state) } }
                launch { viewModel.streamEvents.collect { event -> handleAgentUpdate(event) } }
            }
        }
    }

    /**
     * Rebuilds the collapsed flag and creates the transition helper that animates the panels.
     */
    private fun restoreInputState(savedInstanceState: Bundle?) {
        val state = viewModel.state.value
        val savedCollapsed = savedInstanceState?.getBoolean(KEY_INPUT_COLLAPSED, inputCollapsed) ?: inputCollapsed
        // && binds tighter than ||, so this reads savedCollapsed || (busy && response started);
        // with an empty message list the panel is always expanded, even if saved as collapsed.
        inputCollapsed = state.messages.isNotEmpty() && (savedCollapsed || state.isBusy && state.hasResponseStarted)
        motionHelper = ExpandCollapseTransition(
            binding.motionLayout,
            binding.shadowPanel,
            binding.contentFrame,
            ::requestLayoutRefresh
        ).also { transition -> transition.setCollapsed(inputCollapsed, false) }
    }

    /**
     * Scroll flags are reset first so a new list starts by following the bottom.
     */
    private fun setupRecyclerView() {
        resetScrollFlags()
        val messagesView = binding.answerList
        messagesBottomPadding = messagesView.paddingBottom
        messagesView.layoutManager = LinearLayoutManager(requireContext())
        // Lets the adapter read the live buffered text for a message id, or an empty string when
        // none is buffered.
        messageAdapter.setContentProvider { messageId -> streamBuffers[messageId]?.toString().orEmpty() }
        messageAdapter.setOnMessageActionListener(viewModel::onMessageAction)
        messagesView.adapter = messageAdapter
        // With no item animator, replacing items during streaming does not run change animations.
        messagesView.setHasFixedSize(true)
        messagesView.itemAnimator = null
        messagesView.addItemDecoration(MessageSpacingDecoration())
        // Only watches touches to track dragging; returning false never takes the gesture away
        // from the list.
        messagesView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                handleTouch(rv, e)
                return false
            }
        })
        messagesView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any drag collapses the input panel, even when the list is too short to scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setInputCollapsed(true)
                }
                // A drag counts as a user scroll only if the list can scroll; it then stops
                // following the bottom and records where the user is.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && recyclerView.isScrollable()) {
                    userDragging = true
                    autoScrollEnabled = false
                    captureScrollAnchorView(recyclerView)
                } else if (userDragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateAutoScrollState(recyclerView)
                    userDragging = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Re-evaluates during a user scroll so that reaching the bottom turns auto scroll
                // back on without waiting for idle.
                if (!userDragging || recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) return
                updateAutoScrollState(recyclerView)
            }
        })
    }

    /**
     * Touch tracking that complements the scroll listener, so a press alone already stops auto
     * scroll before any drag state is reported.
     */
    private fun handleTouch(messagesView: RecyclerView, event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A press on a list that cannot scroll is not treated as a user scroll.
                userDragging = messagesView.isScrollable()
                if (!userDragging) return
                autoScrollEnabled = false
                captureScrollAnchorView(messagesView)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!userDragging || autoScrollEnabled) return
                captureScrollAnchorView(messagesView)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!userDragging) return
                // Posted so the check runs after the list has handled the release; if a fling is
                // still running userDragging stays true and the scroll listener's idle branch
                // finishes the job.
                messagesView.post {
                    if (!isAdapterAttached(messagesView)) return@post
                    updateAutoScrollState(messagesView)
                    if (messagesView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        userDragging = false
                    }
                }
            }
        }
    }

    /**
     * Any size or position change of the list, either panel or the option row recomputes the list
     * padding.
     */
    private fun setupLayoutListeners() {
        val refreshListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            requestLayoutRefresh()
        }
        binding.answerList.addOnLayoutChangeListener(refreshListener)
        binding.shadowPanel.addOnLayoutChangeListener(refreshListener)
        binding.contentFrame.addOnLayoutChangeListener(refreshListener)
        binding.optionRow2.addOnLayoutChangeListener(refreshListener)
        // doOnLayout runs at once if the view is already laid out, otherwise after its next
        // layout, so the first padding pass is not missed.
        binding.answerList.doOnLayout { requestLayoutRefresh() }
        binding.shadowPanel.doOnLayout { requestLayoutRefresh() }
    }

    private fun setupClickListeners() {
        // Expands the input panel; ignored while a reply is running or the panel is still
        // animating.
        binding.agentButton.setOnClickListener {
            if (viewModel.state.value.isBusy || motionHelper?.isAnimating == true) return@setOnClickListener
            setInputCollapsed(false)
        }
        // refreshIcon sends the inline text; copyIcon opens the full-screen input fragment.
        binding.refreshIcon.setDebouncedClickListener { sendQuestionText() }
        binding.copyIcon.setDebouncedClickListener { showQuestionInputFragment() }
        binding.inputText.setOnEditorActionListener { _, actionId, event ->
            val sendAction = actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
            // Sends on the IME send or done action, or on the release of an Enter key; any other
            // action returns false so normal handling continues.
            val enterKey = event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            val shouldSend = sendAction || enterKey
            if (!shouldSend) return@setOnEditorActionListener false
            sendQuestionText()
            true
        }
    }

    private fun setupSuggestionClicks() {
        // A suggestion's own text is sent as the question.
        suggestionViews().forEach { view ->
            view.setDebouncedClickListener { viewModel.sendQuestion(view.text?.toString().orEmpty()) }
        }
    }

    private fun suggestionViews(): List<TextView> {
        return listOf(binding.footerText, binding.countText, binding.hintText, binding.statusText, binding.tipText)
    }

    /**
     * The input is cleared and the keyboard hidden only when the view model accepts the question;
     * a rejected question keeps its text.
     */
    private fun sendQuestionText() {
        if (viewModel.sendQuestion(binding.inputText.text?.toString().orEmpty())) {
            binding.inputText.text?.clear()
            hideIme(binding.inputText)
        }
    }

    /**
     * While true, each commit keeps the last item pinned to the bottom; a user scroll away from
     * the bottom sets it to false.
     */
    private var autoScrollEnabled = true
    private var userDragging = false
    /**
     * Full text set by setFullText; while it is set, dispatchDelta drops further deltas and
     * onFinish prefers it over the dispatcher's text.
     */
    private var pendingFullText: String? = null
    /**
     * Set once the active dispatcher has been started, so commitPendingStream does not start it
     * again.
     */
    private var commitPending = false
    /**
     * True while a scheduleCommit frame callback is posted; limits retries to one per frame.
     */
    private var scrollScheduled = false
    /**
     * Latest state held back while the active stream still has text to show; commitMessage submits
     * it later.
     */
    private var pendingState: PritaRixUiState? = null
    private var questionInputFragment: PritaRixQuestionInputFragment? = null
    @Volatile
    private var activeRequest: StreamingTextDispatcher? = null
    @Volatile
    private var activeMessageId: String? = null

    /**
     * Buttons and input are disabled while busy, and the panel collapses once the response has
     * started.
     */
    private fun renderState(state: PritaRixUiState) {
        val items = state.messages
        updateFromState(state)
        binding.answerList.isVisible = items.isNotEmpty()
        binding.answerGroup.isVisible = items.isEmpty()
        binding.refreshIcon.isEnabled = !state.isBusy
        binding.refreshIcon.alpha = if (state.isBusy) 0.5f else 1f
        binding.inputText.isEnabled = !state.isBusy
        binding.copyIcon.isEnabled = !state.isBusy
        if (state.isBusy && state.hasResponseStarted && !inputCollapsed) {
            setInputCollapsed(true)
        }
        binding.agentButton.setResponding(inputCollapsed && state.isBusy)
        binding.agentButton.isEnabled = !state.isBusy
        questionInputFragment?.setSendEnabled(!state.isBusy)
        // If the view model already marks the active message as done while this fragment is still
        // streaming it, the list keeps the buffered text instead: for example, with the full
        // 200-character reply in state but only 40 characters buffered, the state is held and the
        // item keeps showing those 40 characters as streaming.
        if (isStreamingMessage(state)) {
            pendingState = state
            mergeStreamedText(state)
            return
        }
        submitMessages(items)
    }

    /**
     * Submits items with buffered text merged in; onCommitted runs after the list has taken them,
     * or at once when there is no list, so the caller's follow-up is never skipped.
     */
    private fun submitMessages(items: List<PritaRixMessageItem>, onCommitted: (() -> Unit)? = null) {
        val mergedItems = applyStreamedText(items)
        val messagesView = findMessagesView()
        if (messagesView == null) {
            onCommitted?.invoke()
            return
        }
        // A user message whose id was not in the previous list means a new question; the scroll
        // flags reset so the list follows it.
        val previousIds = messageAdapter.currentList.asSequence().map(PritaRixMessageItem::messageId).toSet()
        val addedUserMessage = mergedItems.any { it.role == MessageRole.USER && it.messageId !in previousIds }
        if (addedUserMessage) {
            resetScrollFlags()
        }
        // After the adapter applies the new list, the scroll and stream commit are posted so they
        // run after the list has laid out the change.
        messageAdapter.submitItems(mergedItems) {
            if (!isAdapterAttached(messagesView)) {
                onCommitted?.invoke()
                return@submitItems
            }
            messagesView.post { commitAfterSubmit(messagesView, onCommitted, addedUserMessage) }
        }
    }

    /**
     * Shows the held state with the active message's text taken from the buffer and forced to
     * streaming.
     */
    private fun mergeStreamedText(state: PritaRixUiState) {
        val messageId = activeMessageId ?: return
        // Nothing to do if the list already shows the active message as streaming.
        if (messageAdapter.currentList.any { it.messageId == messageId && it.isStreaming }) return
        val merged = streamBuffers[messageId]?.toString().orEmpty()
        val items = state.messages.map { item ->
            if (item.messageId == messageId) item.copy(displayedContent = merged, isStreaming = true) else item
        }
        submitMessages(items)
    }

    /**
     * Pushes the buffered text into the visible item after a list submit; an empty buffer is
     * skipped.
     */
    private fun pushStreamingContent(messagesView: RecyclerView?) {
        if (messagesView == null || !isAdapterAttached(messagesView)) return
        val messageId = activeMessageId ?: return
        val buffered = streamBuffers[messageId]?.toString().orEmpty()
        if (buffered.isNotEmpty()) {
            messageAdapter.syncStreamingContent(messagesView, messageId, buffered)
        }
    }

    /**
     * Replaces the content of the active streaming item with the buffered text when they differ;
     * items of other messages or not marked streaming are left alone.
     */
    private fun applyStreamedText(items: List<PritaRixMessageItem>): List<PritaRixMessageItem> {
        val messageId = activeMessageId ?: return items
        val merged = streamBuffers[messageId]?.toString().orEmpty()
        var changed = false
        val result = items.map { item ->
            if (item.messageId != messageId || !item.isStreaming || item.displayedContent == merged) {
                item
            } else {
                changed = true
                item.copy(displayedContent = merged)
            }
        }
        // Returns the original list when nothing changed, so an unchanged submit keeps the same
        // list instance.
        return if (changed) result else items
    }

    /**
     * Retries commitPendingStream on the next animation frame until the adapter has caught up; the
     * retry is dropped if the active message changed meanwhile.
     */
    private fun scheduleCommit(messageId: String) {
        if (scrollScheduled) return
        val messagesView = findMessagesView() ?: return
        scrollScheduled = true
        messagesView.postOnAnimation {
            scrollScheduled = false
            if (!isAdapterAttached(messagesView) || messageId != activeMessageId) return@postOnAnimation
            commitPendingStream(messagesView)
        }
    }

    /**
     * Scroll choice in order: a new user message jumps to the last item; otherwise the list
     * follows the bottom when auto scroll is on, or returns to the saved anchor. The streaming
     * text is then synced and the dispatcher started if ready; onCommitted runs in every case.
     */
    private fun commitAfterSubmit(messagesView: RecyclerView, onCommitted: (() -> Unit)?, shouldScrollToLast: Boolean) {
        if (isAdapterAttached(messagesView)) {
            if (shouldScrollToLast) {
                scrollToLastMessage(messagesView)
            } else if (autoScrollEnabled) {
                scrollToBottom(messagesView)
            } else {
                restoreScrollAnchor(messagesView)
            }
            pushStreamingContent(messagesView)
            commitPendingStream(messagesView)
        }
        onCommitted?.invoke()
    }

    private fun commitActiveStream() {
        commitPendingStream(findMessagesView())
    }

    /**
     * Starts the active dispatcher once the adapter shows all buffered text. commitPending is set
     * before start, so later calls return early.
     */
    private fun commitPendingStream(messagesView: RecyclerView?) {
        if (messagesView == null || !isAdapterAttached(messagesView) || commitPending) return
        val messageId = activeMessageId ?: return
        val request = findRequest(messageId) ?: return
        if (!messageAdapter.isStreamCaughtUp(messagesView, messageId)) {
            // With auto scroll off the dispatcher is started without waiting; with it on, the
            // check repeats each frame through scheduleCommit.
            if (!autoScrollEnabled) {
                commitPending = true
                request.start()
                return
            }
            scheduleCommit(messageId)
            return
        }
        commitPending = true
        request.start()
    }

    /**
     * Chooses which message to stream: the last assistant item flagged streaming, else the state's
     * streaming id unless already finished; with neither, nothing changes.
     */
    private fun updateFromState(state: PritaRixUiState) {
        if (!state.isUiOutputActive) return
        val items = state.messages
        val streamingMessage = items.lastOrNull { it.role == MessageRole.ASSISTANT && it.isStreaming }
        val targetId = streamingMessage?.messageId
            ?: state.streamingMessageId?.takeIf { it !in finishedMessageIds }
            ?: return
        // Switching to another message drops the old buffer, dispatcher and held state.
        if (activeMessageId != targetId) {
            resetStreamState()
            activeMessageId = targetId
            pendingFullText = null
            pendingState = null
        }
        // A new buffer starts from the content already displayed, so text on screen is not added
        // twice.
        streamBuffers.getOrPut(targetId) { StringBuilder(streamingMessage?.displayedContent ?: "") }
        val requestTarget = targetId
        createRequestFor(requestTarget)
    }

    /**
     * Drops the active buffer, releases the dispatcher and clears the reasoning batch; all stream
     * flags go back to their start values.
     */
    private fun resetStreamState() {
        activeMessageId?.let(streamBuffers::remove)
        activeRequest?.release()
        activeRequest = null
        activeMessageId = null
        pendingFullText = null
        commitPending = false
        scrollScheduled = false
        streamMessageId = null
        streamStartOffset = 0
        streamBuffer.clear()
        textUpdateScheduled = false
    }

    /**
     * Returns the dispatcher only if it belongs to the given message id.
     */
    private fun findRequest(messageId: String): StreamingTextDispatcher? {
        val request = activeRequest
        return if (activeMessageId == messageId) request else null
    }

    /**
     * Reuses the dispatcher for the same message; otherwise resets the old stream and builds a new
     * one on the view's lifecycle scope, polling every 16 ms with both batch bounds set to 1.
     */
    private fun createRequestFor(messageId: String): StreamingTextDispatcher {
        // Early return keeps a single dispatcher per active message.
        activeRequest?.takeIf { activeMessageId == messageId }?.let { return it }
        if (activeMessageId != messageId) {
            resetStreamState()
        }
        activeMessageId = messageId
        val requestId = messageId
        // On finish the text used is pendingFullText when not blank, else the dispatcher's text,
        // else the view model's stored content; for example "Done." set by setFullText wins over a
        // partial "Do". A cancel goes to resendMessageText.
        val newRequest = StreamingTextDispatcher(
            scope = viewLifecycleOwner.lifecycleScope,
            idlePollIntervalMs = STREAMING_FRAME_MILLIS,
            minCharsPerBatch = STREAMING_BATCH_SIZE,
            maxCharsPerBatch = STREAMING_MAX_BATCH_DELAY_MILLIS,
            onDelta = { delta -> appendRequestContent(requestId, delta) },
            onFinish = { fullText ->
                val targetText = pendingFullText?.takeIf(String::isNotBlank)
                    ?: fullText.ifBlank { viewModel.getMessageContent(requestId) }
                finishMessageText(requestId, targetText)
            },
            onCancel = { resendMessageText(requestId) }
        )
        activeRequest = newRequest
        streamBuffers.getOrPut(requestId) { StringBuilder() }
        return newRequest
    }

    /**
     * Ends the stream for the active message only: the item gets its full text, the id is marked
     * finished and the stream state cleared.
     */
    private fun finishMessageText(messageId: String, fullText: String) {
        if (activeMessageId != messageId) return
        findMessagesView()?.let { messagesView -> messageAdapter.finishStreaming(messagesView, messageId, fullText) }
        finishedMessageIds += messageId
        // The dispatcher reference is dropped here without calling release, unlike
        // resetStreamState.
        activeRequest = null
        activeMessageId = null
        pendingFullText = null
        commitPending = false
        scrollScheduled = false
        streamBuffers.remove(messageId)
        streamMessageId = null
        streamStartOffset = 0
        streamBuffer.clear()
        textUpdateScheduled = false
        // The view model is told the message is finished only after the held state has been
        // submitted to the list.
        commitMessage(messageId = messageId) {
            viewModel.finishMessage(messageId)
        }
    }

    /**
     * Uses the held state, or the current state when it already shows the message as done; with
     * neither, the callback runs at once and nothing is submitted.
     */
    private fun commitMessage(messageId: String, onCommitted: (() -> Unit)?) {
        val state = pendingState ?: viewModel.state.value.takeIf { current ->
            current.messages.any { item -> item.messageId == messageId && !item.isStreaming }
        }
        if (state == null) {
            onCommitted?.invoke()
            return
        }
        pendingState = null
        submitMessages(items = state.messages, onCommitted = onCommitted)
    }

    /**
     * True when the active, unfinished message is present in the state but no longer flagged as
     * streaming.
     */
    private fun isStreamingMessage(state: PritaRixUiState): Boolean {
        val messageId = activeMessageId ?: return false
        if (messageId in finishedMessageIds) return false
        return state.messages.any { it.messageId == messageId && !it.isStreaming }
    }

    /**
     * Puts the top of the last item at the top, then after the next layout nudges to the bottom if
     * auto scroll is still on and no item was added.
     */
    private fun scrollToLastMessage(messagesView: RecyclerView) {
        val targetPosition = messageAdapter.itemCount - 1
        if (targetPosition < 0 || !isAdapterAttached(messagesView)) return
        val layoutManager = messagesView.layoutManager as? LinearLayoutManager ?: return
        messagesView.stopScroll()
        layoutManager.scrollToPositionWithOffset(targetPosition, 0)
        // One-shot listener: it removes itself on the first layout change, and requestLayout below
        // makes sure that layout happens.
        messagesView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                if (!isAdapterAttached(messagesView) || !autoScrollEnabled || targetPosition != messageAdapter.itemCount - 1) return
                scrollToBottom(messagesView)
            }
        })
        messagesView.requestLayout()
    }

    /**
     * At the bottom, or when the list cannot scroll, the list follows again and the anchor is
     * dropped; otherwise auto scroll stops and the current position is saved.
     */
    private fun updateAutoScrollState(messagesView: RecyclerView) {
        if (!messagesView.isScrollable() || !messagesView.canScrollVertically(POSITIVE_DIRECTION)) {
            autoScrollEnabled = true
            scrollAnchor = null
            return
        }
        autoScrollEnabled = false
        captureScrollAnchorView(messagesView)
    }

    /**
     * Scrolls only by the gap between the last item and the padded bottom edge; nothing happens if
     * the last item is not laid out.
     */
    private fun scrollToBottom(messagesView: RecyclerView) {
        if (!autoScrollEnabled) return
        val lastPosition = messageAdapter.itemCount - 1
        if (lastPosition < 0) return
        val layoutManager = messagesView.layoutManager as? LinearLayoutManager ?: return
        val lastView = layoutManager.findViewByPosition(lastPosition) ?: return
        val visibleBottom = messagesView.height - messagesView.paddingBottom
        // Example: height 1000, bottom padding 200 and the last item's bottom at 900 give an
        // overflow of 100, so the list scrolls down by 100; a negative overflow scrolls up when
        // the last item ends above the edge.
        val overflow = layoutManager.getDecoratedBottom(lastView) - visibleBottom
        when {
            overflow > 0 && messagesView.canScrollVertically(POSITIVE_DIRECTION) -> messagesView.scrollBy(0, overflow)
            overflow < 0 && messagesView.canScrollVertically(NEGATIVE_DIRECTION) -> messagesView.scrollBy(0, overflow)
        }
    }

    private fun applyQuestionText(content: String) {
        binding.inputText.setText(content)
        binding.inputText.setSelection(content.length)
    }

    /**
     * False once the view is gone or onDestroyView has cleared the adapter, which stops posted
     * callbacks from acting on a dead list.
     */
    private fun isAdapterAttached(messagesView: RecyclerView): Boolean {
        return view != null && messagesView.adapter === messageAdapter
    }

    /**
     * Looks the list up through the root view; null when there is no view or its adapter is not
     * this one.
     */
    private fun findMessagesView(): RecyclerView? {
        val messagesView = view?.findViewById<RecyclerView>(R.id.rv_messages) ?: return null
        return messagesView.takeIf { it.adapter === messageAdapter }
    }

    /**
     * Reacts to each IME height the base class reports.
     */
    private fun setupImeListener() {
        collectStateFlow { insets ->
            adjustInputForIme(insets.height)
        }
    }

    /**
     * With the keyboard open and the panel expanded, the panel's margins grow by how far its
     * bottom would sit under the keyboard; otherwise the layout margins are restored and the panel
     * measured again.
     */
    private fun adjustInputForIme(imeBottom: Int) {
        if (imeBottom > 0 && !inputCollapsed) {
            // Example: decor top 0, height 2200, IME 800 and gone margin 24 give 1376; a panel
            // bottom at 2000 overlaps by 624, so both margins grow by 624.
            val visibleBottom = calculateVisibleBottom(imeBottom) - baseInputGoneBottomMargin
            val overlap = (questionInputBottom - visibleBottom).coerceAtLeast(0)
            val inputView = binding.shadowPanel
            val params = inputView.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = baseInputBottomMargin + overlap
            params.goneBottomMargin = baseInputGoneBottomMargin + overlap
            inputView.layoutParams = params
            binding.shadowPanel.doOnLayout { requestLayoutRefresh() }
        } else {
            updateInputMargins()
            refreshInputOffset()
        }
    }

    // Bottom of the window area that is left visible above the keyboard.
    private fun calculateVisibleBottom(imeBottom: Int): Int {
        // Window-relative top of the decor view plus its height, minus the IME height.
        val decorView = requireActivity().window.decorView
        val location = IntArray(2)
        decorView.getLocationInWindow(location)
        return location[1] + decorView.height - imeBottom
    }

    /**
     * Opens the full-screen input fragment with the inline text; not while collapsed or busy.
     */
    private fun showQuestionInputFragment() {
        if (inputCollapsed || viewModel.state.value.isBusy) return
        val fragmentManager = requireActivity().supportFragmentManager
        // Committing a transaction after state is saved would throw, so the request is ignored
        // then.
        if (fragmentManager.isStateSaved) return
        // A tagged fragment that is still added (for example after recreation) is taken over by
        // giving it a new listener instead of adding a second one.
        fragmentManager.findFragmentByTag(QUESTION_INPUT_TAG)?.let { fragment ->
            if (fragment.isAdded && fragment is PritaRixQuestionInputFragment) {
                questionInputFragment = fragment
                fragment.setListener(createInputListener())
                fragment.setSendEnabled(!viewModel.state.value.isBusy)
                return
            }
        }
        // Guards against adding a second fragment while the previous one is still held.
        if (questionInputFragment?.isAdded == true) return
        val fragment = PritaRixQuestionInputFragment.newInstance(binding.inputText.text?.toString().orEmpty())
        fragment.setListener(createInputListener())
        fragment.setSendEnabled(!viewModel.state.value.isBusy)
        questionInputFragment = fragment
        fragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
            .add(R.id.input_fragment_container, fragment, QUESTION_INPUT_TAG)
            .commit()
    }

    /**
     * The listener is cleared first so the removed fragment sends no further callbacks; it slides
     * out with no enter animation.
     */
    private fun dismissInputFragment(fragment: PritaRixQuestionInputFragment) {
        fragment.setListener(null)
        fragment.parentFragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_out_right)
            .remove(fragment)
            .commit()
        if (questionInputFragment === fragment) questionInputFragment = null
    }

    private fun createInputListener(): PritaRixQuestionInputFragment.Listener {
        return object : PritaRixQuestionInputFragment.Listener {
            /**
             * Closing copies the fragment's text back into the inline input.
             */
            override fun onDismiss(fragment: PritaRixQuestionInputFragment, content: String) {
                applyQuestionText(content)
                dismissInputFragment(fragment)
            }

            /**
             * Same rule as sendQuestionText: only an accepted question clears the input, hides the
             * keyboard and closes the fragment.
             */
            override fun onSend(fragment: PritaRixQuestionInputFragment, content: String): Boolean {
                val sent = viewModel.sendQuestion(content)
                if (sent) {
                    binding.inputText.text?.clear()
                    hideIme(fragment.view)
                    dismissInputFragment(fragment)
                }
                return sent
            }
        }
    }

    /**
     * No-op when the state is unchanged; collapsing also hides the keyboard and drops the keyboard
     * margins so the panel is not left lifted.
     */
    private fun setInputCollapsed(collapsed: Boolean) {
        if (inputCollapsed == collapsed) return
        inputCollapsed = collapsed
        if (collapsed) {
            hideIme(binding.inputText)
            updateInputMargins()
        }
        motionHelper?.setCollapsed(collapsed, true)
        binding.agentButton.setResponding(collapsed && viewModel.state.value.isBusy)
    }

    /**
     * When the padding changed, the scroll position is fixed again after the resulting layout.
     */
    private fun requestLayoutRefresh() {
        if (updateMessagesPadding()) {
            findMessagesView()?.let(::restoreScrollOnLayout)
        }
    }

    // Keeps the list's bottom padding above the input panel, following the collapse progress.
    private fun updateMessagesPadding(): Boolean {
        val messagesView = binding.answerList
        val inputView = binding.shadowPanel
        val rootView = binding.motionLayout
        // Before the views have a size the values are meaningless, so nothing is changed.
        if (messagesView.width == 0 || inputView.width == 0 || inputView.height == 0 || rootView.height == 0) {
            return false
        }
        val responseView = binding.contentFrame
        val inputOffset = rootView.height - inputView.y
        val responseOffset = rootView.height - responseView.y
        // Interpolates between the panels by collapse progress: root 2000, input y 1700 and
        // response y 1900 give 300 and 100; at progress 0.5 the covered height is 200, and the
        // padding becomes base + 200 + 12dp.
        val coveredHeight = inputOffset + (responseOffset - inputOffset) * (motionHelper?.progress ?: 0f)
        val bottomPadding = messagesBottomPadding + coveredHeight.roundToInt().coerceAtLeast(0) + 12.dpToPx()
        // Returning false when the padding is unchanged stops a loop, as setPadding triggers a
        // layout that calls the refresh listener again.
        if (messagesView.paddingBottom == bottomPadding) return false
        messagesView.setPadding(messagesView.paddingLeft, messagesView.paddingTop, messagesView.paddingRight, bottomPadding)
        return true
    }

    /**
     * After the next layout the list follows the bottom or returns to the anchor; the flag keeps
     * it to one pending listener.
     */
    private fun restoreScrollOnLayout(messagesView: RecyclerView) {
        if (layoutListenerAttached || !isAdapterAttached(messagesView)) return
        layoutListenerAttached = true
        messagesView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                layoutListenerAttached = false
                if (!isAdapterAttached(messagesView)) return
                if (autoScrollEnabled) {
                    scrollToBottom(messagesView)
                } else {
                    restoreScrollAnchor(messagesView)
                }
            }
        })
    }

    /**
     * Works only when auto scroll is off and the list is idle, so it never fights a running
     * scroll.
     */
    private fun restoreScrollAnchor(messagesView: RecyclerView) {
        if (autoScrollEnabled || messagesView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return
        val anchor = scrollAnchor ?: return
        val layoutManager = messagesView.layoutManager as? LinearLayoutManager ?: return
        // The anchor is found by message id, since positions may shift when items are added.
        val anchorPosition = messageAdapter.currentList.indexOfFirst { item ->
            item.messageId == anchor.messageId
        }
        if (anchorPosition < 0) return
        val currentPosition = layoutManager.findFirstVisibleItemPosition()
        val currentView = layoutManager.findViewByPosition(currentPosition)
        val currentOffset = currentView?.let { view ->
            layoutManager.getDecoratedTop(view) - messagesView.paddingTop
        }
        // Already at the anchor with the same offset, so no scroll is issued.
        if (currentPosition == anchorPosition && currentOffset == anchor.decoratedTopOffset) return
        layoutManager.scrollToPositionWithOffset(anchorPosition, anchor.decoratedTopOffset)
    }

    /**
     * Saves the first visible item's id and how far its decorated top sits below the top padding;
     * an item without an id leaves the old anchor.
     */
    private fun captureScrollAnchorView(messagesView: RecyclerView) {
        if (!messagesView.isScrollable()) return
        val layoutManager = messagesView.layoutManager as? LinearLayoutManager ?: return
        val topPosition = layoutManager.findFirstVisibleItemPosition()
        if (topPosition == RecyclerView.NO_POSITION) return
        val topView = layoutManager.findViewByPosition(topPosition) ?: return
        val item = messageAdapter.currentList.getOrNull(topPosition) ?: return
        val messageId = item.messageId ?: return
        scrollAnchor = MessageScrollAnchor(
            messageId = messageId,
            decoratedTopOffset = layoutManager.getDecoratedTop(topView) - messagesView.paddingTop
        )
    }

    /**
     * Brings the list back to following the bottom, with no drag, anchor or pending layout
     * listener.
     */
    private fun resetScrollFlags() {
        autoScrollEnabled = true
        userDragging = false
        scrollAnchor = null
        layoutListenerAttached = false
    }

    /**
     * Reads the panel's layout margins once, before any keyboard adjustment changes them.
     */
    private fun readInputMargins() {
        val params = binding.shadowPanel.layoutParams as ConstraintLayout.LayoutParams
        baseInputBottomMargin = params.bottomMargin
        // A negative gone margin is treated as unset, so the plain bottom margin is used.
        baseInputGoneBottomMargin = params.goneBottomMargin.takeIf { it >= 0 } ?: params.bottomMargin
    }

    private fun updateInputMargins() {
        val params = binding.shadowPanel.layoutParams as ConstraintLayout.LayoutParams
        params.bottomMargin = baseInputBottomMargin
        params.goneBottomMargin = baseInputGoneBottomMargin
        binding.shadowPanel.layoutParams = params
    }

    /**
     * Measures the panel's bottom after layout, then refreshes the padding.
     */
    private fun refreshInputOffset() {
        binding.shadowPanel.doOnLayout { view ->
            questionInputBottom = getViewBottom(view)
            requestLayoutRefresh()
        }
    }

    /**
     * Runs when the dispatcher is cancelled; acts only if the view model still streams this
     * message.
     */
    private fun resendMessageText(messageId: String) {
        val currentState = viewModel.state.value
        if (currentState.streamingMessageId != messageId) return
        val currentMessage = currentState.messages.find { it.messageId == messageId }
        resetStreamState()
        // If the state already holds the message as done, the list item is finished with its
        // stored content and the held state committed before the view model cancels; otherwise it
        // cancels at once.
        if (currentMessage != null && !currentMessage.isStreaming) {
            findMessagesView()?.let { messagesView ->
                messageAdapter.finishStreaming(messagesView, messageId, currentMessage.content)
            }
            finishedMessageIds += messageId
            commitMessage(messageId = messageId) {
                viewModel.cancelMessage(messageId)
            }
            return
        }
        viewModel.cancelMessage(messageId)
    }

    /**
     * Stored before super so it is part of the saved bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_INPUT_COLLAPSED, inputCollapsed)
        super.onSaveInstanceState(outState)
    }

    /**
     * Stops the panel animation and the responding indicator while the fragment is not visible.
     */
    override fun onStop() {
        motionHelper?.reset()
        binding.agentButton.setResponding(false)
        super.onStop()
    }

    /**
     * Tears down stream and list state before the view goes away.
     */
    override fun onDestroyView() {
        motionHelper?.reset()
        motionHelper = null
        binding.agentButton.setResponding(false)
        val currentState = viewModel.state.value
        // Picked before resetStreamState clears activeMessageId: the view model's streaming id
        // when output is active, else the fragment's own.
        val cancellingMessageId = currentState.streamingMessageId?.takeIf { currentState.isUiOutputActive }
            ?: activeMessageId
        resetStreamState()
        pendingState = null
        messageAdapter.setContentProvider(null)
        // Clearing the adapter makes isAdapterAttached false for any callbacks still posted.
        binding.answerList.adapter = null
        // Removed allowing state loss, since this may run after the state was saved.
        questionInputFragment?.let { fragment ->
            fragment.setListener(null)
            if (fragment.isAdded) {
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
        questionInputFragment = null
        super.onDestroyView()
        // The view model is told to cancel only after the view is fully torn down.
        cancellingMessageId?.let(viewModel::cancelMessage)
    }

    /**
     * A message is active only while the view model streams it, output is active and it has not
     * finished here.
     */
    private fun isMessageActive(messageId: String): Boolean {
        val state = viewModel.state.value
        return state.streamingMessageId == messageId && state.isUiOutputActive && messageId !in finishedMessageIds
    }

    /**
     * True when the list can scroll in either direction.
     */
    private fun RecyclerView.isScrollable(): Boolean {
        return canScrollVertically(NEGATIVE_DIRECTION) || canScrollVertically(POSITIVE_DIRECTION)
    }

    /**
     * Window y of the view's bottom edge.
     */
    private fun getViewBottom(view: View): Int {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location[1] + view.height
    }

    /**
     * Offset is the decorated top minus the list's top padding, as restoreScrollAnchor passes it
     * to scrollToPositionWithOffset.
     */
    data class MessageScrollAnchor(
        val messageId: String,
        val decoratedTopOffset: Int
    )

    /**
     * Adds 8dp above the first item, 4dp above the others and 4dp below the last; items being
     * removed have no position and get no offsets.
     */
    class MessageSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) return
            outRect.top = if (position == 0) 8.dpToPx() else 4.dpToPx()
            outRect.bottom = if (position == state.itemCount - 1) 4.dpToPx() else 0
        }
    }

    /**
     * The two batch bounds passed to the dispatcher are both 1; the frame interval is 16 ms.
     */
    private companion object {
        private const val KEY_INPUT_COLLAPSED = "smart_answer_input_collapsed"
        private const val QUESTION_INPUT_TAG = "PritaRixQuestionInputFragment"
        private const val POSITIVE_DIRECTION = 1
        private const val NEGATIVE_DIRECTION = -1
        private const val STREAMING_FRAME_MILLIS = 16L
        private const val STREAMING_BATCH_SIZE = 1
        private const val STREAMING_MAX_BATCH_DELAY_MILLIS = 1
    }

    // Waits until the list can show the chunk, then adds it to the message's buffer.
    private suspend fun appendRequestContent(messageId: String, delta: String) {
        // Empty deltas are ignored so they cannot stall the loop.
        if (delta.isEmpty()) return
        val buffer = streamBuffers.getOrPut(messageId) { StringBuilder() }
        // The delta belongs after the text already buffered; the adapter places it at this offset.
        val appendStartOffset = buffer.length
        while (true) {
            // Leaves as soon as the message is no longer active; ensureActive throws if the scope
            // was cancelled.
            if (!isMessageActive(messageId)) return
            coroutineContext.ensureActive()
            val messagesView = findMessagesView()
            if (messagesView == null || !isAdapterAttached(messagesView)) {
                delay(STREAMING_FRAME_MILLIS)
                continue
            }

            val currentText = buffer.toString()
            // The item is first brought up to the buffered text. If it is not there yet, with auto
            // scroll on this waits a frame and retries; with it off it waits 10 ms and leaves the
            // loop, adding the delta to the buffer without showing the chunk.
            val filled = messageAdapter.syncStreamingContent(messagesView, messageId, currentText)
            if (!filled) {
                if (autoScrollEnabled) {
                    delay(STREAMING_FRAME_MILLIS)
                } else {
                    delay(10L)
                    break
                }
                continue
            }

            // After the chunk is shown, the callback fixes the scroll position on the next layout.
            val deliveredStreamingUi = messageAdapter.appendStreamingChunk(
                messagesView,
                messageId,
                appendStartOffset,
                delta
            ) {
                restoreScrollOnLayout(messagesView)
            }
            if (!deliveredStreamingUi) {
                delay(STREAMING_FRAME_MILLIS)
                continue
            }

            // The buffer grows only after the list took the chunk, so buffer and display stay in
            // step.
            buffer.append(delta)
            return
        }
        // After leaving the loop, cancellation and activity are checked again before the text is
        // kept.
        coroutineContext.ensureActive()
        if (!isMessageActive(messageId)) return
        buffer.append(delta)
    }

    /**
     * Feeds a token to the message's dispatcher, creating one on the main thread if needed.
     */
    private suspend fun dispatchDelta(messageId: String, content: String) {
        if (content.isEmpty()) return
        if (!isMessageActive(messageId)) return
        // Once the full text is set, later deltas are dropped, since the final text replaces them.
        if (pendingFullText != null && activeMessageId == messageId) return
        val request = findRequest(messageId) ?: withContext(Dispatchers.Main.immediate) {
            createRequestFor(messageId)
        }
        request.appendToken(content)
    }

    /**
     * Every event is ignored unless its message is still active; finish and failure both end the
     * stream through setFullText, a failure using its message as the text.
     */
    private suspend fun handleAgentUpdate(event: ChatStreamEvent) {
        when (event) {
            is ChatStreamEvent.Delta -> {
                if (!isMessageActive(event.messageId)) return

                dispatchDelta(event.messageId, event.content)
            }
            is ChatStreamEvent.ReasoningUpdated -> {
                if (!isMessageActive(event.messageId)) return
                enqueueStreamDelta(event.messageId, event.startOffset, event.content)
            }
            is ChatStreamEvent.Finished -> {
                if (!isMessageActive(event.messageId)) {
                    return
                }
                withContext(Dispatchers.Main.immediate) {
                    setFullText(event.messageId, event.fullText)
                }
            }
            is ChatStreamEvent.Failed -> {
                if (!isMessageActive(event.messageId)) {
                    return
                }
                withContext(Dispatchers.Main.immediate) {
                    setMessageText(event.messageId, event.message)
                }
            }
        }
    }

    /**
     * A failure message becomes the final text of the reply.
     */
    private fun setMessageText(messageId: String, text: String) {
        setFullText(messageId, text)
    }

    /**
     * Makes the message active if it is not, then asks the dispatcher to finish with this text.
     */
    private fun setFullText(messageId: String, fullText: String) {
        if (!isMessageActive(messageId)) return
        if (activeMessageId != messageId) {
            resetStreamState()
            activeMessageId = messageId
            streamBuffers.getOrPut(messageId) { StringBuilder() }
        }
        val request = findRequest(messageId) ?: createRequestFor(messageId)
        // Set before finishWith so that onFinish and dispatchDelta see the final text.
        pendingFullText = fullText
        request.finishWith(fullText)
        mergeStreamedText(viewModel.state.value)
        commitActiveStream()
    }

    // Collects reasoning deltas and hands them to the list once per animation frame.
    private fun enqueueStreamDelta(messageId: String, startOffset: Int, content: String) {
        if (content.isEmpty()) return
        // Expected offset of the next chunk: start 10 with "abc" buffered expects 13; a chunk for
        // another message or at any other offset starts a new batch and drops the unsent text.
        val nextOffset = streamStartOffset + streamBuffer.length
        if (streamMessageId != messageId || nextOffset != startOffset) {
            streamMessageId = messageId
            streamStartOffset = startOffset
            streamBuffer.clear()
        }
        streamBuffer.append(content)
        // A frame is already scheduled and will pick up the appended text.
        if (textUpdateScheduled) return
        val messagesView = findMessagesView()
        // Without a list the batch is discarded.
        if (messagesView == null) {
            streamMessageId = null
            streamBuffer.clear()
            return
        }

        textUpdateScheduled = true
        // The batch is taken and cleared before the adapter call, so deltas arriving later start a
        // new batch.
        messagesView.postOnAnimation {
            textUpdateScheduled = false
            val targetMessageId = streamMessageId ?: return@postOnAnimation
            if (streamBuffer.isEmpty()) return@postOnAnimation
            val chunkStartOffset = streamStartOffset
            val chunkText = streamBuffer.toString()
            streamMessageId = null
            streamStartOffset = 0
            streamBuffer.clear()
            if (!isAdapterAttached(messagesView)) return@postOnAnimation
            // If the adapter cannot place the chunk, the whole reasoning text from the view model
            // is set instead; empty text leaves the item as it is.
            if (messageAdapter.appendReasoningChunk(messagesView, targetMessageId, chunkStartOffset, chunkText)) return@postOnAnimation
            val currentReasoningContent = viewModel.getThinking(targetMessageId)
            if (currentReasoningContent.isNotEmpty()) {
                messageAdapter.setReasoningContent(messagesView, targetMessageId, currentReasoningContent)
            }
        }
    }
}
