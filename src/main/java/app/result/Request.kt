/*
 * Runs a suspend request inside a ViewModel's scope on the IO dispatcher and reports its progress.
 * launchRequest publishes loading show and hide events depending on the type, then sends a Success
 * or Error result into the optional flow. requestAsFlow builds that flow, attaches it to the
 * parameters before launching, and returns it read-only. Type 0 publishes no loading events, type
 * 1 publishes show and hide, and type 2 also publishes a dialog success or error event.
 */
package app.result

import androidx.lifecycle.viewModelScope
import app.error.LoadStatusEntity
import app.error.LoadingEntity
import app.logging.CrashLogger
import app.logging.getErrorCode
import app.logging.getErrorMessage
import com.dx.show.core.base.vm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * 请求方法
 */

// 普通请求的DSL实现
// type 为 0 时不发布加载事件，为 2 时额外发布对话框事件
fun <T> BaseViewModel.launchRequest(
   params: RequestParams<T>
): Job {
    return viewModelScope.launch(Dispatchers.IO) {
        supervisorScope {
            try {
                // 发布开始事件
                if (params.type != 0) {
                    // The request's scope goes out with the show event, so whoever receives it has
                    // a handle on the running request.
                    loadStatusChange.loading.tryEmit(
                        LoadingEntity(
                            loadingType = params.type,
                            loadingMessage = params.tag,
                            isShow = true,
                            coroutineScope = this@supervisorScope
                        )
                    )
                }

                // 执行请求
                val data = params.block(this@supervisorScope)

                // 发布结束事件
                if (params.type != 0) {
                    loadStatusChange.loading.tryEmit(
                        LoadingEntity(
                            loadingType = params.type,
                            loadingMessage = params.tag,
                            isShow = false
                        )
                    )
                }

                // 更新请求状态
                if (params.type == 2) {
                    loadStatusChange.dialogSuccess.tryEmit(true)
                }

                // 发射Flow状态
                params.flow?.emit(LoadResult.Success(data))

            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends as cancelled; in that case
                // neither a hide event nor an Error result is emitted.
                if (e is CancellationException) {
                    throw e
                } else {
                    CrashLogger.error("RequestDsl", e)
                    // 结束loading
                    if (params.type != 0) {
                        loadStatusChange.loading.tryEmit(
                            LoadingEntity(
                                loadingType = params.type,
                                loadingMessage = params.tag,
                                isShow = false
                            )
                        )
                    }
                    // 构建错误状态
                    val loadStatus = LoadStatusEntity(
                        code = getErrorCode(e),
                        msg = e.getErrorMessage(),
                        throwable = e,
                        loadingType = params.type
                    )
                    // 只有在对话框类型时才发布错误事件
                    if(loadStatus.loadingType == 2){
                        // Type 1 failures reach callers only through the flow; only type 2 also
                        // gets the dialog error event.
                        loadStatusChange.dialogError.tryEmit(loadStatus)
                    }
                    // 发射错误结果
                    params.flow?.emit(LoadResult.Error(loadStatus))
                }
            }
        }
    }
}

// 扩展函数，将请求转换为Flow
fun <T> BaseViewModel.requestAsFlow(
    block: RequestParams<T>.() -> Unit
): SharedFlow<LoadResult<T>> {
    // replay = 1 lets a collector that subscribes after the request has finished still get the
    // result; the extra slot with DROP_OLDEST keeps emit from suspending.
    val result = MutableSharedFlow<LoadResult<T>>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val params = RequestParams<T>().apply(block)
    // The flow is set before launching so the result emitted by launchRequest reaches it.
    params.flow = result
    launchRequest(params)
    return result.asSharedFlow()
}
