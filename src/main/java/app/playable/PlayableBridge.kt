/*
 * Turns requests from a web page in a WebView into Android actions: reporting device info,
 * checking for, opening, downloading and installing a package, and opening a market deep link.
 * Each request is first posted to the WebView thread. Package-based requests then go through
 * launchTask, which validates the name and runs a coroutine on a scope whose supervisor job is a
 * child of the activity's lifecycle job. Every reply goes through sendResult, which rechecks
 * isReady, so nothing is sent once the bridge is released, the activity is finishing or destroyed,
 * the session is stale, or the page has left baseUrl.
 */
package app.playable

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.logging.CrashLogger
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * H5 试玩页面的宿主桥接：承接 H5 调起的下载应用、安装应用、打开应用、跳转应用商店、检查应用是否已安装
 * 与获取设备信息，并把结果编码后经 sendMessage 回传。
 *
 * 每个请求在绑定 Activity 生命期的 scope 上执行；执行中的异常统一转为操作失败结果。bridge 失活后不再下发任何消息。
 */
class PlayableBridge internal constructor(
    private val activity: ComponentActivity,
    private val webView: WebView,
    private val baseUrl: String,
    private val deviceInfo: PlayableDeviceInfo,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val isSessionCurrent: () -> Boolean,
    private val sendMessage: (String) -> Unit,
    private val requestInstallPermission: (packageName: String, onResult: (Boolean) -> Unit) -> Boolean
) : BridgeSession {

    /**
     * Parented to the lifecycle job, so activity destruction cancels it. As a supervisor, one
     * failing task does not cancel its siblings. Cancelling it stops every task of this bridge
     * without touching lifecycleScope itself.
     */
    private val supervisorJob = SupervisorJob(activity.lifecycleScope.coroutineContext[Job])
    /**
     * Keeps lifecycleScope's dispatcher but replaces its Job with supervisorJob, so tasks start on
     * the main thread and belong to this bridge.
     */
    private val scope = CoroutineScope(activity.lifecycleScope.coroutineContext + supervisorJob)
    private val downloadManager = PlayableDownloader(activity, ioDispatcher)
    /**
     * One-way flag, set only by release and never cleared.
     */
    private var released = false
    /**
     * Only read and written inside post blocks, so access stays on the WebView thread.
     */
    private var downloadJob: Job? = null

    /** 按 method 分发至对应处理函数；未支持的方法静默忽略。 */
    override fun send(request: PlayableRequest) {
        // Arguments are read by position: downloadApp takes the URL and then the package name, and
        // every other method takes its single argument first.
        when (request.method) {
            "getDeviceInfo" -> getDeviceInfo(request.args[0] as String?)
            "installApp" -> installApp(request.args[0] as String?)
            "openApp" -> openApp(request.args[0] as String?)
            "checkAppInstalled" -> checkAppInstalled(request.args[0] as String?)
            "downloadApp" -> downloadApp(request.args[0] as String?, request.args[1] as String?)
            "openAppMarket" -> openAppMarket(request.args[0] as String?)
            else -> Unit
        }
    }

    /**
     * Goes through post but not launchTask, so no package name is validated.
     */
    private fun getDeviceInfo(callback: String?) {
        post {
            sendResult("getDeviceInfo", "success", deviceInfo.toJson())
        }
    }

    private fun installApp(pkgname: String?) {
        post {
            launchTask(method = "installApp", packageName = pkgname) { packageName ->
                val apk = downloadManager.getCachedApk(packageName)
                // Checked again after the lookup, because the page or session may have changed in
                // the meantime and the steps below start activities.
                if (!isReady()) return@launchTask
                if (apk == null) {
                    // 没有可用的安装包：要求 H5 先完成下载。
                    sendFailure("installApp", 1003, "请先完成下载，安装包不存在或包名不匹配")
                    return@launchTask
                }
                // From API 26 on, the app needs permission to install unknown sources. Without it,
                // the request is handed to requestInstallPermission, and a false return is
                // reported as an authorisation already in progress.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    !activity.packageManager.canRequestPackageInstalls()
                ) {
                    // On grant, onInstallPermission calls installApp again, so the whole chain
                    // reruns, including the cache lookup and the readiness checks.
                    val started = requestInstallPermission(packageName) { granted ->
                        onInstallPermission(packageName, granted)
                    }
                    if (!started) {
                        sendFailure("installApp", 1000, "安装授权正在处理中，请稍后重试")
                    }
                    // Nothing is sent here on success; the page's reply comes later from
                    // onInstallPermission.
                    return@launchTask
                }
                // 通过 FileProvider 生成 content uri，授予安装器临时读取权限后拉起系统安装界面。
                val uri = FileProvider.getUriForFile(
                    activity, "${activity.packageName}.playable_files", apk
                )
                val installIntent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    // The installer reads the APK through the content uri, so it needs this
                    // temporary read grant.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                activity.startActivity(installIntent)
                // "success" only means the installer screen was launched, not that the install
                // finished.
                sendResult("installApp", "success", JSONObject())
            }
        }
    }

    /**
     * A grant re-enters installApp, which posts again, so the grant is acted on only if the bridge
     * is still ready when the post runs.
     */
    fun onInstallPermission(packageName: String, granted: Boolean) {
        if (granted) {
            // 获得授权后重新发起安装。
            installApp(packageName)
        } else {
            sendFailure("installApp", 1005, "未允许安装未知来源应用")
        }
    }

    private fun openApp(packageName: String?) {
        post {
            launchTask(method = "openApp", packageName = packageName) { name ->
                val launchIntent = withContext(ioDispatcher) {
                    activity.packageManager.getLaunchIntentForPackage(name)
                }
                // Rechecked after the thread switch so that startActivity is never called for a
                // stale page.
                if (!isReady()) return@launchTask
                if (launchIntent == null) {
                    sendFailure("openApp", 1004, "应用未安装或没有可打开的入口")
                } else {
                    activity.startActivity(launchIntent)
                    sendResult("openApp", "success", JSONObject())
                }
            }
        }
    }

    private fun checkAppInstalled(packageName: String?) {
        post {
            launchTask(method = "checkAppInstalled", packageName = packageName) { name ->
                val installed = withContext(ioDispatcher) {
                    try {
                        // The flags value is 0, and a missing package surfaces as
                        // NameNotFoundException.
                        activity.packageManager.getPackageInfo(name, 0)
                        true
                    } catch (_: PackageManager.NameNotFoundException) {
                        false
                    }
                }
                // No separate readiness check is needed because nothing is launched here and
                // sendResult checks by itself.
                sendResult(
                    "checkAppInstalled",
                    "success",
                    JSONObject().put("installed", installed).put("pkgname", name)
                )
            }
        }
    }

    private fun downloadApp(downloadUrl: String?, packageName: String?) {
        post {
            // Stops the polling coroutine of the previous download before a new one starts.
            downloadJob?.cancel()
            downloadJob = launchTask(method = "downloadApp", packageName = packageName) { name ->
                val url = downloadUrl.orEmpty().trim()
                if (!PlayableUrls.isHttpUrl(url)) {
                    sendFailure("downloadApp", 1001, "下载链接无效")
                    return@launchTask
                }
                // 下载过程中的存活检查：session 失效时取消全部任务。
                val id = downloadManager.enqueueDownload(url, name) {
                    // This check is supplied to enqueueDownload. A stale session cancels the
                    // supervisor, which ends all tasks of this bridge, not just this download.
                    // ensureActive then throws CancellationException whenever the supervisor is no
                    // longer active.
                    if (!isSessionCurrent()) supervisorJob.cancel()
                    supervisorJob.ensureActive()
                }
                // This reflects this task's own job, which a newer downloadApp call may already
                // have cancelled.
                if (!coroutineContext.isActive) return@launchTask
                // 每隔 1 秒查询一次下载状态并回传 progress 事件，直到下载成功或失败。
                var snapshot = downloadManager.querySnapshotAsync(id)
                while (true) {
                    if (!isReady()) return@launchTask
                    val current = snapshot
                    if (current == null) {
                        // Code 1002 is used only when the snapshot is missing.
                        sendFailure("downloadApp", 1002, "下载任务不存在或已被移除")
                        return@launchTask
                    }
                    when (current.status) {
                        DownloadManager.STATUS_FAILED -> {
                            // The code sent here is the download's own reason value, unlike the
                            // fixed codes used elsewhere.
                            sendFailure("downloadApp", current.reason, current.describeReason())
                            return@launchTask
                        }
                        // Only success leaves the loop. Any other status, including pending,
                        // running or paused, falls through to a progress report.
                        DownloadManager.STATUS_SUCCESSFUL -> break
                    }
                    sendResult(
                        "downloadApp",
                        "progress",
                        JSONObject()
                            .put("progress", current.progressPercent)
                            .put("currentSize", current.currentSize.coerceAtLeast(0L))
                            .put("totalSize", current.totalSize.coerceAtLeast(0L))
                            .put("pkgname", name)
                    )
                    // delay throws on cancellation, which launchTask rethrows rather than
                    // reporting as a failure.
                    delay(1000)
                    if (!coroutineContext.isActive) return@launchTask
                    snapshot = downloadManager.querySnapshotAsync(id)
                }
                // 下载成功后仍取不到可用的安装包时，按 1003 要求重新下载。
                val apk = downloadManager.getCachedApk(name)
                if (apk == null) {
                    sendFailure("downloadApp", 1003, "安装包不可用或包名不匹配，请重新下载")
                    return@launchTask
                }
                // 文件大小在 IO 线程读取。
                val fileSize = withContext(ioDispatcher) { apk.length() }
                sendResult(
                    "downloadApp",
                    "success",
                    JSONObject()
                        .put("downloadUrl", url)
                        .put("fileSize", fileSize)
                        .put("path", apk.absolutePath)
                        .put("pkgname", name)
                )
            }
        }
    }

    private fun openAppMarket(packageName: String?) {
        post {
            launchTask(method = "openAppMarket", packageName = packageName) { name ->
                val deepLink = Uri.Builder()
                    .scheme("market")
                    .authority("details")
                    .appendQueryParameter("id", name)
                    .build()
                // If no app handles the uri, the exception thrown here is caught in launchTask and
                // reported as failure 1000.
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, deepLink).addCategory(Intent.CATEGORY_BROWSABLE)
                )
                sendResult("openAppMarket", "success", JSONObject())
            }
        }
    }

    /** 切到 WebView 所在线程执行，并在执行前确认 bridge 仍可用。 */
    private fun post(action: () -> Unit) {
        // Readiness is checked when the action runs, not when it is posted.
        webView.post {
            if (isReady()) action()
        }
    }

    /**
     * 统一的任务启动：校验包名后执行 block，执行中的异常记录日志并以通用失败结果回传。
     */
    private fun launchTask(
        method: String,
        packageName: String?,
        block: suspend (name: String) -> Unit
    ): kotlinx.coroutines.Job = scope.launch {
        // Checked before validation, so a stale bridge does not even report an invalid name.
        if (!isReady()) return@launch
        val name = packageName.orEmpty().trim()
        // Code 1001 is shared with the invalid-URL failure in downloadApp.
        if (!PlayableUrls.isQualifiedName(name)) {
            sendFailure(method, 1001, "应用包名无效")
            return@launch
        }
        // On the JVM, the coroutine CancellationException is this same class, so coroutine
        // cancellation is rethrown and is not reported as failure 1000.
        try {
            block(name)
        } catch (cancellation: CancellationException) {
            // 取消不作为业务异常处理，继续向上抛出。
            throw cancellation
        } catch (exception: Exception) {
            // Any other exception, such as a failed startActivity or a failure inside
            // getCachedApk, becomes the generic code 1000 reply.
            CrashLogger.error("PlayableBridge", "stage=bridge_failed method=$method", exception)
            sendResult(
                method,
                "fail",
                JSONObject().put("code", 1000).put("message", "操作失败，请稍后重试")
            )
        }
    }

    /** 记录日志并回传失败结果。 */
    private fun sendFailure(method: String, code: Int, message: String) {
        // Only the method and the code are logged, not the message.
        CrashLogger.warn("PlayableBridge", "stage=bridge_failed method=$method code=$code")
        sendResult(method, "fail", JSONObject().put("code", code).put("message", message))
    }

    /**
     * bridge 是否仍可下发消息：未释放、任务未取消、Activity 存活、session 仍有效且页面仍在 baseUrl 下。
     * session 失效时释放 bridge。
     */
    private fun isReady(): Boolean {
        // The session is consulted only once the other conditions hold.
        if (!released && supervisorJob.isActive && !activity.isFinishing && !activity.isDestroyed) {
            if (!isSessionCurrent()) {
                // A stale session disables the bridge for good, since released is never reset.
                release()
                return false
            }
            return PlayableUrls.isUrlWithinBase(webView.url, baseUrl)
        }
        return false
    }

    /** 标记已释放并取消全部任务。 */
    override fun release() {
        // Set before cancelling, so isReady turns false immediately, even before the cancelled
        // tasks finish.
        released = true
        supervisorJob.cancel()
        downloadJob = null
    }

    /** bridge 可用时将结果编码后经 sendMessage 回传。 */
    private fun sendResult(method: String, status: String, data: JSONObject) {
        // isReady may itself release the bridge, so a send attempt on a stale session also shuts
        // the bridge down.
        if (isReady()) sendMessage(PlayableUrls.encodeMessage(method, status, data))
    }

    companion object
}
