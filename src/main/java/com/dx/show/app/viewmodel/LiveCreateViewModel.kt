/*
 * Drives the create-room screen. createRoom first validates the title synchronously, then inside
 * viewModelScope optionally uploads a cover and calls LiveRepository.createRoom. Progress is
 * published through isLoading, and the outcome is sent as a one-off Created or Failed event on
 * eventFlow.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.AliyunUploadManager
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 创建直播间页的 ViewModel。
 *
 * 职责：收集创建参数、处理可选封面上传、提交创建请求。
 */
class LiveCreateViewModel : BaseViewModel() {
    /**
     * 是否正在创建直播间。
     */
    private val loadingState = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = loadingState.asStateFlow()

    /**
     * With replay 0, events emitted while nobody is collecting are not kept. The one-slot buffer
     * lets the non-suspending tryEmit calls in createRoom succeed while a collector is still busy.
     */
    private val events = MutableSharedFlow<CreateRoomEvent>(replay = 0, extraBufferCapacity = 1)
    val eventFlow: SharedFlow<CreateRoomEvent> = events.asSharedFlow()

    /**
     * 创建直播间入口。
     *
     * @param context Android Context
     * @param title 直播标题
     * @param description 直播简介
     * @param coverPath 本地封面路径；为空表示不上传封面
     */
    fun createRoom(context: Context, title: String, description: String, coverPath: String) {
        // Returns early while a previous creation is still in flight.
        if (loadingState.value) return
        if (title.isBlank()) {
            events.tryEmit(CreateRoomEvent.Failed("请输入直播标题"))
            return
        }
        // The length is measured after trimming, so a title of two spaces, abc and two spaces
        // counts as 3 characters.
        if (title.trim().length > 100) {
            events.tryEmit(CreateRoomEvent.Failed("直播标题最多 100 个字符"))
            return
        }
        viewModelScope.launch {
            loadingState.value = true
            val result = runCatching {
                val cleanTitle = title.trim()
                // A blank or whitespace-only path becomes null. That selects the no-upload branch,
                // and the room is created with an empty cover URL.
                val cleanCoverPath = coverPath.trim().ifBlank { null }
                val coverUrl = if (cleanCoverPath == null) {
                    ""
                } else {
                    AliyunUploadManager.uploadCover(
                        context = context.applicationContext,
                        localPath = cleanCoverPath,
                        title = cleanTitle,
                        description = description.trim(),
                    ).mediaUrl.ifBlank {
                        // A blank mediaUrl counts as an upload failure. The throw is caught by
                        // runCatching and turns into a Failed event carrying this message.
                        throw IllegalStateException("直播封面上传失败")
                    }
                }
                LiveRepository.createRoom(cleanTitle, description, coverUrl)
            }
            // runCatching also traps coroutine cancellation. Rethrowing it stops a cancelled
            // coroutine from emitting Failed.
            result.exceptionOrNull()
                ?.takeIf { it is CancellationException }
                ?.let { throw it }
            result.fold(
                onSuccess = { created -> events.emit(CreateRoomEvent.Created(created)) },
                onFailure = { e ->
                    events.emit(CreateRoomEvent.Failed(e.message ?: "创建直播间失败"))
                },
            )
            // Cleared only after the event has been emitted, so further createRoom calls are
            // rejected until then.
            loadingState.value = false
        }
    }
}
