/*
 * Loads the first history page of 20 for one conversation and merges it into the ViewModel. The
 * raw messages go to onIncoming, are converted to ChatMessage on the ViewModel's dispatcher and
 * placed ahead of the listed messages. Then they are persisted and the history cursor is updated
 * from the raw page. Failures other than cancellation are logged, and the history-loading flag is
 * cleared in every case.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as AppLog
import app.model.ConversationType
import java.util.concurrent.CancellationException

/**
 * 加载消息历史的异步任务。
 */
class LoadMessagesTask(
    private val conversationType: ConversationType,
    private val conversationId: String, private val viewModel: ConversationMessageViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val request = MessageRepository.loadHistory(
                type = conversationType,
                conversationId = conversationId,
                count = 20,
                lastMsgId = null,
            )

            val mapped = viewModel.mapToUi(request)

            for (x in mapped) {
                viewModel.onIncoming(x)
            }
            val map = withContext(viewModel.dispatcher()) {
                LoadedMessagesMapper(mapped, viewModel)()
            }

            // The page is prepended as map + messageList(), so messages already in the list stay
            // after the loaded ones.
            val list = viewModel.mapList(map + viewModel.messageList())

            viewModel.setMessageList(list)
            viewModel.onMessagesLoaded(mapped)
            viewModel.persistList(mapped)
            viewModel.updateHistoryCursor(request)
            viewModel.onInitialHistoryLoaded()
            viewModel.setInitialLoaded(true)
            viewModel.setLastLoadTime(System.currentTimeMillis())
        } catch (throwable: CancellationException) {
            // Rethrown cancellation also skips the setLoading(false) below, though the finally
            // still runs.
            throw throwable
        } catch (throwable: Exception) {
            AppLog.exception(throwable)
        } finally {
            viewModel.setLoadingHistory(false)
        }
        viewModel.setLoading(false)
    }
}
