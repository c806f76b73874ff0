/*
 * Downloads the audio of one voice message and records the outcome in the ViewModel's voice-state
 * map, keyed by message id. The download-job entry for that id is then removed, even when the
 * download throws.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.V2TIMSoundElem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.model.ChatMessage
import app.model.LoadState as ContentState

/**
 * 音频下载任务。
 * 负责异步下载音频消息的数据，并更新相应的 UI 状态。
 */
internal class SoundDownloadTask(
    private val elem: V2TIMSoundElem,
    private val viewModel: ConversationMessageViewModel,
    private val message: ChatMessage,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val path = MessageRepository.downloadSound(elem)
            if (viewModel.messageList().any { it.id() == message.id() && it.hasVoice() }) {
                // Only while the message is still listed with voice: a null path gives Failed, a
                // blank one Empty, otherwise Success with the path; else the entry is removed.
                viewModel.voiceStates()[message.id()] = when {
                    path == null -> ContentState.Failed
                    path.isBlank() -> ContentState.Empty
                    else -> ContentState.Success(path)
                }
                viewModel.setLoading(false)
            } else {
                viewModel.voiceStates().remove(message.id())
            }
        } finally {
            // 只移除属于当前协程的下载任务
            if (viewModel.downloadJobs()[message.id()] === scope.coroutineContext[Job]) {
                viewModel.downloadJobs().remove(message.id())
            }
        }
    }
}
