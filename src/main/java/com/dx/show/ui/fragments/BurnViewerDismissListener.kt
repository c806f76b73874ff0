package com.dx.show.ui.fragments

import android.content.DialogInterface
import app.model.ChatMessage
import com.dx.show.app.core.util.CountdownTimer
import com.dx.show.app.core.util.ScreenCaptureMonitor
import com.dx.show.databinding.DialogChatBurnViewerBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/** Cleans up burn viewer resources after the dialog is hidden. */
class BurnViewerDismissListener(
  private val jobRef: Ref.ObjectRef<Job?>,
  private val timerRef: Ref.ObjectRef<CountdownTimer?>,
  private val monitorRef: Ref.ObjectRef<ScreenCaptureMonitor?>,
  private val binding: DialogChatBurnViewerBinding,
  private val fragment: ConversationMessageFragment,
  private val message: ChatMessage,
) : DialogInterface.OnDismissListener {

  /** Cancels the running job and countdown, stops the monitor and clears the viewer state. */
  override fun onDismiss(dialogInterface: DialogInterface) {
    // Any ref that is still null is skipped, so dismissing before the job, timer or monitor exists
    // is harmless.
    jobRef.element?.cancel()
    timerRef.element?.cancel()
    monitorRef.element?.stop()
    // Nulling the monitor after stopping it means a repeated dismiss skips stop; the job and timer
    // refs keep their values.
    monitorRef.element = null
    binding.firstText.text = null
    fragment.viewModel.onBurnDismissed(message.id)
    // The fragment's reference is cleared last, after the view model has been told.
    fragment.burnViewerDialog = null
  }
}
