/*
 * Deletes the given messages one at a time through the ViewModel, passing the global flag on each
 * call. Ids of successful deletions are then removed from local storage and from the shown list
 * together. A toast reports full or partial success.
 */
package com.dx.show.app.viewmodel

import app.init.ApplicationHolder
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ConversationMessageViewModel.UiEvent.ToastEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import app.logging.CrashLogger as AppLog
import app.model.ChatMessage
import com.dx.show.R
import java.util.concurrent.CancellationException

/**
 * 批量删除消息的异步任务。
 * 逐条删除，失败的记录日志，最后提示结果。
 */
class MessageDeletionTask(
    private val messages: List<ChatMessage>,
    private val viewModel: ConversationMessageViewModel,
    private val global: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Ordered set of ids deleted without error; duplicate ids count once.
        val deletedIds = LinkedHashSet<String>()
        messages.forEachIndexed { index, message ->
            scope.coroutineContext.ensureActive()
            try {
                viewModel.deleteOne(message, global)
                deletedIds.add(message.id())
            } catch (throwable: Throwable) {
                // Cancellation is rethrown; any other failure is logged with its index and the
                // loop moves on.
                if (throwable is CancellationException) throw throwable
                AppLog.error("ConversationMessageVM", "Multiple message deletion failed, messageIndex=$index", throwable)
            }
        }
        if (deletedIds.isNotEmpty()) {
            deletedIds.forEach { id -> viewModel.removeLocal(id) }
            viewModel.setMessageList(viewModel.messageList().filter { it.id() !in deletedIds })
            viewModel.setLoading(false)
        }
        // Full success needs deletedIds.size == messages.size: 3 messages with one failure give 2
        // != 3, so partial text and Confirmation; an empty input gives 0 == 0, the full-success
        // toast.
        viewModel.toastFlow().tryEmit(
            ToastEvent(
                message = ApplicationHolder.getApplication().getString(
                    if (deletedIds.size == messages.size) R.string.messages_deleted else R.string.messages_partly_deleted
                ),
                type = if (deletedIds.size == messages.size) ToastType.Notice else ToastType.Confirmation,
            ),
        )
    }
}
