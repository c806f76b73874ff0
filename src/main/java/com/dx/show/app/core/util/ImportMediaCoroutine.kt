/*
 * Waits for any prefetch job, shows progress, collects imports off the main thread, reports a
 * shortfall, hands a non-empty list to onFinish, then runs cleanup. The completed and importing
 * flags record how far it got, so cleanup deletes files unless delivery happened and progress is
 * hidden again if a failure hit while it was shown.
 */
package com.dx.show.app.core.util

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import app.model.PickedMedia

/**
 * 全量导入协程：
 *  - 等待预取任务完成
 *  - 在 IO 线程逐个导入媒体
 *  - 调用 cleanupCoroutine 收尾与删除临时文件
 */
internal suspend fun importMediaCoroutine(
    prefetchTask: Job?,
    controller: ChatBackgroundController,
    uris: List<Uri>,
    onFinish: (List<PickedMedia>) -> Unit,
    cameraOutputPath: String?,
    activity: Context,
    type: ChatBackgroundController.MediaType,
    displayName: String?,
    fallbackCallback: (Boolean) -> Unit
) {
    val reusableResults = ArrayList<PickedMedia>()
    var completed = false
    // 进度已显示但尚未关闭
    var importing = false
    var failure: Throwable? = null
    try {
        // If the caller is cancelled here, join throws and the catch below records it.
        prefetchTask?.join()
        ChatBackgroundController.getProgressCallback(controller).invoke(true)
        importing = true
        withContext(Dispatchers.IO) {
            collectImportedMedia(uris, cameraOutputPath, reusableResults, controller, activity, type, displayName)
        }
        ChatBackgroundController.getProgressCallback(controller).invoke(false)
        importing = false
        // For example, 3 URIs with 2 imports triggers the partial notice yet still delivers those
        // 2.
        if (reusableResults.size != uris.size) {
            ChatBackgroundController.notifyPartialImport(controller)
        }
        if (reusableResults.isNotEmpty()) {
            onFinish(reusableResults)
            // Set only after onFinish returns, so an empty result or an onFinish exception leads
            // cleanup to delete the files.
            completed = true
        }
    } catch (e: kotlin.Throwable) {
        failure = e
    }

    // 收尾与清理在 NonCancellable + IO 中执行
    withContext(NonCancellable + Dispatchers.IO) {
        cleanupCoroutine(completed, reusableResults, fallbackCallback)
    }
    // Only an error between the two progress calls leaves progress showing, so only then is it
    // hidden here.
    if (failure != null && importing) {
        ChatBackgroundController.getProgressCallback(controller).invoke(false)
    }
    ChatBackgroundController.logEvent(controller, "media_import_completed")
    if (failure != null) throw failure!!
}
