/*
 * Submits feedback text in viewModelScope, shows through submitting whether a submission is
 * running, and reports the result through events. Success emits Submitted, and any failure other
 * than cancellation is logged and becomes a Toast.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import app.logging.CrashLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FeedbackRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 提交反馈内容，并处理远程错误。
 */
class ReportFeedbackViewModel : BaseViewModel() {

    interface FeedbackEvent {
        object Submitted : FeedbackEvent
        data class Toast(val message: String, val type: ToastType = ToastType.Confirmation) : FeedbackEvent
    }

    private val pending = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = pending.asStateFlow()

    /**
     * The extra buffer lets up to four events wait for slow collectors without suspending emit,
     * and events emitted with no collector are dropped.
     */
    private val mutableEvents = MutableSharedFlow<FeedbackEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<FeedbackEvent> = mutableEvents.asSharedFlow()

    fun submitFeedback(content: String) {
        // Calls made while pending is true are ignored, so only one submission runs at a time.
        if (pending.value) return
        viewModelScope.launch {
            pending.value = true
            try {
                // Its return value is unused, and a throw here skips the submission and goes to
                // the catch.
                AuthSessionManager.requireUserId()
                FeedbackRepository.submitSuggestion(
                    content = content,
                )
                mutableEvents.emit(FeedbackEvent.Submitted)
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                CrashLogger.error(throwable)
                // Uses the fixed text when the throwable has no message, and the toast keeps the
                // default Confirmation type.
                mutableEvents.emit(FeedbackEvent.Toast(throwable.message ?: "提交失败"))
            } finally {
                pending.value = false
            }
        }
    }
}
