/*
 * Loads the task center data and performs the daily sign-in through TaskCenterRepository, and
 * publishes the results as a state flow plus one-off toast events. Both calls run in
 * viewModelScope. On success the whole state is replaced with the returned data. On failure the
 * error is logged with CrashLogger and sent as a toast. Cancellation is rethrown instead of being
 * handled as a failure, so it is neither logged nor shown.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.TaskCenterVO
import com.dx.show.app.data.repository.TaskCenterRepository
import app.logging.CrashLogger
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TaskCenterViewModel : BaseViewModel() {
    private val stateFlow = MutableStateFlow(TaskCenterUiState())
    val state: StateFlow<TaskCenterUiState> = stateFlow.asStateFlow()

    /**
     * Lets up to four events wait beyond collectors, so emit doesn't suspend for a briefly slow
     * collector. With no collector, events are dropped.
     */
    private val eventFlow = MutableSharedFlow<TaskCenterEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<TaskCenterEvent> = eventFlow.asSharedFlow()
    /**
     * Blocks overlapping sign-in requests. It is set before launch, so a repeated call returns
     * early even before the coroutine starts.
     */
    private var signInInProgress = false

    fun loadTaskCenter() {
        // A load already in progress makes this call a no-op.
        if (stateFlow.value.isLoading) return
        viewModelScope.launch {
            stateFlow.value = stateFlow.value.copy(isLoading = true, errorMessage = null)
            runCatching { TaskCenterRepository.fetchTaskCenter() }
                .onSuccess { data: TaskCenterVO ->
                    stateFlow.value = TaskCenterUiState(taskCenter = data, isLoading = false, hasLoaded = true)
                }
                .onFailure { throwable ->
                    if (throwable is CancellationException) throw throwable
                    CrashLogger.error(throwable)
                    stateFlow.value = stateFlow.value.copy(
                        isLoading = false,
                        hasLoaded = true,
                        errorMessage = throwable.message ?: "获取任务中心失败"
                    )
                    eventFlow.emit(TaskCenterEvent.ToastEvent(throwable.message ?: "获取任务中心失败"))
                }
        }
    }

    fun signIn() {
        // Also skips when the loaded data says today's sign-in is done. With no data loaded yet,
        // the request still goes ahead.
        if (signInInProgress || stateFlow.value.taskCenter?.signedToday == true) return
        signInInProgress = true
        viewModelScope.launch {
            try {
                runCatching { TaskCenterRepository.signIn() }
                    .onSuccess { data: TaskCenterVO ->
                        stateFlow.value = TaskCenterUiState(taskCenter = data, isLoading = false, hasLoaded = true)
                        eventFlow.emit(TaskCenterEvent.ToastEvent("签到成功", ToastType.Notice))
                    }
                    .onFailure { throwable ->
                        if (throwable is CancellationException) throw throwable
                        CrashLogger.error(throwable)
                        eventFlow.emit(TaskCenterEvent.ToastEvent(throwable.message ?: "签到失败"))
                    }
            } finally {
                // Cleared in finally, so a failure or cancellation doesn't leave sign-in blocked.
                signInInProgress = false
            }
        }
    }
}
