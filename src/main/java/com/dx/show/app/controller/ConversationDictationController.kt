/*
 * Runs hold-to-record voice input for a chat screen: a press on the record button asks for
 * microphone permission, starts ChatAudioRecorder, and shows an overlay that follows the finger
 * until release. The recorder's callbacks then cancel the clip, send it as a voice message, or
 * open the dictation panel (binding.root) and fill its text field with a transcription. Touch
 * handlers and recorder callbacks share the flags below. cancelRecording is the common teardown
 * that hides the views, drops the pending clip and notifies onClosed. The controller must be built
 * while the fragment has a view, and setupListeners must be called once to wire it up.
 */
package com.dx.show.app.controller

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.util.ChatAudioRecorder
import com.dx.show.app.core.util.PermissionRequester
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AudioTranscriptionRepository
import com.dx.show.databinding.LayoutConversationDictationBinding
import com.dx.show.ui.widgets.CommentInputBarView
import com.dx.show.ui.widgets.VoiceRecordingOverlayView
import com.dx.show.ui.widgets.VoiceRecordingOverlayView.ReleaseAction
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.CrashLogger
import app.model.MessageContent
import app.resources.ResourceIds2
import app.toast.ToastHelper

/**
 * sendMessage returns whether the message was accepted, which decides whether the panel closes.
 * transcribeRecording returns null on failure and a blank string when nothing was recognised; by
 * default it uses a repository built from the fragment's context.
 */
class ConversationDictationController(
    private val fragment: Fragment,
    private val inputBar: CommentInputBarView,
    private val binding: LayoutConversationDictationBinding,
    private val recordingButton: TextView,
    private val recordingOverlay: VoiceRecordingOverlayView,
    private val canStartRecording: () -> Boolean,
    private val prepareRecording: () -> Unit,
    private val sendMessage: (MessageContent) -> Boolean,
    private val onClosed: () -> Unit = {},
    private val transcribeRecording: suspend (String) -> String? =
        AudioTranscriptionRepository(fragment.requireContext())::transcribeFile,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    // viewLifecycleOwner throws when the fragment has no view, and jobs on this scope are
    // cancelled when the view is destroyed.
    private val scope = fragment.viewLifecycleOwner.lifecycleScope
    // The original padding is kept so that applyWindowInsets adds insets to a fixed base instead
    // of piling them up on each call.
    private val basePaddingTop = binding.root.paddingTop
    private val basePaddingBottom = binding.root.paddingBottom

    // True from ACTION_DOWN until the finger lifts; the permission callback checks it so a late
    // grant after release does not start recording.
    private var touchActive = false
    // Set only by recorder callbacks, so it stays false between ChatAudioRecorder.start and
    // onStarted.
    private var isRecording = false
    // Finished clip waiting to be sent or transcribed; cancelRecording clears it and deletes the
    // file unless told to keep it.
    private var pendingOutputPath: String? = null
    private var recordedDurationMs: Long = 0L
    private var transcribeJob: Job? = null
    private var isTranscribing = false
    private var countdownTimer: CountDownTimer? = null
    // Enabled only while the overlay or panel is shown, so Back cancels instead of leaving the
    // screen.
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            cancelRecording()
        }
    }

    // The countdown only updates the overlay display and does not stop the recorder itself; a tick
    // at 58,700 ms left shows 58.
    private inner class RecordingCountdownTimer :
        CountDownTimer(RECORDING_LIMIT_MS, 1_000L) {
        override fun onTick(millisUntilFinished: Long) {
            recordingOverlay.setSecondsRemaining((millisUntilFinished / 1_000L).toInt())
        }

        override fun onFinish() {
            recordingOverlay.setSecondsRemaining(0)
        }
    }

    private fun hideKeyboard() {
        val imm = binding.root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputBar.windowToken, 0)
        binding.inputField.clearFocus()
    }

    // Resets only the recording UI; the dictation panel's visibility is handled by the callers.
    private fun resetRecordingView() {
        countdownTimer?.cancel()
        countdownTimer = null
        recordingOverlay.visibility = View.GONE
        recordingButton.setText(ResourceIds2.recordButtonIdle)
    }

    // Ends a live recording through cancel, leaving the rest of the teardown to the recorder's
    // callbacks.
    fun stopRecordingIfActive() {
        touchActive = false
        if (isRecording) {
            ChatAudioRecorder.cancel()
        }
    }

    // statusText acts as the send-voice action and hintText as the send-text action. Voice needs a
    // finished clip; text also needs a finished transcription and non-blank input.
    private fun updateButtonStates() {
        binding.statusText.isEnabled = !isRecording && pendingOutputPath != null
        binding.hintText.isEnabled = !isRecording && !isTranscribing && binding.inputField.text?.isNotBlank() == true
        binding.statusText.alpha = if (binding.statusText.isEnabled) 1f else 0.4f
        binding.hintText.alpha = if (binding.hintText.isEnabled) 1f else 0.4f
    }

    private fun sendVoiceMessage() {
        val outputPath = pendingOutputPath ?: return
        // Round to the nearest second, never below one second
        val durationSeconds = ((recordedDurationMs + 500L) / 1_000L).toInt().coerceAtLeast(1)

        // With 1,499 ms the label is "1s"; with 1,500 ms it is "2s".
        val sent = sendMessage(MessageContent.Voice("${durationSeconds}s", outputPath, durationSeconds))
        // When sent, the file is kept because the message now refers to it. When not sent and the
        // panel is hidden, the clip is discarded. When not sent and the panel is open, it stays
        // open so the user can retry.
        if (sent || binding.root.visibility != View.VISIBLE) {
            cancelRecording(keepRecording = sent)
        }
    }

    fun applyBottomOffset(bottom: Int) {
        // A negative translation lifts the container, for example by the keyboard height.
        binding.inputContainer.translationY = -bottom.toFloat()
    }

    fun applyWindowInsets(statusBarTop: Int, navigationBarBottom: Int) {
        binding.root.setPadding(
            binding.root.paddingLeft,
            basePaddingTop + statusBarTop,
            binding.root.paddingRight,
            basePaddingBottom + navigationBarBottom
        )
    }

    // This teardown happens in two steps. While recording, it only cancels the recorder and
    // returns; the recorder callbacks then clear isRecording and call back in to do the rest.
    fun cancelRecording(keepRecording: Boolean = false) {
        touchActive = false
        recordingButton.parent?.requestDisallowInterceptTouchEvent(false)
        if (isRecording) {
            ChatAudioRecorder.cancel()
            return
        }

        // Checked before anything is hidden, so onClosed fires only when something was shown and
        // not again on repeated calls.
        val shouldNotify = binding.root.visibility == View.VISIBLE ||
            recordingOverlay.visibility == View.VISIBLE
        // Cancelling the job keeps a late transcription from writing into the hidden panel.
        transcribeJob?.cancel()
        transcribeJob = null
        isTranscribing = false
        resetRecordingView()
        hideKeyboard()
        binding.root.visibility = View.GONE
        backCallback.isEnabled = false
        if (shouldNotify) {
            onClosed()
        }
        // The path is cleared before deletion starts, so a later call cannot send or delete the
        // same file again.
        val outputPath = pendingOutputPath
        pendingOutputPath = null
        if (!keepRecording && outputPath != null) {
            // Delete the temporary recording off the main thread, even if the scope is cancelled
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                withContext(NonCancellable + ioDispatcher) {
                    try {
                        val file = File(outputPath)
                        // A missing file is not treated as a failure; only a delete that returns
                        // false is logged. A SecurityException is caught and logged.
                        if (file.exists() && !file.delete()) {
                            CrashLogger.warn("ConversationDictation", "Temporary recording cleanup failed")
                        }
                    } catch (error: SecurityException) {
                        CrashLogger.error("ConversationDictation", "Temporary recording cleanup failed", error)
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupListeners() {
        // The input bar's own voice-to-text action is hidden because this controller handles
        // dictation.
        inputBar.setVoiceToTextActionVisible(false)
        recordingButton.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A new recording starts only when the panel is closed and the recorder is
                    // idle. Every branch returns true, so this view keeps receiving the MOVE and
                    // UP events of the gesture.
                    if (recordingButton.isEnabled && binding.root.visibility != View.VISIBLE &&
                        !ChatAudioRecorder.isRecording
                    ) {
                        if (!canStartRecording()) {
                            return@setOnTouchListener true
                        }
                        touchActive = true
                        // Stops a scrolling parent from taking over the drag that picks the
                        // release action.
                        recordingButton.parent?.requestDisallowInterceptTouchEvent(true)
                        PermissionRequester.requestMicrophone(fragment) {
                            // The grant may arrive after a permission dialog, so every condition
                            // is checked again: the finger may have lifted, or the fragment may
                            // have paused.
                            if (fragment.view == null || !fragment.isResumed || !touchActive ||
                                !recordingButton.isEnabled || !canStartRecording()
                            ) {
                                return@requestMicrophone
                            }

                            prepareRecording()
                            hideKeyboard()
                            ChatAudioRecorder.start(
                                fragment.requireContext().applicationContext,
                                object : ChatAudioRecorder.RecordCallback {
                                    override fun onStarted() {
                                        // Clears old dictated text and starts the 59-second
                                        // countdown display together with Back handling.
                                        isRecording = true
                                        binding.inputField.setText("")
                                        recordingButton.setText(ResourceIds2.recordButtonRecording)
                                        recordingOverlay.resetState()
                                        recordingOverlay.visibility = View.VISIBLE
                                        backCallback.isEnabled = true
                                        countdownTimer = RecordingCountdownTimer().start()
                                        updateButtonStates()
                                    }

                                    override fun onFinished(outputPath: String, durationMs: Long) {
                                        isRecording = false
                                        pendingOutputPath = outputPath
                                        recordedDurationMs = durationMs
                                        resetRecordingView()

                                        // The overlay sets releaseAction from the last pointer
                                        // position it was given, and that value is read when the
                                        // recorder finishes.
                                        when (recordingOverlay.releaseAction) {
                                            ReleaseAction.CANCEL -> cancelRecording()
                                            ReleaseAction.SEND_VOICE -> sendVoiceMessage()
                                            // The clip stays in pendingOutputPath, so statusText
                                            // can still send it as voice. The field is made
                                            // non-focusable so it cannot be edited while
                                            // transcription runs.
                                            ReleaseAction.TRANSCRIBE -> {
                                                isTranscribing = true
                                                binding.root.visibility = View.VISIBLE
                                                binding.inputField.showSoftInputOnFocus = false
                                                binding.inputField.isFocusableInTouchMode = false
                                                binding.inputField.isFocusable = false
                                                binding.inputField.setHint(ResourceIds2.transcribingStatus)
                                                binding.statusText.setText(ResourceIds2.transcribingStatus)
                                                binding.statusText.visibility = View.VISIBLE
                                                updateButtonStates()
                                                transcribeJob = scope.launch {
                                                    val result = transcribeRecording(outputPath)
                                                    isTranscribing = false
                                                    // A non-blank result fills the field and makes it
                                                    // editable again; otherwise the hint and status show
                                                    // why nothing was filled.
                                                    if (!result.isNullOrBlank()) {
                                                        binding.inputField.setText(result)
                                                        binding.inputField.isFocusable = true
                                                        binding.inputField.isFocusableInTouchMode = true
                                                        binding.inputField.showSoftInputOnFocus = true
                                                        binding.statusText.visibility = View.GONE
                                                    } else {
                                                        // A null result means the transcription failed,
                                                        // while a blank result means nothing was recognised.
                                                        val messageRes = if (result == null) {
                                                            ResourceIds2.transcriptionFailedMessage
                                                        } else {
                                                            ResourceIds2.transcriptionEmptyMessage
                                                        }
                                                        binding.inputField.setHint(messageRes)
                                                        binding.statusText.setText(messageRes)
                                                    }
                                                    updateButtonStates()
                                                }
                                            }
                                        }
                                    }

                                    override fun onAmplitude(amplitude: Double) {
                                        recordingOverlay.updateAmplitude(amplitude)
                                    }

                                    override fun onTooShort() {
                                        // isRecording is cleared first so that cancelRecording
                                        // does the full teardown instead of just cancelling the
                                        // recorder again. onError and onCanceled follow the same
                                        // order.
                                        isRecording = false
                                        cancelRecording()
                                        ToastHelper.showToast(
                                            binding.root.context.getString(ResourceIds2.recordingTooShortMessage),
                                            ToastType.Confirmation
                                        )
                                    }

                                    override fun onError(message: String) {
                                        isRecording = false
                                        cancelRecording()
                                        ToastHelper.showToast(
                                            binding.root.context.getString(ResourceIds2.recordingErrorMessage),
                                            ToastType.Confirmation
                                        )
                                    }

                                    override fun onCanceled() {
                                        isRecording = false
                                        cancelRecording()
                                    }
                                }
                            )
                        }
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Pointer moves update the overlay, which chooses the release action from the
                    // finger's position.
                    if (isRecording) {
                        recordingOverlay.updatePointer(event.rawX, event.rawY)
                    }
                    true
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    touchActive = false
                    recordingButton.parent?.requestDisallowInterceptTouchEvent(false)
                    if (isRecording) {
                        // On UP the release point is sent first so it decides the action. CANCEL
                        // means the system took the gesture, so the recording is always discarded.
                        if (event.actionMasked == MotionEvent.ACTION_UP) {
                            recordingOverlay.updatePointer(event.rawX, event.rawY)
                        }
                        if (event.actionMasked == MotionEvent.ACTION_CANCEL ||
                            recordingOverlay.releaseAction == ReleaseAction.CANCEL
                        ) {
                            ChatAudioRecorder.cancel()
                        } else {
                            ChatAudioRecorder.stop()
                        }
                    }
                    true
                }
                else -> true
            }
        }

        // Closing the panel discards the clip and any transcription.
        binding.imageView.setOnClickListener { cancelRecording() }
        binding.statusText.setOnClickListener { sendVoiceMessage() }
        // Text is trimmed before sending, and the panel closes only if the message was accepted.
        binding.hintText.setOnClickListener {
            val text = binding.inputField.text?.toString()?.trim().orEmpty()
            if (text.isNotEmpty() && sendMessage(MessageContent.Text(text))) {
                cancelRecording()
            }
        }
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Keeps the send-text action enabled only while the field holds non-blank text.
                updateButtonStates()
            }
        })
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner, backCallback)
    }

    companion object {
        /**
         * Sets the countdown length (59,000 ms, shown as 59 seconds); nothing else in the
         * controller uses this value.
         */
        private const val RECORDING_LIMIT_MS = 59_000L
    }
}
