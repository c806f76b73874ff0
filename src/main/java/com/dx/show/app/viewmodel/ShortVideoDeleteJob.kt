/*
 * Turns a false result from the delete action into a failure, so only two outcomes remain: success
 * or a thrown error. On success, the three removal callbacks run before the success toast is
 * emitted.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.ToastType
import java.util.concurrent.CancellationException
import app.logging.CrashLogger

// Runs the delete action, reports the outcome as a toast and releases the pending key.
private suspend fun MineViewModel.deleteShortVideoJob(
    pendingIds: MutableSet<String>,
    key: String,
    deleteAction: suspend (Long?) -> Boolean,
    id: Long?,
    fallbackMessage: String,
    onRemoved: (String) -> Unit,
    onRemovedAlt: (String) -> Unit,
    onIdRemoved: (Long?) -> Unit
) {
    runCatching {
        if (!deleteAction(id)) {
            // error throws an IllegalStateException that carries the fallback text, so the failure
            // toast shows that text.
            error(fallbackMessage)
        }
    }.onSuccess {
        onRemoved(key)
        onRemovedAlt(key)
        onIdRemoved(id)
        _uiEvent
            .emit(MineViewModel.UiEvent.Toast("删除成功", ToastType.Notice))
    }.onFailure {
        // Cancellation is rethrown so a cancelled coroutine stops instead of being logged and
        // toasted.
        if (it is CancellationException) throw it
        CrashLogger.error(it)
        _uiEvent
            .emit(MineViewModel.UiEvent.Toast(it.message ?: fallbackMessage))
    }
    pendingIds.remove(key)
}
